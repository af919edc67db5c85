/*
 * Holds the hospital list's filter choices of category, grade and area, each null when nothing is
 * chosen or all areas are wanted. Getters and setters store values unchecked.
 */
package com.neusoft.gopayyt.function.hospitallist.data;

/**
 * 医院列表界面过滤数据
 * 
 * 
 */
public class HosFilterData {
	// 医院分类，没选择则为null
	private HosCategory hosCategory;
	// 医院等级， 没选择则为null
	private HosGradeAppType hosGrade;
	// 行政区ID，全部则为null
	private Long areaId;

	public HosCategory getHosCategory() {
		return hosCategory;
	}

	public void setHosCategory(HosCategory hosCategory) {
		this.hosCategory = hosCategory;
	}

	public HosGradeAppType getHosGrade() {
		return hosGrade;
	}

	public void setHosGrade(HosGradeAppType hosGrade) {
		this.hosGrade = hosGrade;
	}

	public Long getAreaId() {
		return areaId;
	}

	public void setAreaId(Long areaId) {
		this.areaId = areaId;
	}

}
