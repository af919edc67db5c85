/*
 * One appointment registration record as received from the server. It holds the source id, doctor
 * and department ids and names, date, time-of-day code, fee, slot number and name, and visit and
 * take-number addresses, all as strings. It is Serializable so it can travel inside
 * NanNingHosRegDto as an Intent extra. The list adapter shows its department, doctor, date,
 * time-of-day label and slot name. The detail screen shows its department and doctor.
 */
package com.neusoft.gopayyt.getoffer.data;

import java.io.Serializable;

/**
 * 预约记录信息
 * @Title: com.neusoft.gopayyt.getoffer.data.NanNingHosReg.java 
 */
public class NanNingHosReg implements Serializable {
	
	/**
	 * A fixed value, so serialization does not depend on a computed class version; changing it
	 * makes forms serialized under the old value unreadable.
	 */
	private static final long serialVersionUID = -5553559105885936137L;
	
	/**
	 * 预约号ID
	 */
	private String sourceMark;
	/**
	 * 医生ID
	 */
	private String organdoctorId;
	/**
	 * 医生名称
	 */
	private String organdoctorName;
	/**
	 * 科室ID
	 */
	private String departmentorganId;
	/**
	 * 科室名称
	 */
	private String departmentName;
	/**
	 * 可预约日期
	 */
	private String sourceDate;
	/**
	 * 日期类型（1，上午；2，下午；3，晚上）
	 */
	private String sourceTimeType;
	/**
	 * 看诊费用
	 */
	private String consultationFee;
	/**
	 * 时間段
	 */
	private String timestypeNo;
	/**
	 * 就诊时段名称
	 */
	private String timestypeNoName;
	/**
	 * 就诊地址
	 */
	private String visitAddress;
	/**
	 * 取号地址
	 */
	private String takeAddress;
	
	public String getSourceMark() {
		return sourceMark;
	}
	public void setSourceMark(String sourceMark) {
		this.sourceMark = sourceMark;
	}
	public String getOrgandoctorId() {
		return organdoctorId;
	}
	public void setOrgandoctorId(String organdoctorId) {
		this.organdoctorId = organdoctorId;
	}
	public String getOrgandoctorName() {
		return organdoctorName;
	}
	public void setOrgandoctorName(String organdoctorName) {
		this.organdoctorName = organdoctorName;
	}
	public String getDepartmentorganId() {
		return departmentorganId;
	}
	public void setDepartmentorganId(String departmentorganId) {
		this.departmentorganId = departmentorganId;
	}
	public String getDepartmentName() {
		return departmentName;
	}
	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}
	public String getSourceDate() {
		return sourceDate;
	}
	public void setSourceDate(String sourceDate) {
		this.sourceDate = sourceDate;
	}
	/**
	 * Holds a code rather than text; GetOfferListAdapter.getNoonStr turns "1", "2" or "3" into a
	 * label and any other value into an empty string.
	 */
	public String getSourceTimeType() {
		return sourceTimeType;
	}
	public void setSourceTimeType(String sourceTimeType) {
		this.sourceTimeType = sourceTimeType;
	}
	public String getConsultationFee() {
		return consultationFee;
	}
	public void setConsultationFee(String consultationFee) {
		this.consultationFee = consultationFee;
	}
	public String getTimestypeNo() {
		return timestypeNo;
	}
	public void setTimestypeNo(String timestypeNo) {
		this.timestypeNo = timestypeNo;
	}
	/**
	 * May be empty, in which case the list adapter clears the row's time field rather than leaving
	 * an earlier row's value.
	 */
	public String getTimestypeNoName() {
		return timestypeNoName;
	}
	public void setTimestypeNoName(String timestypeNoName) {
		this.timestypeNoName = timestypeNoName;
	}
	public String getVisitAddress() {
		return visitAddress;
	}
	public void setVisitAddress(String visitAddress) {
		this.visitAddress = visitAddress;
	}
	public String getTakeAddress() {
		return takeAddress;
	}
	public void setTakeAddress(String takeAddress) {
		this.takeAddress = takeAddress;
	}
}
