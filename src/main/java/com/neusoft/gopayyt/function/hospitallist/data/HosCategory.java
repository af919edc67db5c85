package com.neusoft.gopayyt.function.hospitallist.data;

/**
 * 医院分类
 * 
 * 
 */
public enum HosCategory {
	/**
	 * The constant names are lower case and are matched by exact name wherever they are converted
	 * by name, so renaming one breaks that matching.
	 */
	general,// 综合医院
	special,// 专科医院
	cn_medicine,// 中医院
	integrative_medicine,// 中西医结合医院
	national,// 民族医院
	rehabilitation,// 康复医院
	community_service_center,// 社区卫生服务中心（站）
	policlinic,// 门诊部
	emergency_center,// 急救中心/站
	MCH,// 妇幼保健所/站
	other// 其他
}
