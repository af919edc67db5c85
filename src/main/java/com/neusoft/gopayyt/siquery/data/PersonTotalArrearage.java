/*
 * Response of FetchSiResult.getFlexibleTotal: a float money total plus a reminder text; money
 * stays 0 when never set.
 */
package com.neusoft.gopayyt.siquery.data;

import java.io.Serializable;

public class PersonTotalArrearage implements Serializable {

	private float money;
	private String reminderInfo;
	public float getMoney() {
		return money;
	}
	public void setMoney(float money) {
		this.money = money;
	}
	public String getReminderInfo() {
		return reminderInfo;
	}
	public void setReminderInfo(String reminderInfo) {
		this.reminderInfo = reminderInfo;
	}
	
}
