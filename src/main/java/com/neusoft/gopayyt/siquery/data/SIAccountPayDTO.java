/*
 * One row of the paged payment list returned by FetchSiResult.getPaycostList. Every field is a
 * String, including dates and amounts, so callers must parse values before comparing or adding
 * them, and any field that is never set stays null. The getters and setters only read and write
 * the matching field, with no checks or conversion.
 */
package com.neusoft.gopayyt.siquery.data;

import java.io.Serializable;

public class SIAccountPayDTO implements Serializable {

	private static final long serialVersionUID = -8463363267453744094L;

	public String getAccountDate() {
		return accountDate;
	}

	public void setAccountDate(String accountDate) {
		this.accountDate = accountDate;
	}

	public String getUnitName() {
		return unitName;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Each field below is plain text. The Chinese notes give each field's meaning; fields without
	 * notes (accountDate, actualSum, xz) are carried through unchanged.
	 */
	private String accountDate;
	private String unitName; // 单位名称
	private String type; // 缴费地点
	/**
	 * baseNum and remitCardinal are separate fields with separate notes, so setting one never
	 * changes the other.
	 */
	private String baseNum; // 缴费工资
	private String incomeTotalAmount; // 汇缴工资
	private String actualSum;
	/**
	 * Per the notes, each payer has an owed amount and an actually paid amount: persionSum against
	 * persionActualSum, and unitSum against unitActualSum. Nothing here checks that the paired
	 * values agree.
	 */
	private String persionSum; // 个人缴纳（元）
	private String persionActualSum; // 个人实缴（元）
	private String unitSum;// 单位缴纳（元）
	private String unitActualSum; // 单位实汇缴（元）
	/**
	 * The large-sum relief amount is split by payer, with the individual share first and the unit
	 * share second.
	 */
	private String incomePerBigAmount; // 大额救助(个人）
	private String incomeOrgBigAmount; // 大额救助(单位)
	private String identityType; // 缴费身份
	private String xz;
	/**
	 * These three person-side amounts are stored separately, and no total of them is computed
	 * here.
	 */
	private String incomeBaseAmount; // 基本医疗（个人）
	private String incomeAddtionAmount; // 补充医疗（个人）
	private String incomeGovAmount; // 公务员医疗（个人）
	private String payDate; // 缴费时间
	private String publicRemit; // 公共缴费档次
	private String remitCardinal;// 缴费基数

	/**
	 * Accessors for the remaining fields follow, each a direct read or write with no validation.
	 */
	public String getRemitCardinal() {
		return remitCardinal;
	}

	public void setRemitCardinal(String remitCardinal) {
		this.remitCardinal = remitCardinal;
	}

	public String getPublicRemit() {
		return publicRemit;
	}

	public void setPublicRemit(String publicRemit) {
		this.publicRemit = publicRemit;
	}

	public String getPayDate() {
		return payDate;
	}

	public void setPayDate(String payDate) {
		this.payDate = payDate;
	}

	public String getIncomeBaseAmount() {
		return incomeBaseAmount;
	}

	public void setIncomeBaseAmount(String incomeBaseAmount) {
		this.incomeBaseAmount = incomeBaseAmount;
	}

	public String getIncomeAddtionAmount() {
		return incomeAddtionAmount;
	}

	public void setIncomeAddtionAmount(String incomeAddtionAmount) {
		this.incomeAddtionAmount = incomeAddtionAmount;
	}

	public String getIncomeGovAmount() {
		return incomeGovAmount;
	}

	public void setIncomeGovAmount(String incomeGovAmount) {
		this.incomeGovAmount = incomeGovAmount;
	}

	public String getXz() {
		return xz;
	}

	public void setXz(String xz) {
		this.xz = xz;
	}

	public String getIdentityType() {
		return identityType;
	}

	public void setIdentityType(String identityType) {
		this.identityType = identityType;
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

	public String getBaseNum() {
		return baseNum;
	}

	public void setBaseNum(String baseNum) {
		this.baseNum = baseNum;
	}

	public String getIncomeTotalAmount() {
		return incomeTotalAmount;
	}

	public void setIncomeTotalAmount(String incomeTotalAmount) {
		this.incomeTotalAmount = incomeTotalAmount;
	}

	public String getActualSum() {
		return actualSum;
	}

	public void setActualSum(String actualSum) {
		this.actualSum = actualSum;
	}

	public String getPersionSum() {
		return persionSum;
	}

	public void setPersionSum(String persionSum) {
		this.persionSum = persionSum;
	}

	public String getPersionActualSum() {
		return persionActualSum;
	}

	public void setPersionActualSum(String persionActualSum) {
		this.persionActualSum = persionActualSum;
	}

	public String getUnitSum() {
		return unitSum;
	}

	public void setUnitSum(String unitSum) {
		this.unitSum = unitSum;
	}

	public String getUnitActualSum() {
		return unitActualSum;
	}

	public void setUnitActualSum(String unitActualSum) {
		this.unitActualSum = unitActualSum;
	}

}
