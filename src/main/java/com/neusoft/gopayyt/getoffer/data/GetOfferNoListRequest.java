/*
 * Serializable holder for the identifiers sent when requesting a person's take-number records: ID
 * card number, hospital id, social security card number and an extension field. Each is a string
 * with a plain getter and setter, and no logic is applied.
 */
package com.neusoft.gopayyt.getoffer.data;

import java.io.Serializable;

/**
 * 获取申领记录请求信息
 * @Title: com.neusoft.gopayyt.getoffer.data.GetOfferNoListRequest.java 
 */
public class GetOfferNoListRequest implements Serializable {
	
	private static final long serialVersionUID = 4548692486848680185L;

	/**
	 * 身份证号
	 */
	private String idNo;
	/**
	 * 医院ID
	 */
	private String hosId;
	/**
	 * 社保卡号
	 */
	private String personNo;
	/**
	 * 扩展字段
	 */
	private String ext;
	
	public String getIdNo() {
		return idNo;
	}
	public void setIdNo(String idNo) {
		this.idNo = idNo;
	}
	public String getHosId() {
		return hosId;
	}
	public void setHosId(String hosId) {
		this.hosId = hosId;
	}
	public String getPersonNo() {
		return personNo;
	}
	public void setPersonNo(String personNo) {
		this.personNo = personNo;
	}
	public String getExt() {
		return ext;
	}
	public void setExt(String ext) {
		this.ext = ext;
	}
}
