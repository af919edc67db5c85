/*
 * A top-level department, holding only an id and a name.
 */
package com.neusoft.gopayyt.function.department.data;

import java.io.Serializable;

/**
 * 一级科室
 */
public class DivisionEntity implements Serializable {

	private static final long serialVersionUID = 696121122612294794L;

	/**
	 * ID
	 */
	private Long id;

	/**
	 * 名称
	 */
	private String name;

	public DivisionEntity() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
