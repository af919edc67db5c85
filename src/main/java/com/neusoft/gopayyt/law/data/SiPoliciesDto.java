/*
 * One policy or regulation item with an ID, title and publish date, passed whole between pages as
 * a Serializable extra.
 */
package com.neusoft.gopayyt.law.data;

import java.io.Serializable;
import java.util.Date;

/**
 * 一条政策法规：标题和发布日期，整条作为 Intent 参数传给详情页
 */
public class SiPoliciesDto implements Serializable {

	private static final long serialVersionUID = -891704131889935572L;

	/**
	 * The ID is a boxed Long and stays null until set.
	 */
	private Long id;
	/**
	 * 标题
	 */
	private String title;
	/**
	 * 发布日期
	 */
	private Date publishDate;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Returns the stored Date itself, so a caller that changes it changes this object too.
	 */
	public Date getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(Date publishDate) {
		this.publishDate = publishDate;
	}
}
