/*
 * Serializable login authorization state: a validity flag, a lifetime in seconds, access and
 * refresh tokens, and a user ID. The primitive fields default to false and 0, so a fresh instance
 * reads as not valid with no lifetime until the setters fill it.
 */
package com.neusoft.gopayyt.function.account.data;

import java.io.Serializable;

/**
 * 登录授权信息（OAuth token），以JSON保存在本地
 */
public class AuthDTO implements Serializable {

	private static final long serialVersionUID = 1210901647201096406L;

	/**
	 * 授权是否有效
	 */
	private boolean fine;

	/**
	 * token 有效期（秒）
	 */
	private long expires;

	/**
	 * access token
	 */
	private String token;

	/**
	 * refresh token
	 */
	private String refreshToken;

	/**
	 * 用户ID
	 */
	private String publicid;

	public AuthDTO() {
	}

	public boolean isFine() {
		return fine;
	}

	public void setFine(boolean fine) {
		this.fine = fine;
	}

	/**
	 * Holds a duration in seconds, not an absolute expiry time; for example, 7200 means two hours.
	 */
	public long getExpires() {
		return expires;
	}

	public void setExpires(long expires) {
		this.expires = expires;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public String getPublicid() {
		return publicid;
	}

	public void setPublicid(String publicid) {
		this.publicid = publicid;
	}
}
