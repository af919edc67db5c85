package com.neusoft.gopayyt.ebag.data;

import java.io.Serializable;

/**
 * 电子钱包开通（及免密签约短信）请求
 */
public class EBagOpenRequest implements Serializable {

	/**
	 * Changing this stops instances serialized under the old value from deserializing.
	 */
	private static final long serialVersionUID = 340492027103579633L;

	/**
	 * 手机号
	 */
	private String mobile;

	/**
	 * 参保人ID
	 */
	private String personId;

	public EBagOpenRequest() {
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPersonId() {
		return personId;
	}

	public void setPersonId(String personId) {
		this.personId = personId;
	}
}
