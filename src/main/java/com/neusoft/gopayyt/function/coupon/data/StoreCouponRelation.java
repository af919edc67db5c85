/*
 * Links one merchant id to the coupon code chosen for that store when an order is placed; one
 * instance describes one store.
 */
package com.neusoft.gopayyt.function.coupon.data;

import java.io.Serializable;

/**
 * 下单时各店铺所用的优惠券
 */
public class StoreCouponRelation implements Serializable {

	private static final long serialVersionUID = 745684991349776806L;

	/**
	 * 商户ID
	 */
	private String merchantid;

	/**
	 * 券码
	 */
	private String couponcode;

	public StoreCouponRelation() {
	}

	public String getMerchantid() {
		return merchantid;
	}

	public void setMerchantid(String merchantid) {
		this.merchantid = merchantid;
	}

	public String getCouponcode() {
		return couponcode;
	}

	public void setCouponcode(String couponcode) {
		this.couponcode = couponcode;
	}
}
