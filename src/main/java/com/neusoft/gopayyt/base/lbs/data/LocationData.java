/*
 * One location result, made of administrative names from province down to street number, the full
 * address, the district's region code and the coordinates. Latitude and longitude are primitives
 * that default to 0.0, so an unset object points at 0,0 rather than holding null.
 */
package com.neusoft.gopayyt.base.lbs.data;

import java.io.Serializable;

/**
 * 一次定位的结果：省、市、区县、街道、门牌、详细地址、行政区划代码和经纬度
 */
public class LocationData implements Serializable {

	private static final long serialVersionUID = 1557182268559213176L;

	/**
	 * 省
	 */
	private String province;

	/**
	 * 城市
	 */
	private String city;

	/**
	 * 区县
	 */
	private String district;

	/**
	 * 街道
	 */
	private String street;

	/**
	 * 门牌号
	 */
	private String streetNum;

	/**
	 * 详细地址
	 */
	private String address;

	/**
	 * 区县的行政区划代码（GB2260），查不到时为 000000
	 */
	private String regionId;

	/**
	 * 纬度
	 */
	private double latitude;

	/**
	 * 经度
	 */
	private double longtitude;

	public LocationData() {
	}

	/**
	 * The argument list ends with latitude and then longtitude. Swapping these two doubles still
	 * compiles but puts the point in the wrong place.
	 */
	public LocationData(String province, String city, String district, String street, String streetNum, String address, String regionId, double latitude, double longtitude) {
		this.province = province;
		this.city = city;
		this.district = district;
		this.street = street;
		this.streetNum = streetNum;
		this.address = address;
		this.regionId = regionId;
		this.latitude = latitude;
		this.longtitude = longtitude;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getStreetNum() {
		return streetNum;
	}

	public void setStreetNum(String streetNum) {
		this.streetNum = streetNum;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getRegionId() {
		return regionId;
	}

	/**
	 * The code is held as a six-digit string so that leading zeros survive. The not-found value
	 * 000000 is a real string, not null, so test for it with equals.
	 */
	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongtitude() {
		return longtitude;
	}

	public void setLongtitude(double longtitude) {
		this.longtitude = longtitude;
	}
}
