/*
 * Serializable result of a medical-insurance pre-settlement at the online pharmacy. It is filled
 * through the setters and read back field by field. It carries the personal-account balance, the
 * total, pooled-fund, personal-account and self-paid amounts, and the phone number reserved with
 * social security.
 */
package com.neusoft.gopayyt.store.pay.data;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 网上药店医保预结算结果：个人账户余额、各项金额和社保预留手机号
 */
public class MedicareMsgResponseData implements Serializable {

	private static final long serialVersionUID = -1308018416944938410L;

	/**
	 * 个人账户余额
	 */
	private String money;
	/**
	 * 总金额
	 */
	private BigDecimal totalCost;
	/**
	 * 统筹支付金额
	 */
	private BigDecimal pubCost;
	/**
	 * 个人账户支付金额
	 */
	private BigDecimal payCost;
	/**
	 * 自费金额
	 */
	private BigDecimal ownCost;
	/**
	 * 社保预留手机号
	 */
	private String phoneNumber;

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public BigDecimal getTotalCost() {
		return totalCost;
	}

	public void setTotalCost(BigDecimal totalCost) {
		this.totalCost = totalCost;
	}

	public BigDecimal getPubCost() {
		return pubCost;
	}

	public void setPubCost(BigDecimal pubCost) {
		this.pubCost = pubCost;
	}

	public BigDecimal getPayCost() {
		return payCost;
	}

	public void setPayCost(BigDecimal payCost) {
		this.payCost = payCost;
	}

	public BigDecimal getOwnCost() {
		return ownCost;
	}

	public void setOwnCost(BigDecimal ownCost) {
		this.ownCost = ownCost;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
}
