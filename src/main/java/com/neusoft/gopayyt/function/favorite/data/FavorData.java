/*
 * Data for one favorite (follow) entry: the member, the merchant, the product and the city, all
 * identified by string ids.
 */
package com.neusoft.gopayyt.function.favorite.data;

import java.io.Serializable;

/**
 * 收藏（关注）数据
 */
public class FavorData implements Serializable {

	private static final long serialVersionUID = 56057648529963280L;

	/**
	 * 会员ID
	 */
	private String memberid;

	/**
	 * 商户（药店）ID
	 */
	private String merchantid;

	/**
	 * 商品ID
	 */
	private String productid;

	/**
	 * 城市ID
	 */
	private String regionid;

	public FavorData() {
	}

	public String getMemberid() {
		return memberid;
	}

	public void setMemberid(String memberid) {
		this.memberid = memberid;
	}

	public String getMerchantid() {
		return merchantid;
	}

	public void setMerchantid(String merchantid) {
		this.merchantid = merchantid;
	}

	public String getProductid() {
		return productid;
	}

	public void setProductid(String productid) {
		this.productid = productid;
	}

	public String getRegionid() {
		return regionid;
	}

	public void setRegionid(String regionid) {
		this.regionid = regionid;
	}
}
