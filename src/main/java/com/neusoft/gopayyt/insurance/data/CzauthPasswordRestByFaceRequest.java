/*
 * Request to reset a password after a face check. It pairs the person's name and ID number with
 * the already encrypted new password and the request ID of that face check; this class neither
 * encrypts nor validates anything.
 */
package com.neusoft.gopayyt.insurance.data;

import java.io.Serializable;

/**
 * 刷脸找回密码请求：姓名、身份证号、加密后的新密码和刷脸的请求号
 */
public class CzauthPasswordRestByFaceRequest implements Serializable {

	private static final long serialVersionUID = 1408677773662242177L;

	/**
	 * 姓名
	 */
	private String name;
	/**
	 * 身份证号
	 */
	private String idNumber;
	/**
	 * 新密码（已加密）
	 */
	private String newPassword;
	/**
	 * 刷脸请求号
	 */
	private String requestId;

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

	/**
	 * Must hold the encrypted value; this setter stores whatever text it is given.
	 */
	public String getNewPassword() {
		return newPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}
}
