/*
 * Holds the result of a search as three separate paged lists of doctors, departments and
 * hospitals. Each list stays null until its setter is called.
 */
package com.neusoft.gopayyt.function.search.data;

import com.neusoft.gopayyt.function.department.data.BaseDeptEntity;
import com.neusoft.gopayyt.function.doctor.data.HisDoctorEntity;
import com.neusoft.gopayyt.function.hospitallist.data.HisHospitalEntity;
import com.neusoft.gopayyt.function.pagination.PaginationEntity;

import java.io.Serializable;

public class SResultDTO implements Serializable {

	/**
	 * Fixed so serialized results stay compatible across builds with matching fields.
	 */
	private static final long serialVersionUID = -2320031553841935762L;

	/**
	 * 医生列表
	 */
	private PaginationEntity<HisDoctorEntity> docts;

	/**
	 * 科室列表
	 */
	private PaginationEntity<BaseDeptEntity> depts;
	
	/**
	 * 医院列表
	 */
	private PaginationEntity<HisHospitalEntity> hoss;

	public PaginationEntity<HisDoctorEntity> getDocts() {
		return docts;
	}

	public void setDocts(PaginationEntity<HisDoctorEntity> docts) {
		this.docts = docts;
	}

	public PaginationEntity<BaseDeptEntity> getDepts() {
		return depts;
	}

	public void setDepts(PaginationEntity<BaseDeptEntity> depts) {
		this.depts = depts;
	}

	public PaginationEntity<HisHospitalEntity> getHoss() {
		return hoss;
	}

	public void setHoss(PaginationEntity<HisHospitalEntity> hoss) {
		this.hoss = hoss;
	}
}
