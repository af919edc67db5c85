package com.neusoft.gopayyt.function.doctor.data;

/**
 * 医生分类
 * 
 * 
 */
public enum HisDoctorTitle {
	/**
	 * 主任医生
	 */
	chiefPhysician,
	/**
	 * 副主任医生
	 */
	deputyChiefPhysician,

	/**
	 * 普通医生
	 */
	physician,
	/**
	 * 住院医生
	 */
	residency
}
