/*
 * Request sent to obtain a face recognition token. It names the API type, the ID document type and
 * number, the person's name, a business type code and a client system code; all six are free text,
 * and this class checks none of them.
 */
package com.neusoft.gopayyt.insurance.data;

import java.io.Serializable;

/**
 * 申请人脸识别 token 的请求
 */
public class PhotoCompareRequest implements Serializable {

	private static final long serialVersionUID = 2373867192633807480L;

	/**
	 * 接口类型，如 live
	 */
	private String apiType;
	/**
	 * 证件类型
	 */
	private String idType;
	/**
	 * 证件号码
	 */
	private String idNumber;
	/**
	 * 姓名
	 */
	private String name;
	/**
	 * 业务类型编码
	 */
	private String businessType;
	/**
	 * 接入系统编码
	 */
	private String clientType;

	/**
	 * The API type is passed through as text; the caller picks the value.
	 */
	public String getApiType() {
		return apiType;
	}

	public void setApiType(String apiType) {
		this.apiType = apiType;
	}

	public String getIdType() {
		return idType;
	}

	public void setIdType(String idType) {
		this.idType = idType;
	}

	public String getIdNumber() {
		return idNumber;
	}

	public void setIdNumber(String idNumber) {
		this.idNumber = idNumber;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The business and client codes are opaque here; nothing restricts their values, so they go
	 * out exactly as set.
	 */
	public String getBusinessType() {
		return businessType;
	}

	public void setBusinessType(String businessType) {
		this.businessType = businessType;
	}

	public String getClientType() {
		return clientType;
	}

	public void setClientType(String clientType) {
		this.clientType = clientType;
	}
}
