/*
 * Serializable holder for one online-pharmacy promotion, keeping only its ID and title as set and
 * returned by the accessors.
 */
package com.neusoft.gopayyt.store.promotion.data;

import java.io.Serializable;

/**
 * 网上药店的一条促销活动
 */
public class EcPromotion implements Serializable {

	private static final long serialVersionUID = 4233487824560039849L;

	/**
	 * 促销ID
	 */
	private Long id;
	/**
	 * 促销标题
	 */
	private String title;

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
}
