/*
 * Serializable description of a nearby hospital or pharmacy that is passed whole between screens.
 * Every field is a string as received, including distance and the coordinates, so any numeric use
 * needs parsing by the caller.
 */
package com.neusoft.gopayyt.org.data;

import java.io.Serializable;
import java.util.List;

/**
 * 附近的医疗机构（医院或药店），整条作为 Intent 参数传递
 */
public class InstitutionDTO implements Serializable {

	private static final long serialVersionUID = 3106627673570508361L;

	/**
	 * 机构业务ID（医院ID或药店ID）
	 */
	private String bizid;
	/**
	 * 机构名称
	 */
	private String title;
	/**
	 * 机构类型
	 */
	private String orgtype;
	/**
	 * 地址
	 */
	private String address;
	/**
	 * 联系电话
	 */
	private String tel;
	/**
	 * 距离
	 */
	private String distance;
	/**
	 * 坐标：[经度, 纬度]
	 */
	private List<String> location;

	public String getBizid() {
		return bizid;
	}

	public void setBizid(String bizid) {
		this.bizid = bizid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getOrgtype() {
		return orgtype;
	}

	public void setOrgtype(String orgtype) {
		this.orgtype = orgtype;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	/**
	 * Coordinates are a string list with longitude at index 0 and latitude at index 1. Each must
	 * be parsed before use, and the list may be null or shorter than two.
	 */
	public List<String> getLocation() {
		return location;
	}

	public void setLocation(List<String> location) {
		this.location = location;
	}
}
