/*
 * Request to change the bound mobile number, carrying the old number, the new number and the SMS
 * captcha as plain strings. The bean checks nothing, so empty, null or identical numbers pass
 * through exactly as they were set.
 */
package com.neusoft.gopayyt.account.data;

import java.io.Serializable;

/**
 * 修改手机号请求
 */
public class CzauthMobileNumberUpdateRequest implements Serializable {

	private static final long serialVersionUID = 1216834478186014761L;

	/**
	 * 原手机号
	 */
	private String oldMobileNumber;

	/**
	 * 新手机号
	 */
	private String newMobileNumber;

	/**
	 * 短信验证码
	 */
	private String captcha;

	public CzauthMobileNumberUpdateRequest() {
	}

	public String getOldMobileNumber() {
		return oldMobileNumber;
	}

	public void setOldMobileNumber(String oldMobileNumber) {
		this.oldMobileNumber = oldMobileNumber;
	}

	public String getNewMobileNumber() {
		return newMobileNumber;
	}

	public void setNewMobileNumber(String newMobileNumber) {
		this.newMobileNumber = newMobileNumber;
	}

	public String getCaptcha() {
		return captcha;
	}

	public void setCaptcha(String captcha) {
		this.captcha = captcha;
	}
}
