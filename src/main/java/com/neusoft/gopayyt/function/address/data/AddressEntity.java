/*
 * A delivery address: its id, recipient, phone, region id, located address and detailed address,
 * its latitude and longitude, and whether it is the default address. It is a serializable bean
 * with a getter and setter for every field.
 */
package com.neusoft.gopayyt.function.address.data;

import java.io.Serializable;

/**
 * 收货地址
 */
public class AddressEntity implements Serializable {

	private static final long serialVersionUID = 231895383557171060L;

	/**
	 * 地址ID
	 */
	private String aid;

	/**
	 * 收货人
	 */
	private String name;

	/**
	 * 联系电话
	 */
	private String phone;

	/**
	 * 所在地区
	 */
	private String regionid;

	/**
	 * 定位地址
	 */
	private String lbsAddr;

	/**
	 * 详细地址
	 */
	private String address;

	/**
	 * 纬度
	 */
	private String lat;

	/**
	 * 经度
	 */
	private String lng;

	/**
	 * 是否默认地址
	 */
	private boolean def;

	public AddressEntity() {
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getRegionid() {
		return regionid;
	}

	public void setRegionid(String regionid) {
		this.regionid = regionid;
	}

	public String getLbsAddr() {
		return lbsAddr;
	}

	public void setLbsAddr(String lbsAddr) {
		this.lbsAddr = lbsAddr;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Latitude and longitude are kept as strings and stored as given, with no numeric parsing or
	 * range check in this class.
	 */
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
	 * def is a primitive boolean, so an address whose flag was never set counts as not default.
	 */
	public boolean isDef() {
		return def;
	}

	public void setDef(boolean def) {
		this.def = def;
	}
}
