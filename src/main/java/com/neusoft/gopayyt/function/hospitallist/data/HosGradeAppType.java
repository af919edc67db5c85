package com.neusoft.gopayyt.function.hospitallist.data;

/**
 * app定义的医院等级枚举，
 * 
 * 
 */
public enum HosGradeAppType {

	/**
	 * Ordinals follow this declared order, which runs from the highest grade to the lowest.
	 */
	threeAGrade,// 三甲
	threeGrade,// 三级
	twoGrade,// 二级
	oneGrade,// 一级
	othersGrade,// 其他
}
