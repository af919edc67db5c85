/*
 * Serializable pair of an order type and an order number for a scanned code. It has no logic, and
 * either field stays null until set, so a caller needs both before routing to payment.
 */
package com.neusoft.gopayyt.orderscan.data;

import com.neusoft.gopayyt.function.payment.payment.data.OrderType;

import java.io.Serializable;

/**
 * 扫码查到的待支付订单：订单类型和订单号
 */
public class QrOrderResult implements Serializable {

	private static final long serialVersionUID = -3860055465915117285L;

	/**
	 * 订单类型
	 */
	private OrderType orderType;
	/**
	 * 订单号
	 */
	private String orderNo;

	public OrderType getOrderType() {
		return orderType;
	}

	public void setOrderType(OrderType orderType) {
		this.orderType = orderType;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
}
