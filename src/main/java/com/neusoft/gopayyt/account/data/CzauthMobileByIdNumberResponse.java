/*
 * Result of the mobile lookup by ID number: it echoes the name and ID number and adds the bound
 * mobile number. All three are plain strings, with a no-argument constructor and setters so the
 * bean can be filled field by field.
 */
package com.neusoft.gopayyt.account.data;

import java.io.Serializable;

/**
 * 按身份证号查询绑定手机号的结果
 */
public class CzauthMobileByIdNumberResponse implements Serializable {

	private static final long serialVersionUID = 2054720754189231323L;

	/**
	 * 姓名
	 */
	private String name;

	/**
	 * 身份证号
	 */
	private String idNumber;

	/**
	 * 绑定的手机号
	 */
	private String mobilenumber;

	public CzauthMobileByIdNumberResponse() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIdNumber() {
		return idNumber;
	}

	public void setIdNumber(String idNumber) {
		this.idNumber = idNumber;
	}

	public String getMobilenumber() {
		return mobilenumber;
	}

	public void setMobilenumber(String mobilenumber) {
		this.mobilenumber = mobilenumber;
	}
}
