/*
 * Serializable holder for the launch-screen advertising image, carrying only the image address
 * read back through getImageUrl.
 */
package com.neusoft.gopayyt.store.promotion.data;

import java.io.Serializable;

/**
 * 启动页广告图
 */
public class ECSplashScreenEntity implements Serializable {

	private static final long serialVersionUID = 2231331122497701235L;

	/**
	 * 图片地址
	 */
	private String imageUrl;

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
