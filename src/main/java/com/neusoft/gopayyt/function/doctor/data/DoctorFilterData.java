/*
 * Holds the three doctor search filters as a serializable bean: the visit date as a string, the
 * hospital grade and the doctor title. Each field has a plain getter and setter, and any filter
 * left unset stays null.
 */
package com.neusoft.gopayyt.function.doctor.data;

import com.neusoft.gopayyt.function.hospitallist.data.HosGradeAppType;

import java.io.Serializable;

/**
 * 
 * 医生筛选条件的加入
 * 
 * 
 */
public class DoctorFilterData  implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized filters readable while the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = -3005459199238352733L;
	// 出诊日期
	private String seeDate;
	// 医院等级
	private HosGradeAppType hosGrade;
	// 医生职称
	private HisDoctorTitle doctorTitle;

	public String getSeeDate() {
		return seeDate;
	}

	public void setSeeDate(String seeDate) {
		this.seeDate = seeDate;
	}

	public HosGradeAppType getHosGrade() {
		return hosGrade;
	}

	public void setHosGrade(HosGradeAppType hosGrade) {
		this.hosGrade = hosGrade;
	}

	public HisDoctorTitle getDoctorTitle() {
		return doctorTitle;
	}

	public void setDoctorTitle(HisDoctorTitle doctorTitle) {
		this.doctorTitle = doctorTitle;
	}

}
