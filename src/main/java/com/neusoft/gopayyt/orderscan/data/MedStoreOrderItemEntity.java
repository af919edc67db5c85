/*
 * Serializable line item of a scanned pharmacy order with a drug name and a quantity and unit
 * price held as doubles. No line total is computed here, so a caller multiplies num by price
 * itself, e.g. 1.5 × 12.0 = 18.0, and accepts double rounding.
 */
package com.neusoft.gopayyt.orderscan.data;

import java.io.Serializable;

/**
 * 扫码用药订单中的一种药品
 */
public class MedStoreOrderItemEntity implements Serializable {

	private static final long serialVersionUID = 1267020492395442351L;

	/**
	 * 药品名称
	 */
	private String drugName;
	/**
	 * 数量，可以有小数
	 */
	private double num;
	/**
	 * 单价
	 */
	private double price;

	public String getDrugName() {
		return drugName;
	}

	public void setDrugName(String drugName) {
		this.drugName = drugName;
	}

	public double getNum() {
		return num;
	}

	public void setNum(double num) {
		this.num = num;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}
}
