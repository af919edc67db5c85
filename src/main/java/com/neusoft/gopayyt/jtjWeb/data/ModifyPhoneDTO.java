/*
 * Parameters of a request a web page passes to native code: a serial number that selects the
 * action, and two URLs whose meaning depends on that action. All three are plain strings with no
 * checks.
 */
package com.neusoft.gopayyt.jtjWeb.data;

import java.io.Serializable;

/**
 * 网页经 Native.requestNet 发来的请求参数。serialNum 为 pdf / topdf 时，requestUrl 是要打开的 PDF
 * 地址，requestApiUrl 是取 PDF 的接口地址
 */
public class ModifyPhoneDTO implements Serializable {

	private static final long serialVersionUID = 1569207384512397731L;

	/**
	 * serialNum selects the action, so the two URL fields hold whatever that action expects.
	 */
	private String serialNum;
	private String requestUrl;
	private String requestApiUrl;

	public String getSerialNum() {
		return serialNum;
	}

	public void setSerialNum(String serialNum) {
		this.serialNum = serialNum;
	}

	public String getRequestUrl() {
		return requestUrl;
	}

	public void setRequestUrl(String requestUrl) {
		this.requestUrl = requestUrl;
	}

	public String getRequestApiUrl() {
		return requestApiUrl;
	}

	public void setRequestApiUrl(String requestApiUrl) {
		this.requestApiUrl = requestApiUrl;
	}
}
