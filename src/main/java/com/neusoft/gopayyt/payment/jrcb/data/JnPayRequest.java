/*
 * Serializable request body for creating a bank aggregated payment, carrying the order number, its
 * OrderType and the client IP. It has no logic, and each field is null until the caller sets it.
 */
package com.neusoft.gopayyt.payment.jrcb.data;

import com.neusoft.gopayyt.function.payment.payment.data.OrderType;

import java.io.Serializable;

/**
 * 银行聚合支付下单请求：订单号、订单类型和客户端 IP
 */
public class JnPayRequest implements Serializable {

	private static final long serialVersionUID = -3074383077710073453L;

	/**
	 * 订单号
	 */
	private String orderId;
	/**
	 * 订单类型
	 */
	private OrderType orderType;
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

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}
}
