/*
 * Serializable record of one pharmacy as shown in the store list: short name, address, phone,
 * distance, delivery time, delivery type and delivery area, plus three designation flags
 * (provincial insurance, city insurance, chronic disease). It has only a no-argument constructor
 * and plain accessors. The id and text fields start as null and the flags start as false.
 */
package com.neusoft.gopayyt.function.storelist.data;

import java.io.Serializable;

/**
 * 药店信息
 */
public class StoreEntity implements Serializable {

	private static final long serialVersionUID = 2136465533849362326L;

	/**
	 * ID
	 */
	private Long id;

	/**
	 * 简称
	 */
	private String shortname;

	/**
	 * 地址
	 */
	private String address;

	/**
	 * 电话
	 */
	private String tel;

	/**
	 * 距离
	 */
	private String distance;

	/**
	 * 配送时间
	 */
	private String deliverytime;

	/**
	 * 配送方式
	 */
	private String deliverytype;

	/**
	 * 配送范围
	 */
	private String deliveryarea;

	/**
	 * 省医保定点
	 */
	private boolean isprovsi;

	/**
	 * 市医保定点
	 */
	private boolean iscitysi;

	/**
	 * 慢病定点
	 */
	private boolean ischronic;

	/**
	 * Leaves the id and all text fields null and every flag false until the setters run.
	 */
	public StoreEntity() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getShortname() {
		return shortname;
	}

	public void setShortname(String shortname) {
		this.shortname = shortname;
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

	/**
	 * Distance is held as a String, not a number, so whatever units or formatting it has come with
	 * the value itself.
	 */
	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getDeliverytime() {
		return deliverytime;
	}

	public void setDeliverytime(String deliverytime) {
		this.deliverytime = deliverytime;
	}

	public String getDeliverytype() {
		return deliverytype;
	}

	public void setDeliverytype(String deliverytype) {
		this.deliverytype = deliverytype;
	}

	public String getDeliveryarea() {
		return deliveryarea;
	}

	public void setDeliveryarea(String deliveryarea) {
		this.deliveryarea = deliveryarea;
	}

	/**
	 * The flags are primitive booleans, so an unset flag reads false rather than null, unlike the
	 * Long id.
	 */
	public boolean isIsprovsi() {
		return isprovsi;
	}

	public void setIsprovsi(boolean isprovsi) {
		this.isprovsi = isprovsi;
	}

	public boolean isIscitysi() {
		return iscitysi;
	}

	public void setIscitysi(boolean iscitysi) {
		this.iscitysi = iscitysi;
	}

	public boolean isIschronic() {
		return ischronic;
	}

	public void setIschronic(boolean ischronic) {
		this.ischronic = ischronic;
	}
}
