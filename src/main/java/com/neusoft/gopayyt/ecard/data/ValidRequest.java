/*
 * Serializable pair of a sign number and a business sequence number, set through setters after
 * construction; both strings stay null until set and pass through here without any checks.
 */
package com.neusoft.gopayyt.ecard.data;

import java.io.Serializable;

/**
 * 电子社保卡验证信息，随参保人或支付请求上送
 */
public class ValidRequest implements Serializable {

	private static final long serialVersionUID = 3064389007183907064L;

	/**
	 * 签发号
	 */
	private String signNo;

	/**
	 * 业务流水号
	 */
	private String busiSeq;

	public ValidRequest() {
	}

	public String getSignNo() {
		return signNo;
	}

	public void setSignNo(String signNo) {
		this.signNo = signNo;
	}

	public String getBusiSeq() {
		return busiSeq;
	}

	public void setBusiSeq(String busiSeq) {
		this.busiSeq = busiSeq;
	}
}
