/*
 * One paid deposit record: bill number, kind of payment, amount, payment method and time paid. All
 * five are kept as the text returned, so the time is not a Date and the amount is not a number.
 */
package com.neusoft.gopayyt.inhospital.data;

import java.io.Serializable;

/**
 * 一条住院预交金缴费记录，都以文本返回
 */
public class PrePay implements Serializable {

	private static final long serialVersionUID = 4128493951289514178L;

	/**
	 * 票据号
	 */
	private String billNo;
	/**
	 * 款项类型
	 */
	private String moneyType;
	/**
	 * 金额
	 */
	private String addMoney;
	/**
	 * 支付方式
	 */
	private String payType;
	/**
	 * 缴费时间
	 */
	private String billDate;

	public String getBillNo() {
		return billNo;
	}

	public void setBillNo(String billNo) {
		this.billNo = billNo;
	}

	public String getMoneyType() {
		return moneyType;
	}

	public void setMoneyType(String moneyType) {
		this.moneyType = moneyType;
	}

	/**
	 * Amount as text; summing records needs a parse and a rule for null or malformed values.
	 */
	public String getAddMoney() {
		return addMoney;
	}

	public void setAddMoney(String addMoney) {
		this.addMoney = addMoney;
	}

	public String getPayType() {
		return payType;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	/**
	 * The time is plain text with no format enforced here, so sorting records by it compares
	 * strings, not points in time.
	 */
	public String getBillDate() {
		return billDate;
	}

	public void setBillDate(String billDate) {
		this.billDate = billDate;
	}
}
