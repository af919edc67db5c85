/*
 * Top-level cart view: a total amount, the cart broken into per-store groups, and two separate
 * coupon lists of the same entity type. It is a plain holder, and total is stored as given rather
 * than computed from the store subtotals.
 */
package com.neusoft.gopayyt.function.drugcart.data;

import com.neusoft.gopayyt.function.coupon.data.CouponCodeEntity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class CartViewData implements Serializable {

	/**
	 * 购物车数据结构
	 */
	private static final long serialVersionUID = -8197693219646339250L;
	private BigDecimal total;
	private List<CartStoreItemDate> cartStoreList;
	/**
	 * couponCodeList and unCouponCodeList share one type and are kept apart only by which field
	 * holds them.
	 */
	private List<CouponCodeEntity> couponCodeList;
	private List<CouponCodeEntity> unCouponCodeList;
	
	public BigDecimal getTotal() {
		return total;
	}
	public void setTotal(BigDecimal total) {
		this.total = total;
	}
	
	public List<CartStoreItemDate> getCartStoreList() {
		return cartStoreList;
	}
	public void setCartStoreList(List<CartStoreItemDate> cartStoreList) {
		this.cartStoreList = cartStoreList;
	}
	public List<CouponCodeEntity> getCouponCodeList() {
		return couponCodeList;
	}
	public void setCouponCodeList(List<CouponCodeEntity> couponCodeList) {
		this.couponCodeList = couponCodeList;
	}
	
	public List<CouponCodeEntity> getUnCouponCodeList() {
		return unCouponCodeList;
	}
	public void setUnCouponCodeList(List<CouponCodeEntity> unCouponCodeList) {
		this.unCouponCodeList = unCouponCodeList;
	}

}
