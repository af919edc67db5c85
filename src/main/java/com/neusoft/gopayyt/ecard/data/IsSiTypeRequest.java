/*
 * A serializable request bean holding an id number, a social-security type code and a name. It has
 * only getters and setters and no checks; its own comments say it asks whether the name and id
 * number belong to the same card.
 */
package com.neusoft.gopayyt.ecard.data;

import java.io.Serializable;

/**
 * 功能：判断用药人的姓名和身份证号码，是否在同一张卡上 Request
 */

public class IsSiTypeRequest implements Serializable{
	
	/**
	 * The fixed version id keeps the serialized form of this bean stable across builds.
	 */
	private static final long serialVersionUID = -1309882828046998954L;

	/**
	 * 身份证号
	 */
	private String idNumber;
	
	/**
	 * 社保类型
	 */
	private String siTypeCode;
	
	public String getIdNumber() {
		return idNumber;
	}

	public void setIdNumber(String idNumber) {
		this.idNumber = idNumber;
	}

	public String getSiTypeCode() {
		return siTypeCode;
	}

	public void setSiTypeCode(String siTypeCode) {
		this.siTypeCode = siTypeCode;
	}


	/**
	 * 姓名
	 */
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	
	
}
