/*
 * One product line in an order: the store name, product name, thumbnail address, unit price and
 * quantity. It is a plain serializable bean.
 */
package com.neusoft.gopayyt.function.order.data;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 订单中的商品
 */
public class OrderItemEntity implements Serializable {

	private static final long serialVersionUID = 3562968182935075588L;

	/**
	 * 药店名称
	 */
	private String storename;

	/**
	 * 商品名称
	 */
	private String fullname;

	/**
	 * 缩略图地址
	 */
	private String thumbnail;

	/**
	 * 单价
	 */
	private BigDecimal price;

	/**
	 * 数量
	 */
	private int quantity;

	public OrderItemEntity() {
	}

	public String getStorename() {
		return storename;
	}

	public void setStorename(String storename) {
		this.storename = storename;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	/**
	 * The unit price is a BigDecimal so it stays exact; it may be null if absent.
	 */
	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	/**
	 * quantity is a primitive int, so a missing value reads as 0.
	 */
	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
}
