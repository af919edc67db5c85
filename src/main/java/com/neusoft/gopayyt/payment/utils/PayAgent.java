package com.neusoft.gopayyt.payment.utils;

import com.neusoft.gopayyt.function.payment.payment.data.OrderType;

/**
 * 
 * 支付代理
 *
 * 
 */
public abstract class PayAgent {
	/**
	 * 支付成功
	 * 
	 * @param orderId
	 */
	public abstract void onPaySuccess(String orderId);

	/**
	 * 等待支付确认
	 * 
	 * @param orderId
	 */
	public abstract void onPayToConfirm(String orderId);

	/**
	 * 支付错误
	 * 
	 * @param orderId
	 */
	public abstract void onPayError(String orderId);

	/**
	 * 支付取消
	 * 
	 * @param orderId
	 */
	public abstract void onPayCancel(String orderId);

	/**
	 * 获取接口获得支付参数
	 * 
	 * @param orderId
	 *            订单号
	 */
	public abstract void getParamsAndPay(String orderId, OrderType type);

}
