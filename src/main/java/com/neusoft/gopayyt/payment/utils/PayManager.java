/*
 * Keeps one shared PayAgent in a static field so that a payment result can be routed back to the
 * agent that started the payment. startPay stores the agent and asks it to fetch parameters and
 * pay. callback later calls the handler that matches the integer result, then clears the agent.
 * cancel clears the agent without notifying it. The singleton instance holds no state of its own,
 * and every method that touches the agent is static.
 */
package com.neusoft.gopayyt.payment.utils;

import android.content.Context;

import com.neusoft.gopayyt.function.payment.payment.data.OrderType;

/**
 * 
 * 支付管理器
 *
 * 
 */
public class PayManager {

	private static PayManager instance;

	/**
	 * Set by startPay and cleared by callback or cancel, so a second callback for the same payment
	 * finds null and does nothing.
	 */
	private static PayAgent staticAgent;

	/** 支付结果，成功 */
	public static final int PAY_RESULT_SUCCESS = 0;
	/** 支付结果，待确认 */
	public static final int PAY_RESULT_CONFIRM = 1;
	/** 支付结果，失败 */
	public static final int PAY_RESULT_ERROR = 2;
	/** 支付结果，取消 */
	public static final int PAY_RESULT_CANCEL = 3;

	private PayManager() {
	}

	/**
	 * 获取支付管理器
	 * 
	 * @return
	 */
	public static PayManager getInstance() {
		if (null == instance) {
			synchronized (PayManager.class) {
				if (null == instance) {
					instance = new PayManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 跳转到第三方应用支付
	 * 
	 * @param orderId
	 *            订单ID
	 * @param orderCode
	 *            支付类型
	 * @param agent
	 *            支付代理对象
	 */
	public static void startPay(String orderId, OrderType orderCode,
			PayAgent agent) {
		if (null != agent) {
			// A null agent leaves the stored agent in place, so the earlier agent is reused for
			// this order.
			staticAgent = agent;
		}
		staticAgent.getParamsAndPay(orderId, orderCode);
	}

	public static PayAgent getAgent() {
		return staticAgent;
	}

	/**
	 * 支付结果回调（第三方代理的方法）
	 * 
	 * @param context
	 *            上下文
	 * @param result
	 *            返回结果
	 * @param msg
	 *            消息
	 */
	public static void callback(Context context, int result, String msg) {
		if (null == staticAgent) {
			return;
		}
		// The msg value is passed as the orderId argument. A result other than 0 to 3 matches no
		// case and notifies no one, but the agent is still cleared below.
		switch (result) {
		case PAY_RESULT_SUCCESS:
			staticAgent.onPaySuccess(msg);
			break;
		case PAY_RESULT_CONFIRM:
			staticAgent.onPayToConfirm(msg);
			break;
		case PAY_RESULT_ERROR:
			staticAgent.onPayError(msg);
			break;
		case PAY_RESULT_CANCEL:
			staticAgent.onPayCancel(msg);
			break;
		}
		staticAgent = null;
	}

	/**
	 * 取消支付（第三方代理的方法）
	 */
	public static void cancel() {
		staticAgent = null;
	}

}
