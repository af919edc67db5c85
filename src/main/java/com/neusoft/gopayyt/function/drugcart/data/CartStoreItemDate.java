/*
 * Groups one store's cart lines with that store's totals, delivery details and coupon and
 * promotion values, as one element of CartViewData's store list. Every field is a plain value with
 * a getter and setter and no derived logic, so subtotal and payment are stored as given rather
 * than summed from cartItemList.
 */
package com.neusoft.gopayyt.function.drugcart.data;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class CartStoreItemDate implements Serializable {

	/**
	 * 购物车中的商店信息
	 */
	private static final long serialVersionUID = -5475761500458345576L;
	
	/**
	 * The setter keeps the caller's list itself, so later changes to that list show here.
	 */
	private List<CartProductListItem> cartItemList;
	private String storeid;
	private String storename;
	private String merchantid;
	private BigDecimal subtotal;
	private String yf;
	private BigDecimal payment;
	private String deliveryarea;
	private String deliverytime;
	private String deliverytype;
	/**
	 * A Boolean object rather than a primitive, so it stays null when not supplied, and unboxing
	 * it into a boolean then throws a NullPointerException.
	 */
	private Boolean isCouponAllowed;
	private BigDecimal promotionDiscount; 
	
	public List<CartProductListItem> getCartItemList() {
		return cartItemList;
	}
	public void setCartItemList(List<CartProductListItem> cartItemList) {
		this.cartItemList = cartItemList;
	}
	public String getStoreid() {
		return storeid;
	}
	public void setStoreid(String storeid) {
		this.storeid = storeid;
	}
	public String getStorename() {
		return storename;
	}
	public void setStorename(String storename) {
		this.storename = storename;
	}
	public String getMerchantid() {
		return merchantid;
	}
	public void setMerchantid(String merchantid) {
		this.merchantid = merchantid;
	}
	public BigDecimal getSubtotal() {
		return subtotal;
	}
	public void setSubtotal(BigDecimal subtotal) {
		this.subtotal = subtotal;
	}
	public String getYf() {
		return yf;
	}
	public void setYf(String yf) {
		this.yf = yf;
	}
	public BigDecimal getPayment() {
		return payment;
	}
	public void setPayment(BigDecimal payment) {
		this.payment = payment;
	}
	public String getDeliveryarea() {
		return deliveryarea;
	}
	public void setDeliveryarea(String deliveryarea) {
		this.deliveryarea = deliveryarea;
	}
	public String getDeliverytime() {
		return deliverytime;
	}
	public void setDeliverytime(String deliverytime) {
		this.deliverytime = deliverytime;
	}
	public String getDeliverytype() {
		return deliverytype;
	}
	public void setDeliverytype(String deliverytype) {
		this.deliverytype = deliverytype;
	}
	
	//优惠券使用起点值
	@JsonIgnore
	private int couponValue = 0;
	
	/**
	 * couponValue is skipped by Jackson and starts at 0, so it is set only through setCouponValue
	 * and never filled from JSON.
	 */
	public int getCouponValue() {
		return couponValue;
	}
	public void setCouponValue(int couponValue) {
		this.couponValue = couponValue;
	}
	
	public Boolean getIsCouponAllowed() {
		return isCouponAllowed;
	}
	public void setIsCouponAllowed(Boolean isCouponAllowed) {
		this.isCouponAllowed = isCouponAllowed;
	}
	public BigDecimal getPromotionDiscount() {
		return promotionDiscount;
	}
	public void setPromotionDiscount(BigDecimal promotionDiscount) {
		this.promotionDiscount = promotionDiscount;
	}
	
	
	
}
