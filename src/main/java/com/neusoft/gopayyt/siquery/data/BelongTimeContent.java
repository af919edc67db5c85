/*
 * Holds one period's entry within a transfer-in record: a belong-time string and the amount
 * changed in that period, both kept as text.
 */
package com.neusoft.gopayyt.siquery.data;

import java.io.Serializable;

public class BelongTimeContent implements Serializable {
	private static final long serialVersionUID = 475213085010720069L;
	private String belongTime;
	private String changeAmount;

	public String getBelongTime() {
		return belongTime;
	}

	public void setBelongTime(String belongTime) {
		this.belongTime = belongTime;
	}

	public String getChangeAmount() {
		return changeAmount;
	}

	public void setChangeAmount(String changeAmount) {
		this.changeAmount = changeAmount;
	}

}
