/*
 * Serializable notice returned by the notice query: a type code, title, content and an optional
 * detail link, with plain accessors.
 */
package com.neusoft.gopayyt.home.data;

import java.io.Serializable;

/**
 * 公告。type：1 只和版本相关的公告（首页滚动阅毕条），2 每日弹出一次的公告
 */
public class GetComNoticeResponse implements Serializable {

	private static final long serialVersionUID = 5035937795571720318L;

	/**
	 * A primitive int, so a notice without a type reads as 0, which is neither 1 nor 2.
	 */
	private int type;
	private String title;
	private String content;
	/**
	 * 详情页地址，为空时没有详情
	 */
	private String detailUrl;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * The field comment treats empty as having no detail page; null is also possible, since
	 * nothing gives this field a default.
	 */
	public String getDetailUrl() {
		return detailUrl;
	}

	public void setDetailUrl(String detailUrl) {
		this.detailUrl = detailUrl;
	}
}
