/*
 * Request to send an SMS captcha for an identity, carrying a name and an ID number. It has the
 * same two fields as CzauthMobileByIdNumberBody but is a separate type.
 */
package com.neusoft.gopayyt.account.data;

import java.io.Serializable;

/**
 * 按身份证号发送短信验证码的请求
 */
public class CzauthSendByIdNumber implements Serializable {

	private static final long serialVersionUID = 689159631409094914L;

	/**
	 * 姓名
	 */
	private String name;

	/**
	 * 身份证号
	 */
	private String idNumber;

	public CzauthSendByIdNumber() {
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
}
