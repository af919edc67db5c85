/*
 * Serializable login response holding access and refresh tokens, a lifetime in seconds and a user
 * object. The lifetime is a primitive long, so it reads 0 when never set, while user stays null
 * until set.
 */
package com.neusoft.gopayyt.function.account.data;

import java.io.Serializable;

/**
 * 登录返回的 OAuth 数据
 */
public class LoginData implements Serializable {

	private static final long serialVersionUID = 1914945161112462382L;

	/**
	 * access token
	 */
	private String access_token;

	/**
	 * refresh token
	 */
	private String refresh_token;

	/**
	 * 有效期（秒）
	 */
	private long expires_in;

	/**
	 * 用户信息
	 */
	private User user;

	public LoginData() {
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public String getRefresh_token() {
		return refresh_token;
	}

	public void setRefresh_token(String refresh_token) {
		this.refresh_token = refresh_token;
	}

	public long getExpires_in() {
		return expires_in;
	}

	public void setExpires_in(long expires_in) {
		this.expires_in = expires_in;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
