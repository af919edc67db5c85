package com.neusoft.gopayyt.function.hospitallist.data;

/**
 * 医院排序
 * 
 * 
 */
public enum HosOrderType {

	/**
	 * The names are matched exactly wherever they are converted by name; keep their spelling.
	 */
	hosdefault, // 默认
	register,// 挂号
	report, // 检验检查
	grade,// 等级
	recipe,// 处方缴费
	inPrePay, // 住院预交金
	offerNo, // 无号序
}
