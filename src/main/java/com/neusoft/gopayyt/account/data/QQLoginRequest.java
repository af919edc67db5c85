/*
 * Request for logging in with a QQ account, carrying the openid and access token from QQ
 * authorization. The bean only stores the two values and does not check either.
 */
package com.neusoft.gopayyt.account.data;

import java.io.Serializable;

/**
 * QQ第三方登录请求
 */
public class QQLoginRequest implements Serializable {

	private static final long serialVersionUID = 598612628113641424L;

	/**
	 * QQ用户openid
	 */
	private String openid;

	/**
	 * QQ授权access token
	 */
	private String accessToken;

	public QQLoginRequest() {
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
}
