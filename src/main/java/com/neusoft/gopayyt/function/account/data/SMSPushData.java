/*
 * Request body for sending an SMS verification code: the target mobile number, the id of the
 * message template, and the template parameters as a list of string-to-string maps.
 */
package com.neusoft.gopayyt.function.account.data;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 发送短信验证码请求
 */
public class SMSPushData implements Serializable {

	private static final long serialVersionUID = 1969952510463820465L;

	/**
	 * 手机号
	 */
	private String mobile;

	/**
	 * 短信模板ID
	 */
	private int templateId;

	/**
	 * 模板参数
	 */
	private List<Map<String, String>> params;

	public SMSPushData() {
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/**
	 * templateId is a primitive int, so a request built without setting it sends 0 rather than
	 * leaving the field empty.
	 */
	public int getTemplateId() {
		return templateId;
	}

	public void setTemplateId(int templateId) {
		this.templateId = templateId;
	}

	public List<Map<String, String>> getParams() {
		return params;
	}

	public void setParams(List<Map<String, String>> params) {
		this.params = params;
	}
}
