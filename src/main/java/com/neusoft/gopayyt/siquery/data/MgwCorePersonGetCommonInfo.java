/*
 * Response body of FetchSiResult.getBalance, pairing one PersonBalance with a list of Chronic
 * entries; both fields have package access and stay null until set.
 */
package com.neusoft.gopayyt.siquery.data;

import java.io.Serializable;
import java.util.List;

/**
 * 社保-余额
 */
public class MgwCorePersonGetCommonInfo implements Serializable {

	private static final long serialVersionUID = 852282690943105922L;
	PersonBalance balance;
	List<Chronic> chronics;
	
	public PersonBalance getBalance() {
		return balance;
	}
	public void setBalance(PersonBalance balance) {
		this.balance = balance;
	}
	public List<Chronic> getChronics() {
		return chronics;
	}
	public void setChronics(List<Chronic> chronics) {
		this.chronics = chronics;
	}
	

}
