/*
 * Serializable bean for one institution record, the element type that
 * DesignatedNetOperate.getOrgList returns in its list; it holds a Long id, four strings (code,
 * name, district, address) and two boolean flags, each read and written through a plain getter and
 * setter with no checks.
 */
package com.neusoft.gopayyt.designated.data;

import java.io.Serializable;

/**
 * 民政服务机构信息
 * 
 */
public class ComMzPubHosEntity implements Serializable {

	/**
	 * Fixed serialization version; changing it makes instances serialized under the old value fail
	 * to deserialize.
	 */
	private static final long serialVersionUID = 4236700576096819184L;

	/**缺省id*/
	private Long id;

	/**医院编码*/
	private String hosNum;

	/**医院名称*/
	private String hosName;

	/**区*/
	private String hosArea;

	/**医院地址*/
	private String hosAddress;

	/**
	 * Primitive flag, so unlike the nullable Long id it reads false until setZgsign is called.
	 */
	private boolean zgsign;

	/**
	 * Same as zgsign: primitive, false until setJmsign is called.
	 */
	private boolean jmsign;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getHosNum() {
		return hosNum;
	}

	public void setHosNum(String hosNum) {
		this.hosNum = hosNum;
	}

	public String getHosName() {
		return hosName;
	}

	public void setHosName(String hosName) {
		this.hosName = hosName;
	}

	public String getHosArea() {
		return hosArea;
	}

	public void setHosArea(String hosArea) {
		this.hosArea = hosArea;
	}

	public String getHosAddress() {
		return hosAddress;
	}

	public void setHosAddress(String hosAddress) {
		this.hosAddress = hosAddress;
	}

	public boolean isZgsign() {
		return zgsign;
	}

	public void setZgsign(boolean zgsign) {
		this.zgsign = zgsign;
	}

	public boolean isJmsign() {
		return jmsign;
	}

	public void setJmsign(boolean jmsign) {
		this.jmsign = jmsign;
	}
}
