/*
 * Profile of the logged-in user: name, phone, account, email, ID number, and a nested
 * BaseUserForcz with the user's data from the authentication center. It is a serializable bean
 * with one getter and setter per field.
 */
package com.neusoft.gopayyt.function.account.data;

import java.io.Serializable;

/**
 * 登录用户信息
 */
public class User implements Serializable {

	private static final long serialVersionUID = 2219249682232743492L;

	/**
	 * 姓名
	 */
	private String username;

	/**
	 * 手机号
	 */
	private String phone;

	/**
	 * 账号
	 */
	private String account;

	/**
	 * 邮箱
	 */
	private String email;

	/**
	 * 身份证号
	 */
	private String idNumber;

	/**
	 * 认证中心的用户信息
	 */
	private BaseUserForcz czUser;

	public User() {
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getIdNumber() {
		return idNumber;
	}

	public void setIdNumber(String idNumber) {
		this.idNumber = idNumber;
	}

	/**
	 * Returns the nested object itself rather than a copy; it is null until setCzUser is called.
	 */
	public BaseUserForcz getCzUser() {
		return czUser;
	}

	public void setCzUser(BaseUserForcz czUser) {
		this.czUser = czUser;
	}
}
