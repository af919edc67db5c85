/*
 * Holds one hospital's record: id and code, names, grade and category, location, contact and
 * descriptive text, plus flags and payment-method strings for the online services it offers. It is
 * Serializable so the list adapter can put a whole instance into a Bundle when a row is tapped.
 * displayType is marked JsonIgnore, so Jackson neither reads nor writes it; the client sets it to
 * tell the adapter what kind of row the entity becomes. The getters and setters only store and
 * return values, with no validation.
 */
package com.neusoft.gopayyt.function.hospitallist.data;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

/**
 * 医院信息
 */
public class HisHospitalEntity implements Serializable {
	/**
	 * Fixed so compatible class changes still read earlier serialized instances; changing it makes
	 * them fail with InvalidClassException.
	 */
	private static final long serialVersionUID = -3998129596280363518L;

	/**
	 * ID
	 */
	private Long id;

	/**
	 * 医院编码
	 */
	private String code;

	/**
	 * 医院名
	 */
	private String name;

	/**
	 * 医院别名
	 */
	private String aliasName;

	/**
	 * 医院等级全称
	 */
	private String hosGradeFullName;

	/**
	 * 医院等级
	 */
	private String hosGradeShortName;

	/**
	 * 医院分类
	 */
	private String hosCategory;

	private String indexUrl;

	/**
	 * 所在城市
	 */
	private Long cityId;

	/**
	 * 所在区县
	 */
	private Long areaId;

	/**
	 * 街道地址
	 */
	private String address;

	/**
	 * 全地址：城市-区县-街道
	 */
	private String fullAddress;

	/**
	 * 特色科室
	 */
	private String specialDept;

	/**
	 * 简介
	 */
	private String introduction;

	/**
	 * 联系电话
	 */
	private String tel;

	/**
	 * 医院等级
	 */
	private String hosGrade;

	/**
	 * 接口代码
	 */
	private String mgwCode;

	/**
	 * 是否开通挂号接口
	 */
	private boolean regOpened;
	/**
	 * 是否开通余额支付接口
	 */
	private boolean balanceOpened;
	/**
	 * 是否开通yiBao账户接口
	 */
	private boolean seenoOpened;
	private boolean inPrePayOpened;

	private String bizCode;

	/**
	 * 是否开通检验检查查询
	 */
	private boolean reportOpened;
	/**
	 * 是否开通查询接口
	 */
	private boolean queryOpened;
	/**
	 * 挂号类型
	 */
	private int regType;
	/**
	 * 挂号钱包支付方式
	 */
	private String regWalletPaymethod;

	/**
	 * 余额钱包支付方式
	 */
	private String balWalletPaymethod;
	/**
	 * 三方支付方式
	 */
	private String thirdPaymethod;

	private int orders;
	/**
	 * 显示类型，1：显示近期标题，2：显示近期列表，3：显示全部:标题，4：显示全部列表
	 */
	@JsonIgnore
	private int displayType;

	/**
	 * The adapter compares this with its selected id using equals, so it must be non-null for
	 * all-hospitals rows whenever a selection is set.
	 */
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * Used as the row text for recent and all-hospitals rows; header rows show a string resource
	 * instead.
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAliasName() {
		return aliasName;
	}

	public void setAliasName(String aliasName) {
		this.aliasName = aliasName;
	}

	public String getHosGradeFullName() {
		return hosGradeFullName;
	}

	public void setHosGradeFullName(String hosGradeFullName) {
		this.hosGradeFullName = hosGradeFullName;
	}

	public String getHosGradeShortName() {
		return hosGradeShortName;
	}

	public void setHosGradeShortName(String hosGradeShortName) {
		this.hosGradeShortName = hosGradeShortName;
	}

	public String getHosCategory() {
		return hosCategory;
	}

	public void setHosCategory(String hosCategory) {
		this.hosCategory = hosCategory;
	}

	public String getIndexUrl() {
		return indexUrl;
	}

	public void setIndexUrl(String indexUrl) {
		this.indexUrl = indexUrl;
	}

	/**
	 * Boxed Long, so it is null when never set, unlike the int and boolean fields, which default
	 * to 0 and false.
	 */
	public Long getCityId() {
		return cityId;
	}

	public void setCityId(Long cityId) {
		this.cityId = cityId;
	}

	/**
	 * Boxed like cityId, so null when never set.
	 */
	public Long getAreaId() {
		return areaId;
	}

	public void setAreaId(Long areaId) {
		this.areaId = areaId;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getFullAddress() {
		return fullAddress;
	}

	public void setFullAddress(String fullAddress) {
		this.fullAddress = fullAddress;
	}

	public String getSpecialDept() {
		return specialDept;
	}

	public void setSpecialDept(String specialDept) {
		this.specialDept = specialDept;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getHosGrade() {
		return hosGrade;
	}

	public void setHosGrade(String hosGrade) {
		this.hosGrade = hosGrade;
	}

	public String getMgwCode() {
		return mgwCode;
	}

	public void setMgwCode(String mgwCode) {
		this.mgwCode = mgwCode;
	}

	/**
	 * Stores the value as given, with no range check.
	 */
	public void setRegType(int regType) {
		this.regType = regType;
	}

	

	public String getRegWalletPaymethod() {
		return regWalletPaymethod;
	}

	public void setRegWalletPaymethod(String regWalletPaymethod) {
		this.regWalletPaymethod = regWalletPaymethod;
	}

	/**
	 * Jackson maps an is-prefixed boolean getter to the property balanceOpened; the flag stays
	 * false when the input omits it.
	 */
	public boolean isBalanceOpened() {
		return balanceOpened;
	}

	public void setBalanceOpened(boolean balanceOpened) {
		this.balanceOpened = balanceOpened;
	}

	public boolean isSeenoOpened() {
		return seenoOpened;
	}

	public void setSeenoOpened(boolean seenoOpened) {
		this.seenoOpened = seenoOpened;
	}

	/**
	 * Like the other service flags, stays false unless set.
	 */
	public boolean isInPrePayOpened() {
		return inPrePayOpened;
	}

	public void setInPrePayOpened(boolean inPrePayOpened) {
		this.inPrePayOpened = inPrePayOpened;
	}

	public String getBalWalletPaymethod() {
		return balWalletPaymethod;
	}

	public void setBalWalletPaymethod(String balWalletPaymethod) {
		this.balWalletPaymethod = balWalletPaymethod;
	}

	public String getThirdPaymethod() {
		return thirdPaymethod;
	}

	public void setThirdPaymethod(String thirdPaymethod) {
		this.thirdPaymethod = thirdPaymethod;
	}

	public String getBizCode() {
		return bizCode;
	}

	public void setBizCode(String bizCode) {
		this.bizCode = bizCode;
	}

	/**
	 * Defaults to 0 when never set.
	 */
	public int getOrders() {
		return orders;
	}

	public void setOrders(int orders) {
		this.orders = orders;
	}

	/**
	 * Exposed to Jackson as the property regOpened; false unless set.
	 */
	public boolean isRegOpened() {
		return regOpened;
	}

	public void setRegOpened(boolean regOpened) {
		this.regOpened = regOpened;
	}

	public boolean isReportOpened() {
		return reportOpened;
	}

	public void setReportOpened(boolean reportOpened) {
		this.reportOpened = reportOpened;
	}

	public boolean isQueryOpened() {
		return queryOpened;
	}

	public void setQueryOpened(boolean queryOpened) {
		this.queryOpened = queryOpened;
	}

	/**
	 * The field comment lists 1 to 4, but the adapter treats every value other than 1 to 3 as an
	 * all-hospitals row, including the default 0.
	 */
	public int getDisplayType() {
		return displayType;
	}

	/**
	 * Must be set before the entity reaches the adapter, which reads it on every bind; a later
	 * change shows only after the adapter is notified.
	 */
	public void setDisplayType(int displayType) {
		this.displayType = displayType;
	}
}
