/*
 * Holds the body that EBagNetOperate.openNpp posts to the signing endpoint: the mobile number, the
 * ums serial number and verification code, and the person id, all as plain strings with no checks.
 */
package com.neusoft.gopayyt.ebag.data;

import java.io.Serializable;

/**
 *              *签约e时达
 *              */
public class EBagNppRequest implements Serializable {

	private static final long serialVersionUID = 3912060507324961723L;
	private String mobile;//手机号
	/**
	 * Same field name as the serial number that sendUms returns in EBagOpenResponse, and is sent
	 * alongside umsVerifyCode.
	 */
	private String umsMsgNo;//ums流水号
	private String umsVerifyCode;//验证码
	private String personId;//用户id

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getUmsMsgNo() {
		return umsMsgNo;
	}

	public void setUmsMsgNo(String umsMsgNo) {
		this.umsMsgNo = umsMsgNo;
	}

	public String getUmsVerifyCode() {
		return umsVerifyCode;
	}

	public void setUmsVerifyCode(String umsVerifyCode) {
		this.umsVerifyCode = umsVerifyCode;
	}

	public String getPersonId() {
		return personId;
	}

	public void setPersonId(String personId) {
		this.personId = personId;
	}
}
