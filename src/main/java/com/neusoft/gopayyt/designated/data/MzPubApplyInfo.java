/*
 * Serializable holder of three strings: a person type, an institution number and an institution
 * name. It has plain getters and setters and no checks, so each field stays null until set.
 */
package com.neusoft.gopayyt.designated.data;

import java.io.Serializable;

/**
 * 民政定点医疗机构的申请信息
 */
public class MzPubApplyInfo implements Serializable {

	/**
	 * A fixed serial version keeps serialized instances readable while the fields are unchanged.
	 */
	private static final long serialVersionUID = 2371885057979508536L;

	/**
	 * 人员类别
	 */
	private String persontype;

	/**
	 * 定点机构编号
	 */
	private String hosnum;

	/**
	 * 定点机构名称
	 */
	private String hosname;

	public MzPubApplyInfo() {
	}

	public String getPersontype() {
		return persontype;
	}

	public void setPersontype(String persontype) {
		this.persontype = persontype;
	}

	public String getHosnum() {
		return hosnum;
	}

	public void setHosnum(String hosnum) {
		this.hosnum = hosnum;
	}

	public String getHosname() {
		return hosname;
	}

	public void setHosname(String hosname) {
		this.hosname = hosname;
	}
}
