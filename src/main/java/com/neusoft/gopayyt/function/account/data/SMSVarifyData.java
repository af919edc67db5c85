/*
 * Request body for checking an SMS verification code; it pairs the mobile number with the code to
 * be checked.
 */
package com.neusoft.gopayyt.function.account.data;

import java.io.Serializable;

/**
 * 校验短信验证码请求
 */
public class SMSVarifyData implements Serializable {

	private static final long serialVersionUID = 2204371678453835105L;

	/**
	 * 手机号
	 */
	private String mobile;

	/**
	 * 验证码
	 */
	private String code;

	public SMSVarifyData() {
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
