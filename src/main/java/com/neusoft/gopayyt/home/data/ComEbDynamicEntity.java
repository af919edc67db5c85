/*
 * Serializable news item for the social security feed: id, title, summary content, cover image
 * link, article link, read count and last modified time, held in plain fields with getters and
 * setters.
 */
package com.neusoft.gopayyt.home.data;

import java.io.Serializable;
import java.util.Date;

/**
 * 社保动态（新闻）：标题、摘要、封面图、正文链接、阅读数和更新时间
 */
public class ComEbDynamicEntity implements Serializable {

	private static final long serialVersionUID = 4611538029487360115L;

	/**
	 * A boxed Long, so it is null when unset.
	 */
	private Long id;
	private String title;
	private String content;
	private String imgUrl;
	private String linkUrl;
	/**
	 * 阅读数
	 */
	private int readNum;
	private Date modifyDate;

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

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	/**
	 * A primitive int, so a missing read count reads as 0.
	 */
	public int getReadNum() {
		return readNum;
	}

	public void setReadNum(int readNum) {
		this.readNum = readNum;
	}

	/**
	 * Returns the stored Date itself, so a caller that changes it changes this item.
	 */
	public Date getModifyDate() {
		return modifyDate;
	}

	public void setModifyDate(Date modifyDate) {
		this.modifyDate = modifyDate;
	}
}
