/*
 * Serializable request body for fetching notices: a city id, a plateform code and the app version,
 * set through plain setters.
 */
package com.neusoft.gopayyt.home.data;

import java.io.Serializable;

/**
 * 查询公告的请求：城市、平台（1 为 Android）和 App 版本
 */
public class GetComNoticeRequest implements Serializable {

	private static final long serialVersionUID = -8120469311765390822L;

	/**
	 * Primitive fields default to 0, so an unset city id or plateform reads as 0, and an unset
	 * version as null.
	 */
	private long cityId;
	private int plateform;
	private String version;

	public long getCityId() {
		return cityId;
	}

	public void setCityId(long cityId) {
		this.cityId = cityId;
	}

	public int getPlateform() {
		return plateform;
	}

	public void setPlateform(int plateform) {
		this.plateform = plateform;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
