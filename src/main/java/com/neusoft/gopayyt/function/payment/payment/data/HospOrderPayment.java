/*
 * Holds one hospital payment record as a serializable bean: amounts, balances, person and card
 * details, serial numbers, a phone and a linked HisRegisterEntity. Each accessor only stores or
 * returns its own field, with no checks and no derived values.
 */
package com.neusoft.gopayyt.function.payment.payment.data;

import com.neusoft.gopayyt.appoint.data.HisRegisterEntity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class's shape; adding,
 * removing or renaming members changes it, and older serialized instances then fail to
 * deserialize.
 */
public class HospOrderPayment implements Serializable {
	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	private String shopName;
	private String orgCode; // 社保结算返回的医院编码
	private String payTime; // 医保支付时间
	private String personName; // 医保
	/**
	 * Amounts and balances are primitive float: unset ones read as 0.0, indistinguishable from a
	 * real zero, and values keep only about seven significant digits, so 123456.78 is stored as
	 * 123456.78125.
	 */
	private float ownAmt; // 个人支付
	private float totalAmt; // 总金额
	private float siPayAmt; // 医保支付
	private float pubPayAmt; // 公共补贴
	private String personCode; // 人员编码
	private String siCardCode; // 社保卡号
	private String siType;
	private float prePayBalance;// 支付前账户余额
	private float postPayBalance; // 支付后账户余额

	private String hisSn;// hosCost 用于查询支付结果
	private String siSn;// siCost社保结算流水号 用于查询支付结果
	private String phone;

	public String getOrgCode() {
		return orgCode;
	}

	public void setOrgCode(String orgCode) {
		this.orgCode = orgCode;
	}

	public String getPayTime() {
		return payTime;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

	public String getPersonName() {
		return personName;
	}

	public void setPersonName(String personName) {
		this.personName = personName;
	}

	public float getOwnAmt() {
		return ownAmt;

	}

	public void setOwnAmt(float ownAmt) {
		this.ownAmt = ownAmt;
	}

	public float getTotalAmt() {
		return totalAmt;
	}

	public void setTotalAmt(float totalAmt) {
		this.totalAmt = totalAmt;
	}

	public float getSiPayAmt() {
		return siPayAmt;
	}

	public void setSiPayAmt(float siPayAmt) {
		this.siPayAmt = siPayAmt;
	}

	public float getPubPayAmt() {
		return pubPayAmt;
	}

	public void setPubPayAmt(float pubPayAmt) {
		this.pubPayAmt = pubPayAmt;
	}

	public String getPersonCode() {
		return personCode;
	}

	public void setPersonCode(String personCode) {
		this.personCode = personCode;
	}

	public String getSiCardCode() {
		return siCardCode;
	}

	public void setSiCardCode(String siCardCode) {
		this.siCardCode = siCardCode;
	}

	public String getSiType() {
		return siType;
	}

	public void setSiType(String siType) {
		this.siType = siType;
	}

	public float getPrePayBalance() {
		return prePayBalance;
	}

	public void setPrePayBalance(float prePayBalance) {
		this.prePayBalance = prePayBalance;
	}

	public float getPostPayBalance() {
		return postPayBalance;
	}

	public void setPostPayBalance(float postPayBalance) {
		this.postPayBalance = postPayBalance;
	}

	public String getHisSn() {
		return hisSn;
	}

	public void setHisSn(String hisSn) {
		this.hisSn = hisSn;
	}

	public String getSiSn() {
		return siSn;
	}

	public void setSiSn(String siSn) {
		this.siSn = siSn;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * Kept by reference; the getter returns the same object the setter received, so changes made
	 * to it through either side are shared.
	 */
	private HisRegisterEntity hisRegister;

	public HisRegisterEntity getHisRegister() {
		return hisRegister;
	}

	public void setHisRegister(HisRegisterEntity hisRegister) {
		this.hisRegister = hisRegister;
	}

}
