/*
 * Holds one entry of a report list as plain string fields, and ReportNetOperate.getList delivers a
 * List of these through its NCallback. Each setter stores its argument unchanged and each getter
 * returns it, with no parsing, trimming or null checks. Dates, age and sex therefore stay in
 * whatever text form the caller or deserializer supplied.
 */
package com.neusoft.gopayyt.report.data;

import java.io.Serializable;

/**
 * 功能：报告单列表信息定义
 */
public class CheckListResponse implements Serializable {
	/**
	 * Fixed serialization version: changing it makes instances serialized with the old value fail
	 * to deserialize.
	 */
	private static final long serialVersionUID = -6511507253347375614L;
	private String appliyDept;
	private String doctName;
	private String sampleDate;
	private String lisDoctName;
	private String lisTime;
	private String approveName;
	private String reportTime;
	private String applyNo;
	private String patientName;
	private String patientAge;
	private String patientSex;
	private String sampleFlag;
	private String sampleNo;
	private String sampleName;
	private String lisState;
	private String licName;
	/**
	 * Unlike the other fields, this name starts with a capital. Code that maps by field name sees
	 * LisNo, while bean introspection through getLisNo/setLisNo sees lisNo, so rename both
	 * together.
	 */
	private String LisNo;
	private String estimatedTime;
	/**
	 * A plain string like every field here, with no checked set of allowed values; it stays null
	 * until setType is called.
	 */
	private String type;

	public String getLicName() {
		return licName;
	}

	public void setLicName(String licName) {
		this.licName = licName;
	}

	public String getLisNo() {
		return LisNo;
	}

	public void setLisNo(String lisNo) {
		// No this prefix is needed, because Java is case-sensitive and the parameter lisNo and the
		// field LisNo are distinct names.
		LisNo = lisNo;
	}

	public String getApplyNo() {
		return applyNo;
	}

	public void setApplyNo(String applyNo) {
		this.applyNo = applyNo;
	}

	public String getPatientName() {
		return patientName;
	}

	public void setPatientName(String patientName) {
		this.patientName = patientName;
	}

	public String getPatientAge() {
		return patientAge;
	}

	public void setPatientAge(String patientAge) {
		this.patientAge = patientAge;
	}

	public String getPatientSex() {
		return patientSex;
	}

	public void setPatientSex(String patientSex) {
		this.patientSex = patientSex;
	}

	public String getAppliyDept() {
		return appliyDept;
	}

	public void setAppliyDept(String appliyDept) {
		this.appliyDept = appliyDept;
	}

	public String getSampleFlag() {
		return sampleFlag;
	}

	public void setSampleFlag(String sampleFlag) {
		this.sampleFlag = sampleFlag;
	}

	public String getDoctName() {
		return doctName;
	}

	public void setDoctName(String doctName) {
		this.doctName = doctName;
	}

	public String getSampleDate() {
		return sampleDate;
	}

	public void setSampleDate(String sampleDate) {
		this.sampleDate = sampleDate;
	}

	public String getLisDoctName() {
		return lisDoctName;
	}

	public void setLisDoctName(String lisDoctName) {
		this.lisDoctName = lisDoctName;
	}

	public String getLisTime() {
		return lisTime;
	}

	public void setLisTime(String lisTime) {
		this.lisTime = lisTime;
	}

	public String getApproveName() {
		return approveName;
	}

	public void setApproveName(String approveName) {
		this.approveName = approveName;
	}

	public String getReportTime() {
		return reportTime;
	}

	public void setReportTime(String reportTime) {
		this.reportTime = reportTime;
	}

	public String getSampleNo() {
		return sampleNo;
	}

	public void setSampleNo(String sampleNo) {
		this.sampleNo = sampleNo;
	}

	public String getSampleName() {
		return sampleName;
	}

	public void setSampleName(String sampleName) {
		this.sampleName = sampleName;
	}

	public String getLisState() {
		return lisState;
	}

	public void setLisState(String lisState) {
		this.lisState = lisState;
	}

	public String getEstimatedTime() {
		return estimatedTime;
	}

	public void setEstimatedTime(String estimatedTime) {
		this.estimatedTime = estimatedTime;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
