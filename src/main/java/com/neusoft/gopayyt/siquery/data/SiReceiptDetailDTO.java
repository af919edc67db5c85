/*
 * One drug line of a receipt, with name, quantity and amount, held in SiReceiptInfoDTO's detail
 * list.
 */
package com.neusoft.gopayyt.siquery.data;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 医保购药小票中的一项药品
 */
public class SiReceiptDetailDTO implements Serializable {

	private static final long serialVersionUID = 417341720403413779L;

	/**
	 * 药品名称
	 */
	private String itemName;
	/**
	 * 数量
	 */
	private BigDecimal itemNum;
	/**
	 * 金额
	 */
	private BigDecimal itemSum;

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public BigDecimal getItemNum() {
		return itemNum;
	}

	public void setItemNum(BigDecimal itemNum) {
		this.itemNum = itemNum;
	}

	/**
	 * Amount and quantity are both BigDecimal, so exact values survive; neither is derived from
	 * the other here.
	 */
	public BigDecimal getItemSum() {
		return itemSum;
	}

	public void setItemSum(BigDecimal itemSum) {
		this.itemSum = itemSum;
	}
}
