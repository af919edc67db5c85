/*
 * Result of EBagNetOperate.sendUms, holding only the ums serial number, the same field name that
 * EBagNppRequest carries for signing.
 */
package com.neusoft.gopayyt.ebag.data;

import java.io.Serializable;

/**
 *              *开通
 *              */
public class EBagOpenResponse implements Serializable {

	private static final long serialVersionUID = -7767444321778203666L;
	private String umsMsgNo;//ums流水号

	public String getUmsMsgNo() {
		return umsMsgNo;
	}

	public void setUmsMsgNo(String umsMsgNo) {
		this.umsMsgNo = umsMsgNo;
	}
}
