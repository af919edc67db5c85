/*
 * Serializable result of claiming a queue number: the number taken and the medical institution
 * code, with plain accessors and no checks. Both stay null until they are set.
 */
package com.neusoft.gopayyt.getoffer.data;

import java.io.Serializable;

/**
 * 申领结果：取号号码和医疗机构编码，整条作为 Intent 参数传给详情页
 */
public class OfferNoResponse implements Serializable {

	private static final long serialVersionUID = -3170923418835506121L;

	/**
	 * 取号号码
	 */
	private String takeNo;
	/**
	 * 医疗机构编码
	 */
	private String medicalCode;

	public String getTakeNo() {
		return takeNo;
	}

	public void setTakeNo(String takeNo) {
		this.takeNo = takeNo;
	}

	public String getMedicalCode() {
		return medicalCode;
	}

	public void setMedicalCode(String medicalCode) {
		this.medicalCode = medicalCode;
	}
}
