/*
 * Serializable record of one message that has already been pushed, as shown in the push message
 * list: id, title, content and creation time, with plain getters and setters and no checks.
 */
package com.neusoft.gopayyt.function.push;

import java.io.Serializable;
import java.util.Date;

/**
 * 推送消息列表中的一条已推送消息
 */
public class BasePushMsgMongoEntity implements Serializable {

	private static final long serialVersionUID = -5377212917706581374L;

	private String id;
	private String title;
	private String content;
	private Date createDate;

	public String getId() {
		return id;
	}

	public void setId(String id) {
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
	 * Returns the stored Date object itself, so changes made through it alter this record.
	 */
	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}
}
