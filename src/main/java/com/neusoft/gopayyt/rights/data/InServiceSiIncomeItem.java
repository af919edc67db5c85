/*
 * One in-service contribution record, carried as strings and read by OnJobListAdapter, which
 * formats the times as yyyyMM dates and prefixes amounts with "¥". Besides the data fields it
 * holds the expand flag, which only the list UI uses.
 */
package com.neusoft.gopayyt.rights.data;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class InServiceSiIncomeItem implements Serializable {
	private static final long serialVersionUID = -4624830268593321957L;

	/**
	 * May be null, empty or "至今"; the adapter treats all three as an open-ended period.
	 */
	private String endTime;

	private String incomePerBigAmount;

	private String incomeOrgBigAmount;

	private String remitCardinal;

	private String orgCode;

	private String extraAmount;

	/**
	 * Expected as yyyyMM, optionally prefixed by "补". The adapter calls startsWith on it, so it
	 * must not be null when displayed.
	 */
	private String startTime;

	private String orgName;

	private String incomeFromOrg;// 单位当月缴费
	private String incomeFromPerson;// 个人当月缴费

	private String extraTag;// 补充医保标志
	
	/**
	 * The adapter compares this with "1", so any other value counts as no, while null makes that
	 * comparison throw.
	 */
	private String isMaternity;//生育保险
	
	/**
	 * Marked JsonIgnore so Jackson neither reads nor writes it; it starts false and is set by the
	 * adapter's resetFlags and row clicks.
	 */
	@JsonIgnore
	private boolean expand = false;

	public String getIsMaternity() {
		return isMaternity;
	}

	public void setIsMaternity(String isMaternity) {
		this.isMaternity = isMaternity;
	}
	public String getIncomeFromOrg() {
		return incomeFromOrg;
	}

	public void setIncomeFromOrg(String incomeFromOrg) {
		this.incomeFromOrg = incomeFromOrg;
	}

	public String getIncomeFromPerson() {
		return incomeFromPerson;
	}

	public void setIncomeFromPerson(String incomeFromPerson) {
		this.incomeFromPerson = incomeFromPerson;
	}

	public String getExtraTag() {
		return extraTag;
	}

	public void setExtraTag(String extraTag) {
		this.extraTag = extraTag;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getIncomePerBigAmount() {
		return incomePerBigAmount;
	}

	public void setIncomePerBigAmount(String incomePerBigAmount) {
		this.incomePerBigAmount = incomePerBigAmount;
	}

	public String getIncomeOrgBigAmount() {
		return incomeOrgBigAmount;
	}

	public void setIncomeOrgBigAmount(String incomeOrgBigAmount) {
		this.incomeOrgBigAmount = incomeOrgBigAmount;
	}

	public String getRemitCardinal() {
		return remitCardinal;
	}

	public void setRemitCardinal(String remitCardinal) {
		this.remitCardinal = remitCardinal;
	}

	public String getOrgCode() {
		return orgCode;
	}

	public void setOrgCode(String orgCode) {
		this.orgCode = orgCode;
	}

	public String getExtraAmount() {
		return extraAmount;
	}

	public void setExtraAmount(String extraAmount) {
		this.extraAmount = extraAmount;
	}

	public boolean isExpand() {
		return expand;
	}

	public void setExpand(boolean expand) {
		this.expand = expand;
	}

}
