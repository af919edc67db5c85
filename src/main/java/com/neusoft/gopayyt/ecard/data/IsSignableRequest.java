/*
 * Serializable request carrying an ID number and a name as strings; nothing checks their format,
 * and an instance from the no-argument constructor holds nulls until both setters run.
 */
package com.neusoft.gopayyt.ecard.data;

import java.io.Serializable;

/**
 * 查询能否签发电子社保卡的请求
 */
public class IsSignableRequest implements Serializable {

	private static final long serialVersionUID = 1751645624544283907L;

	/**
	 * 身份证号
	 */
	private String idNumber;

	/**
	 * 姓名
	 */
	private String name;

	public IsSignableRequest() {
	}

	public String getIdNumber() {
		return idNumber;
	}

	public void setIdNumber(String idNumber) {
		this.idNumber = idNumber;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
