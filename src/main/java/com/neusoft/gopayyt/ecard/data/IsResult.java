/*
 * Serializable wrapper around one boolean result; a new instance reads false until setResult is
 * called, because the field is a primitive.
 */
package com.neusoft.gopayyt.ecard.data;

import java.io.Serializable;

/**
 * 是/否结果
 */
public class IsResult implements Serializable {

	private static final long serialVersionUID = 1444852068380076056L;

	/**
	 * 结果
	 */
	private boolean result;

	public IsResult() {
	}

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}
}
