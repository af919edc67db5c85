/*
 * Search criteria for the drug list: city, keyword, category id, an optional list of stores, an
 * insurance-only flag and coordinates. The no-argument constructor leaves every field unset, while
 * the Context constructor fills in the currently selected city.
 */
package com.neusoft.gopayyt.function.druglist.data;

import android.content.Context;
import com.neusoft.gopayyt.city.utils.CityUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 药品列表的检索条件
 */
public class ProductFilterExtend implements Serializable {

	private static final long serialVersionUID = 1348514097764515095L;

	/**
	 * 城市ID
	 */
	private String cityid;

	/**
	 * 关键字
	 */
	private String keyword;

	/**
	 * 分类ID
	 */
	private Long typeid;

	/**
	 * 限定的药店
	 */
	private List<String> stores;

	/**
	 * 只看医保药品
	 */
	private boolean insurance;

	/**
	 * 纬度
	 */
	private String lat;

	/**
	 * 经度
	 */
	private String lng;

	public ProductFilterExtend() {
	}

	public String getCityid() {
		return cityid;
	}

	public void setCityid(String cityid) {
		this.cityid = cityid;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	/**
	 * typeid is a boxed Long, so it can be left null, unlike the primitive insurance flag, which
	 * defaults to false.
	 */
	public Long getTypeid() {
		return typeid;
	}

	public void setTypeid(Long typeid) {
		this.typeid = typeid;
	}

	/**
	 * Returns the stored list itself, not a copy; it is null unless set.
	 */
	public List<String> getStores() {
		return stores;
	}

	public void setStores(List<String> stores) {
		this.stores = stores;
	}

	public boolean isInsurance() {
		return insurance;
	}

	public void setInsurance(boolean insurance) {
		this.insurance = insurance;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	/**
	 * 以当前所选城市为检索城市
	 */
	public ProductFilterExtend(Context context) {
		// The city id is read once, when the object is constructed, so a later change of city does
		// not affect this object.
		this.cityid = CityUtils.getCityId(context);
	}
}
