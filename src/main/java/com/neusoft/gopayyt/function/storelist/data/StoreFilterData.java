/*
 * Serializable set of search conditions for the store list: a name keyword, latitude and longitude
 * as strings, a radius in meters and an insurance-only switch, all read and written through plain
 * accessors.
 */
package com.neusoft.gopayyt.function.storelist.data;

import java.io.Serializable;

/**
 * 药店列表的检索条件
 */
public class StoreFilterData implements Serializable {

	private static final long serialVersionUID = 4424719171610869933L;

	/**
	 * 药店名称关键字
	 */
	private String name;

	/**
	 * 纬度
	 */
	private String lat;

	/**
	 * 经度
	 */
	private String lng;

	/**
	 * 范围（米），0 为不限
	 */
	private int radius;

	/**
	 * 1 只看医保定点，0 不限
	 */
	private int yb;

	public StoreFilterData() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	/**
	 * A primitive int, so an unset radius is 0, which the field comment defines as no limit.
	 */
	public int getRadius() {
		return radius;
	}

	public void setRadius(int radius) {
		this.radius = radius;
	}

	/**
	 * Also a primitive int, so an unset yb is 0, meaning no insurance filter.
	 */
	public int getYb() {
		return yb;
	}

	public void setYb(int yb) {
		this.yb = yb;
	}
}
