/*
 * One time interval of a schedule, with its start and end time as strings and the number of
 * appointments left.
 */
package com.neusoft.gopayyt.function.doctor.data;

import java.io.Serializable;

/**
 * 排班的时间段
 */
public class HisTimeIntervalEntity implements Serializable {

	private static final long serialVersionUID = 575109470827197929L;

	/**
	 * 开始时间
	 */
	private String beginTime;

	/**
	 * 结束时间
	 */
	private String endTime;

	/**
	 * 剩余号数
	 */
	private int regLmt;

	public HisTimeIntervalEntity() {
	}

	public String getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	/**
	 * regLmt is a primitive int, so a missing count reads as 0.
	 */
	public int getRegLmt() {
		return regLmt;
	}

	public void setRegLmt(int regLmt) {
		this.regLmt = regLmt;
	}
}
