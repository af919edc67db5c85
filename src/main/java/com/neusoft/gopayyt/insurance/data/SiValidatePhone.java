/*
 * Request to check a phone number against the one reserved for social security, sent together with
 * the ID card number. Both are plain strings with no format check.
 */
package com.neusoft.gopayyt.insurance.data;

import java.io.Serializable;

/**
 * 校验社保预留手机号的请求：身份证号和手机号
 */
public class SiValidatePhone implements Serializable {

	private static final long serialVersionUID = 3964776655906077524L;

	/**
	 * 身份证号
	 */
	private String idCardNo;
	/**
	 * 手机号
	 */
	private String phone;

	public String getIdCardNo() {
		return idCardNo;
	}

	public void setIdCardNo(String idCardNo) {
		this.idCardNo = idCardNo;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
