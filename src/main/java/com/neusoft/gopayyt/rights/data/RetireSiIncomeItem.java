/*
 * One retiree contribution record held as strings and read by RetireListAdapter, which formats its
 * times and prefixes the amount fields with "¥". It also carries an expand flag that only the UI
 * uses.
 */
package com.neusoft.gopayyt.rights.data;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class RetireSiIncomeItem implements Serializable {
	private static final long serialVersionUID = 1121359798613362902L;

	/**
	 * Null, empty or "至今" all mean an open period to the adapter.
	 */
	private String endTime;

	private String remitAmount;//缴费金额

	private String remitCardinal;

	private String orgCode;

	private String extraAmount;

	/**
	 * Expected as yyyyMM with an optional "补" prefix; it must be non-null when a row is bound.
	 */
	private String startTime;

	private String orgName;

	private String remitType;//缴费类型

	/**
	 * Shown as stored, without the "¥" prefix the adapter puts on amounts.
	 */
	private String remitRatio;//缴费比例
	/**
	 * Shown with a "¥" prefix like the other amounts.
	 */
	private String remitQuota;//定额缴费的定额
	/**
	 * Skipped by Jackson, so parsed JSON never sets it; only resetFlags and row clicks change it.
	 */
	@JsonIgnore
	private boolean expand = false;

	public String getRemitType() {
		return remitType;
	}

	public void setRemitType(String remitType) {
		this.remitType = remitType;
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

	public String getRemitRatio() {
		return remitRatio;
	}

	public void setRemitRatio(String remitRatio) {
		this.remitRatio = remitRatio;
	}

	public String getRemitAmount() {
		return remitAmount;
	}

	public void setRemitAmount(String remitAmount) {
		this.remitAmount = remitAmount;
	}

	public String getRemitQuota() {
		return remitQuota;
	}

	public void setRemitQuota(String remitQuota) {
		this.remitQuota = remitQuota;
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
