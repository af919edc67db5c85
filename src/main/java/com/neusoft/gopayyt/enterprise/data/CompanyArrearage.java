/*
 * Serializable result of an arrears query holding a result text, a query time and a reminder, all
 * kept as strings with no parsing or formatting here; each field is null until set.
 */
package com.neusoft.gopayyt.enterprise.data;

import java.io.Serializable;

/**
 * 单位欠费查询结果
 */
public class CompanyArrearage implements Serializable {

	private static final long serialVersionUID = 3754416394538019790L;

	/**
	 * 查询结果
	 */
	private String result;

	/**
	 * 查询时间
	 */
	private String opTime;

	/**
	 * 提示信息
	 */
	private String remind;

	public CompanyArrearage() {
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getOpTime() {
		return opTime;
	}

	public void setOpTime(String opTime) {
		this.opTime = opTime;
	}

	public String getRemind() {
		return remind;
	}

	public void setRemind(String remind) {
		this.remind = remind;
	}
}
