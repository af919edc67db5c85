/*
 * Serializable registration record with name, phone, ID number and password, each a string set
 * after construction. No encryption or validation happens in this class, and setPassword stores
 * whatever string it is given.
 */
package com.neusoft.gopayyt.function.account.data;

import java.io.Serializable;

/**
 * 注册用户信息
 */
public class BaseUser implements Serializable {

	private static final long serialVersionUID = 563331479050566763L;

	/**
	 * 姓名
	 */
	private String username;

	/**
	 * 手机号
	 */
	private String phone;

	/**
	 * 身份证号
	 */
	private String idNumber;

	/**
	 * 密码（RSA加密）
	 */
	private String password;

	public BaseUser() {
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

	public String getIdNumber() {
		return idNumber;
	}

	public void setIdNumber(String idNumber) {
		this.idNumber = idNumber;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
