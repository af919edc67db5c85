/*
 * Serializable wrapper around the single order-info string that the bank's payment service returns
 * for launching Alipay. It has no logic and is null until set.
 */
package com.neusoft.gopayyt.payment.jrcb.data;

import java.io.Serializable;

/**
 * 银行聚合支付的支付宝下单结果
 */
public class JNBankAlipayPayResponse implements Serializable {

	private static final long serialVersionUID = -4350959494372242207L;

	/**
	 * 调起支付宝 App 用的订单信息
	 */
	private String appOrderInfo;

	public String getAppOrderInfo() {
		return appOrderInfo;
	}

	public void setAppOrderInfo(String appOrderInfo) {
		this.appOrderInfo = appOrderInfo;
	}
}
