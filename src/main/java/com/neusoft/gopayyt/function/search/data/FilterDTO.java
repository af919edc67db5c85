/*
 * Carries the search and filter choices for a search, including keyword, city, hospital grade and
 * category, doctor title, area, search scope and sort order. It is Serializable, so it can be
 * passed whole between components. Only the scope and order start with values, ALL and Default;
 * every other field stays null until its setter is called.
 */
package com.neusoft.gopayyt.function.search.data;

import com.neusoft.gopayyt.function.doctor.data.HisDoctorTitle;
import com.neusoft.gopayyt.function.hospitallist.data.HosCategory;
import com.neusoft.gopayyt.function.hospitallist.data.HosGradeAppType;

import java.io.Serializable;

/**   
* @Description: 筛选DTO
*/
public class FilterDTO implements Serializable{

	/**
	 * Fixed so serialized instances stay readable as long as the fields keep compatible types.
	 */
	private static final long serialVersionUID = 8602723620768478531L;

	/**
	 * 搜索关键字
	 */
	private String keyword;
	
	/**
	 * 城市
	 */
	private String city;

	/**
	 * 医院等级
	 */
	private HosGradeAppType hosGrade;

	/**
	 * 医院类型
	 */
	private HosCategory hosCategory;

	/**
	 * 职称
	 */
	private HisDoctorTitle doctTitle;

	/**
	 * 区域地址
	 */
	private String areaId;

	/**
	 * 搜索类型
	 */
	private SearchType searchType = SearchType.ALL;

	/**
	 * Sort order; starts as Default, so a filter that never calls setOrderType still has one.
	 */
	private OrderType orderType = OrderType.Default;

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	

	/**
	 * @return the city
	 */
	public String getCity() {
		return city;
	}

	/**
	 * @param city the city to set
	 */
	public void setCity(String city) {
		this.city = city;
	}

	public HosGradeAppType getHosGrade() {
		return hosGrade;
	}

	public void setHosGrade(HosGradeAppType hosGrade) {
		this.hosGrade = hosGrade;
	}

	public HosCategory getHosCategory() {
		return hosCategory;
	}

	public void setHosCategory(HosCategory hosCategory) {
		this.hosCategory = hosCategory;
	}

	public HisDoctorTitle getDoctTitle() {
		return doctTitle;
	}

	public void setDoctTitle(HisDoctorTitle doctTitle) {
		this.doctTitle = doctTitle;
	}

	public String getAreaId() {
		return areaId;
	}

	public void setAreaId(String areaId) {
		this.areaId = areaId;
	}

	public SearchType getSearchType() {
		return searchType;
	}

	public void setSearchType(SearchType searchType) {
		this.searchType = searchType;
	}

	public OrderType getOrderType() {
		return orderType;
	}

	public void setOrderType(OrderType orderType) {
		this.orderType = orderType;
	}

	/**
	 * Search scopes; ALL is the initial value of searchType.
	 */
	public enum SearchType{
		ALL,DOCT,DEPT,HOS
	}
	
	/**
	 * Sort choices; the constant names are mixed-case, so code that compares by name must match
	 * them exactly.
	 */
	public enum OrderType{
		Default,grade,title
	}
}
