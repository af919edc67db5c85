/*
 * Serializable holder for one third-party payment method: a numeric id and a display name. Both
 * are plain nullable fields with no checks, filled through the no-argument constructor and
 * setters.
 */
package com.neusoft.gopayyt.function.payment.payment.data;

import java.io.Serializable;

/**
 * 第三方支付方式
 */
public class PayMethodEntity implements Serializable {

	private static final long serialVersionUID = 3688970651919659021L;

	/**
	 * 支付方式ID：3 支付宝，6 微信 等
	 */
	private Long id;

	/**
	 * 名称
	 */
	private String name;

	public PayMethodEntity() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
