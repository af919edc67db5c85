/*
 * Serializable holder pairing a medical insurance type code with its display name, set at
 * construction and changeable through setters.
 */
package com.neusoft.gopayyt.function.account.data;

import java.io.Serializable;

/**
 * 医保信息
 *
 */
public class AuthExtra implements Serializable {

	private static final long serialVersionUID = 5999024377903299911L;

	/**
	 * 医保代码
	 */
	private String siTypeCode;

	/***
	 * 医保名称
	 */
	private String siTypeName;

	/**
	 * No no-argument constructor is declared, so both values must be given when creating one.
	 */
	public AuthExtra(String siTypeCode, String siTypeName) {
		super();
		this.siTypeCode = siTypeCode;
		this.siTypeName = siTypeName;
	}

	public String getSiTypeCode() {
		return siTypeCode;
	}

	public void setSiTypeCode(String siTypeCode) {
		this.siTypeCode = siTypeCode;
	}

	public String getSiTypeName() {
		return siTypeName;
	}

	public void setSiTypeName(String siTypeName) {
		this.siTypeName = siTypeName;
	}
}
