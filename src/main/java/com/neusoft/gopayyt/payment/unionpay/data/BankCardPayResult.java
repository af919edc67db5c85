/*
 * Serializable UnionPay payment result. The new-card flow fills htmlContent with a page to render,
 * and the bound-card flow fills sn, so a caller can tell the flows apart by which one is set.
 */
package com.neusoft.gopayyt.payment.unionpay.data;

import java.io.Serializable;

/**
 * 银联支付结果：新卡支付时给出银联页面的 HTML，已绑卡支付时给出支付流水号
 */
public class BankCardPayResult implements Serializable {

	private static final long serialVersionUID = -1731409096207208358L;

	/**
	 * 支付流水号
	 */
	private String sn;
	/**
	 * 银联开通并支付页面的 HTML
	 */
	private String htmlContent;

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getHtmlContent() {
		return htmlContent;
	}

	public void setHtmlContent(String htmlContent) {
		this.htmlContent = htmlContent;
	}
}
