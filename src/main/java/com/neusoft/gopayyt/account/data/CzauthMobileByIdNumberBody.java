/*
 * Request body for looking up the mobile number bound to an identity. It carries only the person's
 * name and ID number, both plain strings set through setters after the no-argument constructor.
 */
package com.neusoft.gopayyt.account.data;

import java.io.Serializable;

/**
 * 按身份证号查询绑定手机号的请求
 */
public class CzauthMobileByIdNumberBody implements Serializable {

	private static final long serialVersionUID = 400484082972932874L;

	/**
	 * 姓名
	 */
	private String name;

	/**
	 * 身份证号
	 */
	private String idNumber;

	public CzauthMobileByIdNumberBody() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIdNumber() {
		return idNumber;
	}

	public void setIdNumber(String idNumber) {
		this.idNumber = idNumber;
	}
}
