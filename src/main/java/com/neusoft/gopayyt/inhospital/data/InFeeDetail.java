/*
 * One line of an inpatient fee list: item name, specification, quantity, unit price and amount.
 * Each is kept as the text received, so nothing here parses, rounds or checks numbers.
 */
package com.neusoft.gopayyt.inhospital.data;

import java.io.Serializable;

/**
 * 住院费用明细中的一项，数值都以文本返回
 */
public class InFeeDetail implements Serializable {

	private static final long serialVersionUID = 3194930728718148794L;

	/**
	 * 项目名称
	 */
	private String itemName;
	/**
	 * 规格
	 */
	private String space;
	/**
	 * 数量
	 */
	private String qty;
	/**
	 * 单价
	 */
	private String price;
	/**
	 * 金额
	 */
	private String totCost;

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getSpace() {
		return space;
	}

	public void setSpace(String space) {
		this.space = space;
	}

	/**
	 * Quantity is text, so a caller that multiplies or sums must parse it and decide what to do
	 * with null or non-numeric values.
	 */
	public String getQty() {
		return qty;
	}

	public void setQty(String qty) {
		this.qty = qty;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	/**
	 * The amount is also text, and no check ties it to quantity times price.
	 */
	public String getTotCost() {
		return totCost;
	}

	public void setTotCost(String totCost) {
		this.totCost = totCost;
	}
}
