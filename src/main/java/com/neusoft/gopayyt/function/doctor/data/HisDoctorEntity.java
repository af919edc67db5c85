/*
 * A doctor's profile: id, hospital id and name, department name, name, title, avatar address,
 * specialties, background, and whether appointments can be booked. It is a serializable bean with
 * a getter and setter for each field.
 */
package com.neusoft.gopayyt.function.doctor.data;

import java.io.Serializable;

/**
 * 医生信息
 */
public class HisDoctorEntity implements Serializable {

	private static final long serialVersionUID = 2196993626646661495L;

	/**
	 * ID
	 */
	private Long id;

	/**
	 * 医院ID
	 */
	private Long hosId;

	/**
	 * 医院名称
	 */
	private String hosName;

	/**
	 * 科室名称
	 */
	private String deptName;

	/**
	 * 姓名
	 */
	private String name;

	/**
	 * 职称
	 */
	private String title;

	/**
	 * 头像地址
	 */
	private String imgUrl;

	/**
	 * 擅长
	 */
	private String skills;

	/**
	 * 经历
	 */
	private String introduction;

	/**
	 * 是否可预约
	 */
	private boolean appoint;

	public HisDoctorEntity() {
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * hosId is a boxed Long, so it may be null when the data omits it.
	 */
	public Long getHosId() {
		return hosId;
	}

	public void setHosId(Long hosId) {
		this.hosId = hosId;
	}

	public String getHosName() {
		return hosName;
	}

	public void setHosName(String hosName) {
		this.hosName = hosName;
	}

	public String getDeptName() {
		return deptName;
	}

	public void setDeptName(String deptName) {
		this.deptName = deptName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Returned exactly as stored; there is no check that it is a valid address.
	 */
	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getSkills() {
		return skills;
	}

	public void setSkills(String skills) {
		this.skills = skills;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	/**
	 * appoint is a primitive boolean, so a missing value means the doctor cannot be booked.
	 */
	public boolean isAppoint() {
		return appoint;
	}

	public void setAppoint(boolean appoint) {
		this.appoint = appoint;
	}
}
