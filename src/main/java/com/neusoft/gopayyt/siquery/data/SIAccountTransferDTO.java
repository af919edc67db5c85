/*
 * One row of the paged transfer-in list from FetchSiResult.getReceiptsList. It holds a change
 * type, a summed amount and a date as text, plus a per-period breakdown.
 */
package com.neusoft.gopayyt.siquery.data;

import java.io.Serializable;
import java.util.List;

/*
 * 社保 汇入明细
 */
public class SIAccountTransferDTO implements Serializable {
	private static final long serialVersionUID = 5879103640915387752L;

	public String getChangeType() {
		return changeType;
	}

	public void setChangeType(String changeType) {
		this.changeType = changeType;
	}

	public String getChangeAmountSum() {
		return changeAmountSum;
	}

	public void setChangeAmountSum(String changeAmountSum) {
		this.changeAmountSum = changeAmountSum;
	}

	public List<BelongTimeContent> getBelongTimeContents() {
		return belongTimeContents;
	}

	public void setBelongTimeContents(List<BelongTimeContent> belongTimeContents) {
		this.belongTimeContents = belongTimeContents;
	}

	private String changeType;
	private String changeAmountSum; // 汇入本金额
	/**
	 * Breakdown of changeAmountSum by belong time, one BelongTimeContent per period. Nothing here
	 * checks that the parts add up to the sum, and the list may be null.
	 */
	private List<BelongTimeContent> belongTimeContents;
	private String changeTime; // 汇入日期

	public String getChangeTime() {
		return changeTime;
	}

	public void setChangeTime(String changeTime) {
		this.changeTime = changeTime;
	}

}
