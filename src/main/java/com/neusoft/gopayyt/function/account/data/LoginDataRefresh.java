/*
 * Carries the reply of the token refresh call: a result code, a message and the new LoginData. It
 * is a plain serializable bean with a no-argument constructor and a getter and setter for each
 * field.
 */
package com.neusoft.gopayyt.function.account.data;

import java.io.Serializable;

/**
 * 刷新 token 接口的返回
 */
public class LoginDataRefresh implements Serializable {

	/**
	 * Fixed serialization version; if it changes, instances serialized under the old value can no
	 * longer be read back.
	 */
	private static final long serialVersionUID = 2140436856767619690L;

	/**
	 * 返回码，1 为成功
	 */
	private int infocode;

	/**
	 * 返回信息
	 */
	private String infomessage;

	/**
	 * 新的登录数据
	 */
	private LoginData data;

	public LoginDataRefresh() {
	}

	public int getInfocode() {
		return infocode;
	}

	public void setInfocode(int infocode) {
		this.infocode = infocode;
	}

	public String getInfomessage() {
		return infomessage;
	}

	public void setInfomessage(String infomessage) {
		this.infomessage = infomessage;
	}

	public LoginData getData() {
		return data;
	}

	public void setData(LoginData data) {
		this.data = data;
	}
}
