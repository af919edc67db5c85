/*
 * Result of EBagNetOperate.openNpp, carrying the agreement number and mobile number from the
 * signing reply as plain strings with no validation.
 */
package com.neusoft.gopayyt.ebag.data;

import java.io.Serializable;

/**
 *              *签约e时达	返回值
 *              */
public class EBagNppResponse implements Serializable {

	private static final long serialVersionUID = -4620142034546379039L;
	private String agreementNo;
	private String mobile;

	public String getAgreementNo() {
		return agreementNo;
	}

	public void setAgreementNo(String agreementNo) {
		this.agreementNo = agreementNo;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
