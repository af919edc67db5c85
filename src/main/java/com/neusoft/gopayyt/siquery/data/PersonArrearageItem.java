/*
 * Carries one period's flexible-employment contribution or arrears record as five text fields,
 * with no logic.
 */
package com.neusoft.gopayyt.siquery.data;

import java.io.Serializable;

/**
 * 一期灵活就业缴费（欠费）记录，都以文本返回
 */
public class PersonArrearageItem implements Serializable {

	private static final long serialVersionUID = 3738667655848212399L;

	/**
	 * 费款所属期
	 */
	private String periodNo;
	/**
	 * 扣款银行
	 */
	private String bankType;
	/**
	 * 扣款卡号
	 */
	private String bankCardNo;
	/**
	 * 金额
	 */
	private String money;
	/**
	 * 扣款状态
	 */
	private String deductFlag;

	public String getPeriodNo() {
		return periodNo;
	}

	public void setPeriodNo(String periodNo) {
		this.periodNo = periodNo;
	}

	public String getBankType() {
		return bankType;
	}

	public void setBankType(String bankType) {
		this.bankType = bankType;
	}

	public String getBankCardNo() {
		return bankCardNo;
	}

	public void setBankCardNo(String bankCardNo) {
		this.bankCardNo = bankCardNo;
	}

	public String getMoney() {
		return money;
	}

	/**
	 * Money is text, not a number, so any sum or comparison must parse it first and cope with a
	 * value that does not parse.
	 */
	public void setMoney(String money) {
		this.money = money;
	}

	public String getDeductFlag() {
		return deductFlag;
	}

	/**
	 * The deduction state is opaque text; this class does not interpret it.
	 */
	public void setDeductFlag(String deductFlag) {
		this.deductFlag = deductFlag;
	}
}
