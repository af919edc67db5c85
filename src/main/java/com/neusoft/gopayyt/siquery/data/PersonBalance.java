/*
 * Pairs an insured person's account balance with chronic-disease and outpatient quotas. Because
 * those quotas sit in generically named ext fields, which one holds what is known only from the
 * field comments, not from the names.
 */
package com.neusoft.gopayyt.siquery.data;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 个人账户余额及慢病、门诊统筹等额度，ext1 至 ext8 以文本返回
 */
public class PersonBalance implements Serializable {

	private static final long serialVersionUID = -1736942726734851145L;

	/**
	 * 个人账户余额
	 */
	private BigDecimal balance;
	/**
	 * 慢病余额
	 */
	private String ext1;
	/**
	 * 公务员门诊累计
	 */
	private String ext2;
	/**
	 * 公务员门诊余额
	 */
	private String ext3;
	/**
	 * 门诊统筹起付线
	 */
	private String ext4;
	/**
	 * 门诊统筹累计
	 */
	private String ext5;
	/**
	 * 慢病病种，以 
	 */
	private String ext6;
	/**
	 * 慢病限额
	 */
	private String ext7;
	/**
	 * 人员类别编码
	 */
	private String ext8;

	/**
	 * BigDecimal keeps cents exact; the value is null if the balance was never set.
	 */
	public BigDecimal getBalance() {
		return balance;
	}

	public void setBalance(BigDecimal balance) {
		this.balance = balance;
	}

	/**
	 * Amounts such as this arrive as text, so arithmetic needs parsing, and null is possible.
	 */
	public String getExt1() {
		return ext1;
	}

	public void setExt1(String ext1) {
		this.ext1 = ext1;
	}

	public String getExt2() {
		return ext2;
	}

	public void setExt2(String ext2) {
		this.ext2 = ext2;
	}

	public String getExt3() {
		return ext3;
	}

	public void setExt3(String ext3) {
		this.ext3 = ext3;
	}

	public String getExt4() {
		return ext4;
	}

	public void setExt4(String ext4) {
		this.ext4 = ext4;
	}

	public String getExt5() {
		return ext5;
	}

	public void setExt5(String ext5) {
		this.ext5 = ext5;
	}

	public String getExt6() {
		return ext6;
	}

	public void setExt6(String ext6) {
		this.ext6 = ext6;
	}

	public String getExt7() {
		return ext7;
	}

	public void setExt7(String ext7) {
		this.ext7 = ext7;
	}

	/**
	 * ext8 holds a category code rather than an amount.
	 */
	public String getExt8() {
		return ext8;
	}

	public void setExt8(String ext8) {
		this.ext8 = ext8;
	}
}
