/*
 * A serializable bean with a single field, the name of one registered chronic disease, and nothing
 * else.
 */
package com.neusoft.gopayyt.siquery.data;

import java.io.Serializable;

/**
 * 参保人登记的一种慢性病
 */
public class Chronic implements Serializable {

	private static final long serialVersionUID = -2822901575939621234L;

	/**
	 * 病种名称
	 */
	private String deseaseName;

	public String getDeseaseName() {
		return deseaseName;
	}

	public void setDeseaseName(String deseaseName) {
		this.deseaseName = deseaseName;
	}
}
