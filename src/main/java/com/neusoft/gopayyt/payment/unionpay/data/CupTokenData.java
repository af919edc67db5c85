/*
 * Serializable record of one bound UnionPay card as received: numeric id, masked card number,
 * issuer name, card type, logo URL and reserved phone number. It has no logic, and every field is
 * null until set.
 */
package com.neusoft.gopayyt.payment.unionpay.data;

import java.io.Serializable;

/**
 * 已绑定的银联卡
 */
public class CupTokenData implements Serializable {

	private static final long serialVersionUID = -2758782526432931939L;

	/**
	 * 绑卡ID
	 */
	private Long id;
	/**
	 * 卡号（脱敏）
	 */
	private String accNo;
	/**
	 * 发卡行名称
	 */
	private String issInsName;
	/**
	 * 卡类型
	 */
	private String payCardType;
	/**
	 * 银行图标地址
	 */
	private String bankLogoUrl;
	/**
	 * 预留手机号
	 */
	private String customerInfo;

	/**
	 * Boxed Long, so it is null rather than 0 when no id was set, and unboxing it then throws
	 * NullPointerException.
	 */
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getAccNo() {
		return accNo;
	}

	public void setAccNo(String accNo) {
		this.accNo = accNo;
	}

	public String getIssInsName() {
		return issInsName;
	}

	public void setIssInsName(String issInsName) {
		this.issInsName = issInsName;
	}

	public String getPayCardType() {
		return payCardType;
	}

	public void setPayCardType(String payCardType) {
		this.payCardType = payCardType;
	}

	public String getBankLogoUrl() {
		return bankLogoUrl;
	}

	public void setBankLogoUrl(String bankLogoUrl) {
		this.bankLogoUrl = bankLogoUrl;
	}

	public String getCustomerInfo() {
		return customerInfo;
	}

	public void setCustomerInfo(String customerInfo) {
		this.customerInfo = customerInfo;
	}
}
