/*
 * Serializable UnionPay payment request that serves two flows with one shape. A new card supplies
 * accountNo, name and idCardNo, while an already bound card supplies bankCardId and the sms code.
 * The set that a flow does not use simply stays null. orderId, orderType, deviceId and ip are
 * shared by both flows.
 */
package com.neusoft.gopayyt.payment.unionpay.data;

import com.neusoft.gopayyt.function.payment.payment.data.OrderType;

import java.io.Serializable;

/**
 * 银联支付请求：新卡绑卡并支付时带卡号、姓名和身份证号，已绑卡支付时带卡ID和短信验证码
 */
public class BankCardData implements Serializable {

	private static final long serialVersionUID = -2804413829649280025L;

	/**
	 * 订单号
	 */
	private String orderId;
	/**
	 * 订单类型
	 */
	private OrderType orderType;
	/**
	 * 银行卡号（不含空格）
	 */
	private String accountNo;
	/**
	 * 持卡人姓名
	 */
	private String name;
	/**
	 * 持卡人身份证号
	 */
	private String idCardNo;
	/**
	 * 支付完成后的前台跳转地址
	 */
	private String frontUrl;
	/**
	 * 已绑银行卡ID
	 */
	private Long bankCardId;
	/**
	 * 短信验证码
	 */
	private String sms;
	/**
	 * 设备号
	 */
	private String deviceId;
	/**
	 * 客户端 IP
	 */
	private String ip;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public OrderType getOrderType() {
		return orderType;
	}

	public void setOrderType(OrderType orderType) {
		this.orderType = orderType;
	}

	public String getAccountNo() {
		return accountNo;
	}

	/**
	 * Expects digits with spaces removed, e.g. "1234 5678" must be passed as "12345678".
	 */
	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIdCardNo() {
		return idCardNo;
	}

	public void setIdCardNo(String idCardNo) {
		this.idCardNo = idCardNo;
	}

	public String getFrontUrl() {
		return frontUrl;
	}

	public void setFrontUrl(String frontUrl) {
		this.frontUrl = frontUrl;
	}

	public Long getBankCardId() {
		return bankCardId;
	}

	/**
	 * Boxed Long, so it can stay null in the new-card flow, where no bound card exists yet.
	 */
	public void setBankCardId(Long bankCardId) {
		this.bankCardId = bankCardId;
	}

	public String getSms() {
		return sms;
	}

	public void setSms(String sms) {
		this.sms = sms;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}
}
