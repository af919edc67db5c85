/*
 * Holds a map coordinate and a display title as one serializable value, starting with a null
 * coordinate and an empty title, with setters that accept any value.
 */
package com.neusoft.gopayyt.function.address.data;

import com.baidu.mapapi.model.LatLng;

import java.io.Serializable;

public class LocInfo implements Serializable{

	private static final long serialVersionUID = 1571120780914609042L;

	// 定义经纬度信息
	private LatLng ll = null;

	// 当前位置信息
	private String title = "";

	public LatLng getLl() {
		return ll;
	}

	public void setLl(LatLng ll) {
		this.ll = ll;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
