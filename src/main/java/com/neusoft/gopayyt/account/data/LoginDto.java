/*
 * Face-login request holding the person's name, the login name given as an ID number, and the id
 * of the face verification request. All three are strings, set one by one after the no-argument
 * constructor.
 */
package com.neusoft.gopayyt.account.data;

import java.io.Serializable;

/**
 * 刷脸登录请求
 */
public class LoginDto implements Serializable {

	private static final long serialVersionUID = 2957119255192769476L;

	/**
	 * 姓名
	 */
	private String name;

	/**
	 * 登录名（身份证号）
	 */
	private String username;

	/**
	 * 人脸核验请求ID
	 */
	private String reqId;

	public LoginDto() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getReqId() {
		return reqId;
	}

	public void setReqId(String reqId) {
		this.reqId = reqId;
	}
}
