/*
 * Serializable payload of a push aimed at the message center: the category it belongs to, plus a
 * title and content, all set and read through plain accessors.
 */
package com.neusoft.gopayyt.function.push;

import java.io.Serializable;

/**
 * 推送到消息中心的消息。收到后只要能解析出来，就打开消息中心分类列表
 */
public class PushMessageCenterData implements Serializable {

	private static final long serialVersionUID = 2602914338420977264L;

	/**
	 * 消息所属分类
	 */
	private Long categoryId;
	private String title;
	private String content;

	/**
	 * A boxed Long, so it is null when the payload carries no category.
	 */
	public Long getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(Long categoryId) {
		this.categoryId = categoryId;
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
}
