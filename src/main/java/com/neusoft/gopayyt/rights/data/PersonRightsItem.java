/*
 * One rights or payment record held as plain strings, covering cost breakdowns, payment and
 * treatment times, maternity allowance and care-leave fields. Values are stored and returned as
 * given, with no parsing or validation, so any formatting falls to the code that displays them.
 * The class is Serializable and also carries an expand flag for the UI that is kept out of JSON.
 */
package com.neusoft.gopayyt.rights.data;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

public class PersonRightsItem implements Serializable {
	/**
	 * A fixed serialVersionUID keeps the version Java serialization checks unchanged when the
	 * class is edited, so field changes must stay compatible by hand.
	 */
	private static final long serialVersionUID = -6175173109849985608L;

	/**
	 * Amount fields such as this one are strings, so sums such as totalCost are never computed or
	 * checked in this class.
	 */
	private String bigPay;// 大额医疗费用支付

	private String laborTime;

	private String extraPay;// 补充医疗费用支付

	private String ownPay;// 自费费用

	private String careDays;

	private String careSalary;// 护理假护理工资

	private String allowanceAmount;// 生育津贴金额

	private String siPay;// 社会统筹支付

	/**
	 * Kept as text in whatever form it arrives; no date parsing happens in this class.
	 */
	private String payTime;// 支付时间

	private String laborTag;

	private String allowanceType;// 生育津贴类别

	private String orgName;// 医院名称

	private String totalCost;// 总额
	
	private String maleOperTime;// 男方就医时间
	
	private String maleLaborTime;
	
	private String operateTime;//就医时间
	private String pubPay;
	
	public String getPubPay() {
		return pubPay;
	}

	public void setPubPay(String pubPay) {
		this.pubPay = pubPay;
	}

	public String getOperateTime() {
		return operateTime;
	}

	public void setOperateTime(String operateTime) {
		this.operateTime = operateTime;
	}

	public String getTotalCost() {
		return totalCost;
	}

	public void setTotalCost(String totalCost) {
		this.totalCost = totalCost;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getBigPay() {
		return bigPay;
	}

	public void setBigPay(String bigPay) {
		this.bigPay = bigPay;
	}

	public String getPayTime() {
		return payTime;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

	public String getSiPay() {
		return siPay;
	}

	public void setSiPay(String siPay) {
		this.siPay = siPay;
	}

	public String getOwnPay() {
		return ownPay;
	}

	public void setOwnPay(String ownPay) {
		this.ownPay = ownPay;
	}

	public String getExtraPay() {
		return extraPay;
	}

	public void setExtraPay(String extraPay) {
		this.extraPay = extraPay;
	}

	public String getLaborTime() {
		return laborTime;
	}

	public void setLaborTime(String laborTime) {
		this.laborTime = laborTime;
	}

	public String getAllowanceType() {
		return allowanceType;
	}

	public void setAllowanceType(String allowanceType) {
		this.allowanceType = allowanceType;
	}

	public String getAllowanceAmount() {
		return allowanceAmount;
	}

	public void setAllowanceAmount(String allowanceAmount) {
		this.allowanceAmount = allowanceAmount;
	}

	public String getCareSalary() {
		return careSalary;
	}

	public void setCareSalary(String careSalary) {
		this.careSalary = careSalary;
	}

	public String getCareDays() {
		return careDays;
	}

	public void setCareDays(String careDays) {
		this.careDays = careDays;
	}
	/**
	 * Although declared among the accessors, this flag is still excluded from JSON by JsonIgnore,
	 * and it starts false on each new instance.
	 */
	@JsonIgnore
	private boolean expand = false;

	public boolean isExpand() {
		return expand;
	}

	public void setExpand(boolean expand) {
		this.expand = expand;
	}

	public String getMaleOperTime() {
		return maleOperTime;
	}

	public void setMaleOperTime(String maleOperTime) {
		this.maleOperTime = maleOperTime;
	}
	
	public String getMaleLaborTime() {
		return maleLaborTime;
	}

	public void setMaleLaborTime(String maleLaborTime) {
		this.maleLaborTime = maleLaborTime;
	}

	public String getLaborTag() {
		return laborTag;
	}

	public void setLaborTag(String laborTag) {
		this.laborTag = laborTag;
	}

}
