/*
 * A department of a specific hospital: its id, the owning hospital's id in hosId, and its name.
 */
package com.neusoft.gopayyt.function.department.data;

import java.io.Serializable;

/**
 * 医院科室
 */
public class HisDepartmentEntity implements Serializable {

	private static final long serialVersionUID = 1240346413691519883L;

	/**
	 * ID
	 */
	private Long id;

	/**
	 * 医院ID
	 */
	private Long hosId;

	/**
	 * 名称
	 */
	private String name;

	public HisDepartmentEntity() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getHosId() {
		return hosId;
	}

	public void setHosId(Long hosId) {
		this.hosId = hosId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
