/*
 * Serializable bean for one medical-type record: id, code, name, an int order and sitype_code. It
 * has plain getters and setters with no validation, so any value, including null for the object
 * fields, is stored as given.
 */
package com.neusoft.gopayyt.reg.data;

import java.io.Serializable;

/**
 * 
 * 医疗类型
 * 
 * 
 */
public class MdicalTypeEntity implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable while the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = -7518901773216113793L;

	/**
	 * This is a boxed Long, so it can be null, unlike order, which defaults to 0.
	 */
	private Long id;
	/**
	 * 医疗类型的编号
	 */
	private String mdicaltype_code;
	/**
	 * 医疗类型的名称
	 */
	private String mdicaltype_name;
	/**
	 * 自费类型别名对应
	 */
	private int order;
	// 自费分类
	private String sitype_code;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getSitype_code() {
		return sitype_code;
	}

	public void setSitype_code(String sitype_code) {
		this.sitype_code = sitype_code;
	}

	public String getMdicaltype_code() {
		return mdicaltype_code;
	}

	public void setMdicaltype_code(String mdicaltype_code) {
		this.mdicaltype_code = mdicaltype_code;
	}

	public String getMdicaltype_name() {
		return mdicaltype_name;
	}

	public void setMdicaltype_name(String mdicaltype_name) {
		this.mdicaltype_name = mdicaltype_name;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

}
