/*
 * Serializable carrier for one insurance wallet payment request. Through setters, the page fills
 * in the order type and id, the scan-purchase upload order number, the phone, the SMS code, the
 * encrypted password and the electronic social security card check; the whole object is then read
 * back through getters. Nothing is validated or defaulted, so every field stays null until it is
 * set.
 */
package com.neusoft.gopayyt.function.payment.payment.data;

import com.neusoft.gopayyt.ecard.data.ValidRequest;

import java.io.Serializable;

/**
 * 医保支付请求
 */
public class WalletPayReqData implements Serializable {

	private static final long serialVersionUID = 3700153603799879163L;

	/**
	 * 订单类型
	 */
	private OrderType orderType;

	/**
	 * 订单ID
	 */
	private String orderId;

	/**
	 * 上传的订单号（扫码购药）
	 */
	private String mgwUploadOrderNo;

	/**
	 * 手机号
	 */
	private String phone;

	/**
	 * 短信验证码
	 */
	private String smsCode;

	/**
	 * 支付密码（RSA加密）
	 */
	private String password;

	/**
	 * 电子社保卡验证信息
	 */
	private ValidRequest validRequest;

	/**
	 * Leaves every field null, so any field a caller never sets stays null in the request.
	 */
	public WalletPayReqData() {
	}

	public OrderType getOrderType() {
		return orderType;
	}

	public void setOrderType(OrderType orderType) {
		this.orderType = orderType;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getMgwUploadOrderNo() {
		return mgwUploadOrderNo;
	}

	public void setMgwUploadOrderNo(String mgwUploadOrderNo) {
		this.mgwUploadOrderNo = mgwUploadOrderNo;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getSmsCode() {
		return smsCode;
	}

	public void setSmsCode(String smsCode) {
		this.smsCode = smsCode;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public ValidRequest getValidRequest() {
		return validRequest;
	}

	public void setValidRequest(ValidRequest validRequest) {
		this.validRequest = validRequest;
	}
}
