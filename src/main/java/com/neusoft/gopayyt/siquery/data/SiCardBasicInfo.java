/*
 * Describes a social security card for display: holder, personal number, issuing bank, bank card
 * number, card status and whether the password is still the initial one.
 */
package com.neusoft.gopayyt.siquery.data;

import java.io.Serializable;

/**
 * 社保卡基本信息，都以文本返回
 */
public class SiCardBasicInfo implements Serializable {

	private static final long serialVersionUID = -824520330851338319L;

	/**
	 * 姓名
	 */
	private String name;
	/**
	 * 个人编号
	 */
	private String personNo;
	/**
	 * 发卡银行
	 */
	private String bankType;
	/**
	 * 银行卡号
	 */
	private String bankNo;
	/**
	 * 卡状态
	 */
	private String status;
	/**
	 * 是否初始密码
	 */
	private String isDefaultPwd;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPersonNo() {
		return personNo;
	}

	public void setPersonNo(String personNo) {
		this.personNo = personNo;
	}

	public String getBankType() {
		return bankType;
	}

	public void setBankType(String bankType) {
		this.bankType = bankType;
	}

	public String getBankNo() {
		return bankNo;
	}

	public void setBankNo(String bankNo) {
		this.bankNo = bankNo;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * Status is kept as raw text and is not checked against any set of values here.
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * Even the initial-password answer is a String, not a boolean, so its yes and no values are
	 * whatever text the server sends.
	 */
	public String getIsDefaultPwd() {
		return isDefaultPwd;
	}

	public void setIsDefaultPwd(String isDefaultPwd) {
		this.isDefaultPwd = isDefaultPwd;
	}
}
