/*
 * One message within a category, with its type, title, content, image, link target, JSON page
 * parameters, a clickable flag and send time. The class only stores these values; it neither
 * parses params nor interprets linkUrl.
 */
package com.neusoft.gopayyt.message.data;

import java.io.Serializable;
import java.util.Date;

/**
 * 分类下的一条消息。type：0 文本消息，1 图文消息，2 提醒信息。
 * linkUrl 是网址时打开网页，否则是 App 页面的编号，页面参数以 JSON 放在 params 中。
 */
public class MessageCategoryDto implements Serializable {

	private static final long serialVersionUID = -6402716735432093377L;

	private Long id;
	/**
	 * type is a boxed Integer, so it can be null, and unboxing it in a switch or comparison then
	 * throws NullPointerException.
	 */
	private Integer type;
	private String title;
	private String content;
	private String imgUrl;
	private String linkUrl;
	/**
	 * params stays raw JSON text and is not parsed in this class.
	 */
	private String params;
	/**
	 * 是否可点击跳转
	 */
	private boolean enable;
	private Date sendDate;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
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

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	/**
	 * The getter is named getEnable rather than isEnable; bean-based JSON mapping still maps it to
	 * the enable property.
	 */
	public boolean getEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	/**
	 * Returns the stored Date itself, which is null until set.
	 */
	public Date getSendDate() {
		return sendDate;
	}

	public void setSendDate(Date sendDate) {
		this.sendDate = sendDate;
	}
}
