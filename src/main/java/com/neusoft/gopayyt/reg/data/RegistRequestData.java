/*
 * Carries one appointment booking as a plain serializable bean: the chosen hospital, schedule and
 * doctor, the time slot, the patient and how the fee is paid. It has no logic, and every field
 * starts as null and is filled only through its setter.
 */
package com.neusoft.gopayyt.reg.data;

import java.io.Serializable;

/**
 * 预约挂号提交内容：所选排班与时段、就诊人及支付方式（1 医保，2 自费）。
 */
public class RegistRequestData implements Serializable {

	/**
	 * Fixed serialization version; changing it makes instances serialized under the old value
	 * unreadable.
	 */
	private static final long serialVersionUID = -3412809563381263761L;

	/** 医院ID */
	private Long hosId;
	/** 排班ID */
	private Long scheduleId;
	/** 医生ID */
	private Long doctId;
	/** 科室名称 */
	private String deptName;
	/** 时段开始 */
	private String beginTime;
	/** 时段结束 */
	private String endTime;
	/** 就诊人ID */
	private String patientId;
	/** 支付方式：1 医保，2 自费 */
	private Long paymentMethod;
	/** 医保类别编码 */
	private String sitypeCode;

	/**
	 * No-arg constructor, so the bean is built field by field through setters; the boxed Long
	 * fields stay null until set.
	 */
	public RegistRequestData() {
	}

	public Long getHosId() {
		return hosId;
	}

	public void setHosId(Long hosId) {
		this.hosId = hosId;
	}

	public Long getScheduleId() {
		return scheduleId;
	}

	public void setScheduleId(Long scheduleId) {
		this.scheduleId = scheduleId;
	}

	public Long getDoctId() {
		return doctId;
	}

	public void setDoctId(Long doctId) {
		this.doctId = doctId;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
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

	public String getPatientId() {
		return patientId;
	}

	public void setPatientId(String patientId) {
		this.patientId = patientId;
	}

	public Long getPaymentMethod() {
		return paymentMethod;
	}

	/**
	 * Takes a boxed Long, so null is accepted here, and nothing in this class checks that the
	 * value is 1 or 2.
	 */
	public void setPaymentMethod(Long paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	public String getSitypeCode() {
		return sitypeCode;
	}

	public void setSitypeCode(String sitypeCode) {
		this.sitypeCode = sitypeCode;
	}
}
