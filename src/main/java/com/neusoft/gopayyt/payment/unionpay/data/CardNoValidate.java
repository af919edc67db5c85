/*
 * Serializable result of looking up a card number: bank name, card type and logo URL as plain
 * strings. It has no logic and any field may be null, so a display must cope with a missing logo.
 */
package com.neusoft.gopayyt.payment.unionpay.data;

import java.io.Serializable;

/**
 * 按卡号识别出的银行卡信息
 */
public class CardNoValidate implements Serializable {

	private static final long serialVersionUID = 3059520271300641161L;

	/**
	 * 银行名称
	 */
	private String bankName;
	/**
	 * 卡类型
	 */
	private String cardType;
	/**
	 * 银行图标地址
	 */
	private String bankLogo;

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getBankLogo() {
		return bankLogo;
	}

	public void setBankLogo(String bankLogo) {
		this.bankLogo = bankLogo;
	}
}
