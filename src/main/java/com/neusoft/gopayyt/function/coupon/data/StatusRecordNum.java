/*
 * Coupon counts for three states: unused, expired and used.
 */
package com.neusoft.gopayyt.function.coupon.data;

import java.io.Serializable;

/**
 * 各状态的优惠券张数
 */
public class StatusRecordNum implements Serializable {

	private static final long serialVersionUID = 411957793953475261L;

	/**
	 * 未使用
	 */
	private int unUsed;

	/**
	 * 已过期
	 */
	private int expired;

	/**
	 * 已使用
	 */
	private int used;

	public StatusRecordNum() {
	}

	/**
	 * The counts are primitive ints, so any field missing from the data reads as 0.
	 */
	public int getUnUsed() {
		return unUsed;
	}

	public void setUnUsed(int unUsed) {
		this.unUsed = unUsed;
	}

	public int getExpired() {
		return expired;
	}

	public void setExpired(int expired) {
		this.expired = expired;
	}

	public int getUsed() {
		return used;
	}

	public void setUsed(int used) {
		this.used = used;
	}
}
