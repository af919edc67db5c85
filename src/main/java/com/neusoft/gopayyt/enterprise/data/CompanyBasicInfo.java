/*
 * Serializable snapshot of a company's basic details: code, name, tax number, operator name and
 * contact phone. All five are plain strings with no format checks, filled by setters after the
 * no-argument constructor and null until then.
 */
package com.neusoft.gopayyt.enterprise.data;

import java.io.Serializable;

/**
 * 单位基本信息
 */
public class CompanyBasicInfo implements Serializable {

	private static final long serialVersionUID = 806809437648449518L;

	/**
	 * 单位编号
	 */
	private String companyCode;

	/**
	 * 单位名称
	 */
	private String companyName;

	/**
	 * 税号
	 */
	private String taxNo;

	/**
	 * 经办人
	 */
	private String operatorName;

	/**
	 * 联系电话
	 */
	private String phone;

	public CompanyBasicInfo() {
	}

	public String getCompanyCode() {
		return companyCode;
	}

	public void setCompanyCode(String companyCode) {
		this.companyCode = companyCode;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getTaxNo() {
		return taxNo;
	}

	public void setTaxNo(String taxNo) {
		this.taxNo = taxNo;
	}

	public String getOperatorName() {
		return operatorName;
	}

	public void setOperatorName(String operatorName) {
		this.operatorName = operatorName;
	}

	/**
	 * The phone is kept as text, so leading zeros and separators stay exactly as given.
	 */
	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
