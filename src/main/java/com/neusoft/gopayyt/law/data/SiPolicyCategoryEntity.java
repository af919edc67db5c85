/*
 * A policy category with an ID and a display name, plus a factory that makes a synthetic "all"
 * entry.
 */
package com.neusoft.gopayyt.law.data;

import android.content.Context;

import com.neusoft.gopayyt.R;

import java.io.Serializable;

/**
 * 政策法规分类
 */
public class SiPolicyCategoryEntity implements Serializable {

	private static final long serialVersionUID = -8364518873372407514L;

	private Long id;
	private String name;

	/**
	 * 代表“全部”的一项，放在分类列表最前面，ID 为 -1，选中时不按分类查询
	 */
	public static SiPolicyCategoryEntity fakeAll(Context context) {
		SiPolicyCategoryEntity entity = new SiPolicyCategoryEntity();
		// The -1 ID is what sets this synthetic entry apart from categories that arrive with their
		// own IDs.
		entity.setId(-1L);
		// The name comes from the string resources, so it follows the app's current language.
		entity.setName(context.getString(R.string.law_type_all));
		return entity;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
