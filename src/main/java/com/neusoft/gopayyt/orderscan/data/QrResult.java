/*
 * Serializable answer to OrderScanNetOperate.queryCode. It carries the QR code type, the store
 * order the code refers to, that order's OrderType, and a default payment method held as an int
 * code. It is a plain bean with getters and setters, so callers must handle null object fields.
 */
package com.neusoft.gopayyt.orderscan.data;

import com.neusoft.gopayyt.function.payment.payment.data.OrderType;

import java.io.Serializable;

/**
 * 
 * 扫码返回数据
 * 
 */
public class QrResult implements Serializable {

	private static final long serialVersionUID = -5192511752602177930L;
	/**
	 * 二维码类型
	 */
	private QrCodeType qrCodeType;
	/**
	 * 处方信息
	 */
	private MedStoreOrderEntity medStoreOrderEntity;
	/**
	 * 处方类型
	 */
	private OrderType orderType;
	
	/**
	 * 默认支付方式
	 */
	private int defaultPaymentMethod;
	public QrCodeType getQrCodeType() {
		return qrCodeType;
	}
	public void setQrCodeType(QrCodeType qrCodeType) {
		this.qrCodeType = qrCodeType;
	}
	public OrderType getOrderType() {
		return orderType;
	}
	public void setOrderType(OrderType orderType) {
		this.orderType = orderType;
	}
	/**
	 * An int field defaults to 0 when never set.
	 */
	public int getDefaultPaymentMethod() {
		return defaultPaymentMethod;
	}
	public void setDefaultPaymentMethod(int defaultPaymentMethod) {
		this.defaultPaymentMethod = defaultPaymentMethod;
	}
	public MedStoreOrderEntity getMedStoreOrderEntity() {
		return medStoreOrderEntity;
	}
	public void setMedStoreOrderEntity(MedStoreOrderEntity medStoreOrderEntity) {
		this.medStoreOrderEntity = medStoreOrderEntity;
	}

	
}
