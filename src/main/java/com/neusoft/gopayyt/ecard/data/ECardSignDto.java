/*
 * Mutable serializable holder for a city ID, ID number, name and sign number, filled through
 * setters after the no-argument constructor; each getter returns the stored value, which is null
 * until set.
 */
package com.neusoft.gopayyt.ecard.data;

import java.io.Serializable;

/**
 * 电子社保卡签名请求
 */
public class ECardSignDto implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable while the field set stays the
	 * same.
	 */
	private static final long serialVersionUID = 1064324253776509345L;

	/**
	 * 城市ID
	 */
	private String cityId;

	/**
	 * 身份证号
	 */
	private String idNo;

	/**
	 * 姓名
	 */
	private String name;

	/**
	 * 签发号
	 */
	private String signNo;

	public ECardSignDto() {
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getIdNo() {
		return idNo;
	}

	public void setIdNo(String idNo) {
		this.idNo = idNo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSignNo() {
		return signNo;
	}

	public void setSignNo(String signNo) {
		this.signNo = signNo;
	}
}
