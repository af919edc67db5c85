/*
 * Serializable linked person with an ID, a name and a personal number. The ID is held as a string
 * even though it is described as numeric, so nothing is parsed here and any text is accepted.
 */
package com.neusoft.gopayyt.function.account.data;

import java.io.Serializable;

/**
 * 认证中心用户关联的参保人
 */
public class BaseUserForczPerson implements Serializable {

	private static final long serialVersionUID = 3258963828235453707L;

	/**
	 * ID（数字）
	 */
	private String id;

	/**
	 * 姓名
	 */
	private String name;

	/**
	 * 个人编号
	 */
	private String personNumber;

	public BaseUserForczPerson() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPersonNumber() {
		return personNumber;
	}

	public void setPersonNumber(String personNumber) {
		this.personNumber = personNumber;
	}
}
