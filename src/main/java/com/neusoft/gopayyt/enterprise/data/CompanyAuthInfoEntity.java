/*
 * Serializable company authorization record with an ID, company code and name, operator ID and
 * insurance type code. The authorization screen fills it from its form, and a nested subclass
 * there adds the SMS code.
 */
package com.neusoft.gopayyt.enterprise.data;

import java.io.Serializable;

/**
 * 单位授权信息
 */
public class CompanyAuthInfoEntity implements Serializable {

	private static final long serialVersionUID = 3853948312498937828L;

	/**
	 * ID
	 */
	private Long id;

	/**
	 * 单位编号
	 */
	private String companyCode;

	/**
	 * 单位名称
	 */
	private String companyName;

	/**
	 * 经办人ID
	 */
	private String operatorId;

	/**
	 * 险种类型
	 */
	private String siType;

	public CompanyAuthInfoEntity() {
	}

	/**
	 * The ID is a boxed Long, so it is null until set; the screen's fillEntity never sets it.
	 */
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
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

	public String getOperatorId() {
		return operatorId;
	}

	public void setOperatorId(String operatorId) {
		this.operatorId = operatorId;
	}

	public String getSiType() {
		return siType;
	}

	public void setSiType(String siType) {
		this.siType = siType;
	}
}
