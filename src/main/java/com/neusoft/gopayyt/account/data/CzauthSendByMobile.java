/*
 * Request to send an SMS captcha to a given mobile number, paired with an ID number. Both are
 * plain strings, and the number uses the same mobilenumber field name as
 * CzauthMobileByIdNumberResponse.
 */
package com.neusoft.gopayyt.account.data;

import java.io.Serializable;

/**
 * 按手机号发送短信验证码的请求
 */
public class CzauthSendByMobile implements Serializable {

	private static final long serialVersionUID = 1998814793220460800L;

	/**
	 * 手机号
	 */
	private String mobilenumber;

	/**
	 * 身份证号
	 */
	private String idNumber;

	public CzauthSendByMobile() {
	}

	public String getMobilenumber() {
		return mobilenumber;
	}

	public void setMobilenumber(String mobilenumber) {
		this.mobilenumber = mobilenumber;
	}

	public String getIdNumber() {
		return idNumber;
	}

	public void setIdNumber(String idNumber) {
		this.idNumber = idNumber;
	}
}
