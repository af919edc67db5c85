/*
 * A place found by a map search: its city, name, detailed address and coordinates. Longitude and
 * latitude are kept as strings, not numbers, so callers must parse them before doing any
 * arithmetic.
 */
package com.neusoft.gopayyt.address.data;

import java.io.Serializable;

/**
 * 地图检索得到的地点（城市、名称、详细地址、经纬度）
 */
public class Address implements Serializable {

	private static final long serialVersionUID = 1429675241495373094L;

	/**
	 * 城市
	 */
	private String city;

	/**
	 * 地点名称
	 */
	private String name;

	/**
	 * 详细地址
	 */
	private String detail;

	/**
	 * 经度
	 */
	private String lng;

	/**
	 * 纬度
	 */
	private String lat;

	public Address() {
	}

	/**
	 * The arguments go in the order city, name, detail, lng, lat, so longitude comes before
	 * latitude, which is the reverse of NLatLng's constructor.
	 */
	public Address(String city, String name, String detail, String lng, String lat) {
		this.city = city;
		this.name = name;
		this.detail = detail;
		this.lng = lng;
		this.lat = lat;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}
}
