package com.neusoft.gopayyt.function.doctor.data;

/**
 * 
 * 医生列表分类
 * 
 * 
 */
public enum DoctorOrderType {
	/**
	 * 默认值
	 */
	doctordefalut,

	/**
	 * 按职称排序
	 */
	title,

	/**
	 * 按医院等级排序
	 */
	hosgrade
}
