/*
 * Holds one home page advertisement: its title, the image address and the address opened on click.
 */
package com.neusoft.gopayyt.function.ads.data;

import java.io.Serializable;

/**
 * 主页广告
 */
public class HomeAdData implements Serializable {

	private static final long serialVersionUID = 2284108669959812082L;

	/**
	 * 标题
	 */
	private String title;

	/**
	 * 图片地址
	 */
	private String imageUrl;

	/**
	 * 点击后打开的地址
	 */
	private String linkUrl;

	public HomeAdData() {
	}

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
	 * Returned as stored; this class does not check it.
	 */
	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}
}
