/*
 * Serializable holder for one insurance-designated drugstore's name, address and page url, read
 * and written only through plain getters and setters.
 */
package com.neusoft.gopayyt.store.data;

import java.io.Serializable;

/**
 * 医保定点药店：名称、地址和网上药店地址
 */
public class SiDrugstoreEntity implements Serializable {

	/**
	 * Kept fixed so that serialized copies stay compatible while the fields are unchanged.
	 */
	private static final long serialVersionUID = 2172398105482176882L;

	/**
	 * 药店名称
	 */
	private String name;
	/**
	 * 地址
	 */
	private String address;
	/**
	 * 药店页面地址
	 */
	private String url;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
