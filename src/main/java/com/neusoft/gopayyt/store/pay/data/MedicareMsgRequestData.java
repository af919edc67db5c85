/*
 * Serializable request for a medical-insurance payment at the online pharmacy, pairing the insured
 * person's details with the IDs of the orders to pay. Callers fill both fields through the setters
 * before the request is sent.
 */
package com.neusoft.gopayyt.store.pay.data;

import com.neusoft.gopayyt.insurance.data.PersonInfoEntity;

import java.io.Serializable;

/**
 * 网上药店医保支付请求：参保人信息和要支付的订单
 */
public class MedicareMsgRequestData implements Serializable {

	private static final long serialVersionUID = -1329040976833767934L;

	/**
	 * 参保人信息
	 */
	private PersonInfoEntity personInfoEntity;
	/**
	 * 订单ID
	 */
	private Long[] orderId;

	public PersonInfoEntity getPersonInfoEntity() {
		return personInfoEntity;
	}

	public void setPersonInfoEntity(PersonInfoEntity personInfoEntity) {
		this.personInfoEntity = personInfoEntity;
	}

	public Long[] getOrderId() {
		return orderId;
	}

	/**
	 * Stores the caller's array reference as given, so later changes to that array show through
	 * getOrderId.
	 */
	public void setOrderId(Long[] orderId) {
		this.orderId = orderId;
	}
}
