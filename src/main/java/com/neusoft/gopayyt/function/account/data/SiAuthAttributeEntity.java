/*
 * Describes one item to fill in when authenticating an insurance type: its type, display name,
 * explanatory note and whether it is required. SITypeEntity holds a list of these.
 */
package com.neusoft.gopayyt.function.account.data;

import java.io.Serializable;

/**
 * 医保认证需填写的项目
 */
public class SiAuthAttributeEntity implements Serializable {

	private static final long serialVersionUID = 1112364805707581309L;

	/**
	 * 项目类型 1～8
	 */
	private Integer type;

	/**
	 * 名称
	 */
	private String name;

	/**
	 * 说明
	 */
	private String annotate;

	/**
	 * 是否必填
	 */
	private boolean required;

	public SiAuthAttributeEntity() {
	}

	/**
	 * type is a boxed Integer, so it may be null when absent; the primitive required flag instead
	 * defaults to false.
	 */
	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAnnotate() {
		return annotate;
	}

	public void setAnnotate(String annotate) {
		this.annotate = annotate;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}
}
