/*
 * Carries the original and new password, an SMS captcha and the name for a password change or
 * recovery. The two password strings must already be RSA-encrypted text when they are set, because
 * the bean does no encryption. No field is checked, so any of them may stay null.
 */
package com.neusoft.gopayyt.account.data;

import java.io.Serializable;

/**
 * 修改/找回密码数据，密码均为RSA加密后的文本
 */
public class PasswordData implements Serializable {

	private static final long serialVersionUID = 2840936513297916984L;

	/**
	 * 原密码
	 */
	private String originalPassword;

	/**
	 * 新密码
	 */
	private String newPassword;

	/**
	 * 短信验证码
	 */
	private String captcha;

	/**
	 * 姓名
	 */
	private String name;

	public PasswordData() {
	}

	public String getOriginalPassword() {
		return originalPassword;
	}

	public void setOriginalPassword(String originalPassword) {
		this.originalPassword = originalPassword;
	}

	public String getNewPassword() {
		return newPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	public String getCaptcha() {
		return captcha;
	}

	public void setCaptcha(String captcha) {
		this.captcha = captcha;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
