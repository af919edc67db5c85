/*
 * Serializable line of a clinic prescription bill: an item name plus quantity and total cost as
 * BigDecimal. Nothing links qty to totCost here, and either may be null when it was never set.
 */
package com.neusoft.gopayyt.paycost.clinic.data;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 门诊缴费单（处方）中的一项
 */
public class HisRecipeDetailEntity implements Serializable {

	private static final long serialVersionUID = -1855949199853998859L;

	/**
	 * 项目名称
	 */
	private String itemName;
	/**
	 * 数量
	 */
	private BigDecimal qty;
	/**
	 * 金额
	 */
	private BigDecimal totCost;

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public BigDecimal getQty() {
		return qty;
	}

	public void setQty(BigDecimal qty) {
		this.qty = qty;
	}

	public BigDecimal getTotCost() {
		return totCost;
	}

	public void setTotCost(BigDecimal totCost) {
		this.totCost = totCost;
	}
}
