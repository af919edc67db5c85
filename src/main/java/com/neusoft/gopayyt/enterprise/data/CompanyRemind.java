package com.neusoft.gopayyt.enterprise.data;

import java.io.Serializable;

/**
 * Serializable pair of a company's social-security account code and the text of its payment
 * reminder, as returned in the list from the remind endpoint.
 */
public class CompanyRemind implements Serializable {
	private static final long serialVersionUID = 7394738345875908269L;
	private String companyCode;// 社保帐号/单位编号,
	private String remind;// 缴费提醒内容,

	public String getCompanyCode() {
		return companyCode;
	}

	public void setCompanyCode(String companyCode) {
		this.companyCode = companyCode;
	}

	public String getRemind() {
		return remind;
	}

	public void setRemind(String remind) {
		this.remind = remind;
	}

}
