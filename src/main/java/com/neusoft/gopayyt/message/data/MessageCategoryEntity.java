/*
 * One message-centre category as listed: its ID and name, a relative icon path, an unread count,
 * and the newest message with its time. The accessors are plain and check nothing.
 */
package com.neusoft.gopayyt.message.data;

import java.io.Serializable;
import java.util.Date;

/**
 * 消息中心的一个分类：名称、图标、未读条数和最新一条消息
 */
public class MessageCategoryEntity implements Serializable {

	private static final long serialVersionUID = 7415540964181371502L;

	private Long categoryId;
	private String categoryName;
	/**
	 * 图标的相对地址，显示时拼在基础地址之后
	 */
	private String imgUrl;
	/**
	 * 未读条数
	 */
	private int unReadNo;
	/**
	 * 最新一条消息的内容
	 */
	private String newMessage;
	/**
	 * 最新一条消息的时间
	 */
	private Date lastMsgDate;

	public Long getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(Long categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	/**
	 * The count is a primitive int, so an absent count reads as 0; nothing here rejects negative
	 * values.
	 */
	public int getUnReadNo() {
		return unReadNo;
	}

	public void setUnReadNo(int unReadNo) {
		this.unReadNo = unReadNo;
	}

	/**
	 * The newest message's text stays null until set, so a display must allow for a category
	 * without it.
	 */
	public String getNewMessage() {
		return newMessage;
	}

	public void setNewMessage(String newMessage) {
		this.newMessage = newMessage;
	}

	/**
	 * Returns the stored Date itself, which stays null until set; changing it alters this object.
	 */
	public Date getLastMsgDate() {
		return lastMsgDate;
	}

	public void setLastMsgDate(Date lastMsgDate) {
		this.lastMsgDate = lastMsgDate;
	}
}
