/*
 * Collects the outcome of an order payment as a serializable bean: how it was paid (pay kind,
 * settlement way, POS and bank card data), the si-prefixed settlement amounts and balances, the
 * person's identity fields, order and serial numbers, and shop and status details. Each getter and
 * setter only reads or writes its own field, with no validation or derived values, so any
 * consistency between the amounts is left to the code that fills the object.
 */
package com.neusoft.gopayyt.function.payment.payment.data;

import java.io.Serializable;

public class OrderPayment implements Serializable {
	/**
	 * Fixed identifier for Java serialization; changing it makes previously serialized instances
	 * unreadable, while adding a field leaves them readable with that field null.
	 */
	private static final long serialVersionUID = 5204895197999472340L;
	/**
	 * payKind is a String, not a number, so its codes compare with equals("1"), and a null payKind
	 * must be checked before calling equals on it.
	 */
	private String payKind; // 支付来源类型 1就诊卡 2二维码
	private String ownPayWay; // 结算方式代码
	private String posSeqNo; // 医院POS流水号
	private String bankCardCode; // 银行卡号 银行卡为空 其他余额支付有卡号
	private String siOrgCode; // 社保结算返回的医院编码
	private String siPayTime; // 医保支付时间
	private String siPersonName; // 医保
	/**
	 * Amounts and balances are boxed Float, so an unset one is null rather than 0; assigning it to
	 * a primitive float or doing arithmetic on it unboxes and throws NullPointerException. Float
	 * also keeps only about seven significant digits, e.g. 0.1f is stored as 0.100000001490116.
	 */
	private Float ownPayAmt; // 个人支付
	private Float totalAmt; // 总金额
	private Float siPayAmt; // 医保支付
	private Float pubPayAmt; // 公共补贴
	private String siPersonCode; // 人员编码
	private String siCardCode; // 就诊卡号
	/**
	 * Kept separate from siCardCode; the two card numbers have independent accessors and neither
	 * is filled from the other.
	 */
	private String siMedicalCard;  //医保卡号
	
	private String siPersonID; // 身份证号码
	private String siPersonSex; // 就诊人性别
	private String siPersonBirth; // 就诊人生日

	/**
	 * siType, clientName, bisCode, medicareReturn and orderStatus are free Strings; no set of
	 * allowed values is enforced in this class.
	 */
	private String siType;
	private Float prePayBalance;// 支付前账户余额
	private Float postPayBalance; // 支付后账户余额

	/**
	 * orderNo and preOrderNo are independent fields; setting one never fills or clears the other.
	 */
	private String orderNo;// 查询支付结果的订单号
	private String preOrderNo;// 预付款订单号
	private String clientName;

	/**
	 * senderSerialNo and receiverSerialNo are stored as given; nothing here checks their format or
	 * pairs them.
	 */
	private String senderSerialNo;// 交易流水号
	private String receiverSerialNo;// 验证码

	private String shopName; // 门店名称
	private String bisCode;
	private String phone;
	private String medicareReturn;

	private String orderStatus;



	public String getSiOrgCode() {
		return siOrgCode;
	}

	public void setSiOrgCode(String siOrgCode) {
		this.siOrgCode = siOrgCode;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getSiPersonCode() {
		return siPersonCode;
	}

	public void setSiPersonCode(String siPersonCode) {
		this.siPersonCode = siPersonCode;
	}

	public String getClientName() {
		return clientName;
	}

	public void setClientName(String clientName) {
		this.clientName = clientName;
	}

	public Float getTotalAmt() {
		return totalAmt;
	}

	public void setTotalAmt(Float totalAmt) {
		this.totalAmt = totalAmt;
	}

	public Float getSiPayAmt() {
		return siPayAmt;
	}

	public void setSiPayAmt(Float siPayAmt) {
		this.siPayAmt = siPayAmt;
	}

	public Float getOwnPayAmt() {
		return ownPayAmt;
	}

	public void setOwnPayAmt(Float ownPayAmt) {
		this.ownPayAmt = ownPayAmt;
	}

	public Float getPubPayAmt() {
		return pubPayAmt;
	}

	public void setPubPayAmt(Float pubPayAmt) {
		this.pubPayAmt = pubPayAmt;
	}

	public String getSiPayTime() {
		return siPayTime;
	}

	public void setSiPayTime(String siPayTime) {
		this.siPayTime = siPayTime;
	}

	public Float getPrePayBalance() {
		return prePayBalance;
	}

	public void setPrePayBalance(Float prePayBalance) {
		this.prePayBalance = prePayBalance;
	}

	public Float getPostPayBalance() {
		return postPayBalance;
	}

	public void setPostPayBalance(Float postPayBalance) {
		this.postPayBalance = postPayBalance;
	}

	public String getPayKind() {
		return payKind;
	}

	public void setPayKind(String payKind) {
		this.payKind = payKind;
	}

	public String getOwnPayWay() {
		return ownPayWay;
	}

	public void setOwnPayWay(String ownPayWay) {
		this.ownPayWay = ownPayWay;
	}

	public String getPosSeqNo() {
		return posSeqNo;
	}

	public void setPosSeqNo(String posSeqNo) {
		this.posSeqNo = posSeqNo;
	}

	public String getBankCardCode() {
		return bankCardCode;
	}

	public void setBankCardCode(String bankCardCode) {
		this.bankCardCode = bankCardCode;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getSiPersonID() {
		return siPersonID;
	}

	public void setSiPersonID(String siPersonID) {
		this.siPersonID = siPersonID;
	}

	public String getSiPersonSex() {
		return siPersonSex;
	}

	public void setSiPersonSex(String siPersonSex) {
		this.siPersonSex = siPersonSex;
	}

	public String getSiPersonBirth() {
		return siPersonBirth;
	}

	public void setSiPersonBirth(String siPersonBirth) {
		this.siPersonBirth = siPersonBirth;
	}

	public String getSiCardCode() {
		return siCardCode;
	}

	public void setSiCardCode(String siCardCode) {
		this.siCardCode = siCardCode;
	}

	public String getSiMedicalCard() {
		return siMedicalCard;
	}

	public void setSiMedicalCard(String siMedicalCard) {
		this.siMedicalCard = siMedicalCard;
	}

	public String getSiType() {
		return siType;
	}

	public void setSiType(String siType) {
		this.siType = siType;
	}

	public String getSiPersonName() {
		return siPersonName;
	}

	public void setSiPersonName(String siPersonName) {
		this.siPersonName = siPersonName;
	}

	public String getPreOrderNo() {
		return preOrderNo;
	}

	public void setPreOrderNo(String preOrderNo) {
		this.preOrderNo = preOrderNo;
	}

	public String getMedicareReturn() {
		return medicareReturn;
	}

	public void setMedicareReturn(String medicareReturn) {
		this.medicareReturn = medicareReturn;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getSenderSerialNo() {
		return senderSerialNo;
	}

	public void setSenderSerialNo(String senderSerialNo) {
		this.senderSerialNo = senderSerialNo;
	}

	public String getReceiverSerialNo() {
		return receiverSerialNo;
	}

	public void setReceiverSerialNo(String receiverSerialNo) {
		this.receiverSerialNo = receiverSerialNo;
	}

	public String getBisCode() {
		return bisCode;
	}

	public void setBisCode(String bisCode) {
		this.bisCode = bisCode;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}
}
