/*
 * Serializable reconciliation entry holding a month, an amount, a reconciliation time and a
 * transfer time. The amount is kept as a string, so no rounding or arithmetic happens here, and it
 * must be parsed before any calculation.
 */
package com.neusoft.gopayyt.enterprise.data;

import java.io.Serializable;

/**
 * 单位对账信息
 */
public class CompanyCheck implements Serializable {

	private static final long serialVersionUID = 853725068391694289L;

	/**
	 * 对账月份
	 */
	private String opTime;

	/**
	 * 金额
	 */
	private String amount;

	/**
	 * 对账时间
	 */
	private String checkTime;

	/**
	 * 划账时间
	 */
	private String transferredTime;

	public CompanyCheck() {
	}

	public String getOpTime() {
		return opTime;
	}

	public void setOpTime(String opTime) {
		this.opTime = opTime;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getCheckTime() {
		return checkTime;
	}

	public void setCheckTime(String checkTime) {
		this.checkTime = checkTime;
	}

	public String getTransferredTime() {
		return transferredTime;
	}

	public void setTransferredTime(String transferredTime) {
		this.transferredTime = transferredTime;
	}
}
