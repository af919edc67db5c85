/*
 * Request body for a deposit top-up, built from the selected inpatient record, the hospital ID,
 * the insured person's ID and the amount entered. The amount stays a String here, while the order
 * returned for it holds the amount as a BigDecimal.
 */
package com.neusoft.gopayyt.inhospital.data;

import java.io.Serializable;

/**
 * 住院预交金充值请求：住院人信息、医院、参保人和充值金额
 */
public class InPrePayAddDto implements Serializable {

	private static final long serialVersionUID = 2505869402463226990L;

	/**
	 * 住院人信息
	 */
	private QueryInPatientResponse patientInfo;
	/**
	 * 医院ID
	 */
	private Long hosId;
	/**
	 * 参保人ID
	 */
	private String personId;
	/**
	 * 充值金额，按输入的文本发送
	 */
	private String addMoney;

	public QueryInPatientResponse getPatientInfo() {
		return patientInfo;
	}

	public void setPatientInfo(QueryInPatientResponse patientInfo) {
		this.patientInfo = patientInfo;
	}

	/**
	 * The hospital ID is a boxed Long here and may be null, while the fee detail query carries its
	 * hospital ID as a String.
	 */
	public Long getHosId() {
		return hosId;
	}

	public void setHosId(Long hosId) {
		this.hosId = hosId;
	}

	public String getPersonId() {
		return personId;
	}

	public void setPersonId(String personId) {
		this.personId = personId;
	}

	/**
	 * The amount is sent exactly as typed; no format, sign or precision is checked in this class.
	 */
	public String getAddMoney() {
		return addMoney;
	}

	public void setAddMoney(String addMoney) {
		this.addMoney = addMoney;
	}
}
