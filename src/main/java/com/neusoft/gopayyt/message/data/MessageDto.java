/*
 * Holds the fields a message list shows plus a read flag. Because it is Serializable, the whole
 * entry can travel in an Intent extra to the detail page.
 */
package com.neusoft.gopayyt.message.data;

import java.io.Serializable;
import java.util.Date;

/**
 * 消息列表中的一条消息；整条作为 Intent 参数传给详情页
 */
public class MessageDto implements Serializable {

	private static final long serialVersionUID = -2291735018367154230L;

	private Long id;
	private String title;
	private String content;
	private Date createDate;
	/**
	 * 是否已读
	 */
	private boolean read;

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
	 * Returns the stored Date itself, so a caller that changes it changes this entry too.
	 */
	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	/**
	 * read is a primitive boolean, so an entry whose flag was never set counts as unread.
	 */
	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}
}
