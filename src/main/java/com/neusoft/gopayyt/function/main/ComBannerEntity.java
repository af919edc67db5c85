/*
 * One home page carousel item, holding its title, image address and detail value. It is a
 * serializable bean with a getter and setter for each field.
 */
package com.neusoft.gopayyt.function.main;

import java.io.Serializable;

/**
 * 首页轮播图：图片地址、标题和点击后的详情。detailUrl 不超过 4 个字符时是功能编号，否则是网页地址
 */
public class ComBannerEntity implements Serializable {

	private static final long serialVersionUID = -7843026935102416729L;

	private String title;
	private String imageUrl;
	private String detailUrl;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * Returned as stored; no length check is made in this class.
	 */
	public String getDetailUrl() {
		return detailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}
}
