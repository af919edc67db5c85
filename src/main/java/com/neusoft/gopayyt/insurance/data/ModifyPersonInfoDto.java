/*
 * Request to change an insured person's details, carrying only the person ID and the new phone
 * number, with no check on either.
 */
package com.neusoft.gopayyt.insurance.data;

import java.io.Serializable;

/**
 * 修改参保人信息的请求（目前只改手机号）
 */
public class ModifyPersonInfoDto implements Serializable {

	private static final long serialVersionUID = -2102617466596414514L;

	/**
	 * 参保人ID
	 */
	private String id;
	/**
	 * 手机号
	 */
	private String phone;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPhone() {
		return phone;
	}

	/**
	 * The phone number is stored as given, with no format check.
	 */
	public void setPhone(String phone) {
		this.phone = phone;
	}
}
