/*
 * Full detail of one message: ID, title, content and creation time. The getters and setters are
 * plain and check nothing.
 */
package com.neusoft.gopayyt.message.data;

import java.io.Serializable;
import java.util.Date;

/**
 * 消息详情：标题、内容和发送时间
 */
public class ComMessageEntity implements Serializable {

	private static final long serialVersionUID = 3826170244913505811L;

	/**
	 * The ID is a boxed Long and stays null until set.
	 */
	private Long id;
	private String title;
	private String content;
	private Date createDate;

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Returns the stored Date itself, so changing it also changes this entity.
	 */
	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
}
