/*
 * Describes one medical insurance type that can be offered for authentication. It holds an id, a
 * code, a name, whether it can be chosen, and the list of items to fill in for it, each item a
 * SiAuthAttributeEntity. Each field has a getter and setter.
 */
package com.neusoft.gopayyt.function.account.data;

import java.io.Serializable;
import java.util.List;

/**
 * 医保类型
 */
public class SITypeEntity implements Serializable {

	private static final long serialVersionUID = 4318521442700605566L;

	/**
	 * ID
	 */
	private Long id;

	/**
	 * 编码
	 */
	private String code;

	/**
	 * 名称
	 */
	private String name;

	/**
	 * 是否可选
	 */
	private boolean enable;

	/**
	 * 认证时需填写的项目
	 */
	private List<SiAuthAttributeEntity> attribute;

	public SITypeEntity() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes made by the caller show up here; it
	 * is null until set.
	 */
	public List<SiAuthAttributeEntity> getAttribute() {
		return attribute;
	}

	public void setAttribute(List<SiAuthAttributeEntity> attribute) {
		this.attribute = attribute;
	}
}
