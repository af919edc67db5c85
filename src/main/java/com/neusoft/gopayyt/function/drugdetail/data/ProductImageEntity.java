/*
 * Holds the large image address of one product image.
 */
package com.neusoft.gopayyt.function.drugdetail.data;

import java.io.Serializable;

/**
 * 商品图片
 */
public class ProductImageEntity implements Serializable {

	private static final long serialVersionUID = 1750382314688796155L;

	/**
	 * 大图地址
	 */
	private String large;

	public ProductImageEntity() {
	}

	public String getLarge() {
		return large;
	}

	public void setLarge(String large) {
		this.large = large;
	}
}
