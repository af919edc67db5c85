/*
 * Serializable pair of pharmacy payment flags with no logic. Both are primitive booleans, so a
 * flag that was never set reads as false rather than null.
 */
package com.neusoft.gopayyt.orderscan.data;

import java.io.Serializable;

/**
 * 药店支持的支付方式
 */
public class StoreDto implements Serializable {

	private static final long serialVersionUID = 2406284188462510238L;

	/**
	 * 是否支持医保支付
	 */
	private boolean siPay;
	/**
	 * 是否只支持自费支付
	 */
	private boolean onlyOwnPaySupported;

	public boolean isSiPay() {
		return siPay;
	}

	public void setSiPay(boolean siPay) {
		this.siPay = siPay;
	}

	public boolean isOnlyOwnPaySupported() {
		return onlyOwnPaySupported;
	}

	public void setOnlyOwnPaySupported(boolean onlyOwnPaySupported) {
		this.onlyOwnPaySupported = onlyOwnPaySupported;
	}
}
