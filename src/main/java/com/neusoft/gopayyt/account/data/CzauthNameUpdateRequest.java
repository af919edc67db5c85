/*
 * Request to rename the account; it carries only the new name as one string, with no check on its
 * content.
 */
package com.neusoft.gopayyt.account.data;

import java.io.Serializable;

/**
 * 修改姓名请求
 */
public class CzauthNameUpdateRequest implements Serializable {

	private static final long serialVersionUID = 805493583407442359L;

	/**
	 * 姓名
	 */
	private String name;

	public CzauthNameUpdateRequest() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
