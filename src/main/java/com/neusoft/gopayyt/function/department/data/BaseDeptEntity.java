/*
 * A standard department with only an id and a name, displayed by BaseDepartmentListAdapter.
 */
package com.neusoft.gopayyt.function.department.data;

import java.io.Serializable;

/**
 * 标准科室
 */
public class BaseDeptEntity implements Serializable {

	private static final long serialVersionUID = 3450259523922878132L;

	/**
	 * ID
	 */
	private Long id;

	/**
	 * 名称
	 */
	private String name;

	public BaseDeptEntity() {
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
