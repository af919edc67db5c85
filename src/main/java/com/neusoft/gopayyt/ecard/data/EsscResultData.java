/*
 * Serializable pair of an action-type code and a sign number, both plain strings that nothing here
 * checks; the no-argument constructor plus setters fill it, and both fields stay null until set.
 */
package com.neusoft.gopayyt.ecard.data;

import java.io.Serializable;

/**
 * 电子社保卡页面的回调结果
 */
public class EsscResultData implements Serializable {

	private static final long serialVersionUID = 4578500652915792359L;

	/**
	 * 动作类型，如 001、002、003、005、006、111
	 */
	private String actionType;

	/**
	 * 签发号
	 */
	private String signNo;

	public EsscResultData() {
	}

	public String getActionType() {
		return actionType;
	}

	public void setActionType(String actionType) {
		this.actionType = actionType;
	}

	public String getSignNo() {
		return signNo;
	}

	public void setSignNo(String signNo) {
		this.signNo = signNo;
	}
}
