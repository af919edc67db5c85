/*
 * A city or district record with an id, an administrative code and a name; it is Serializable, so
 * a whole record can be put in an Intent or a Bundle.
 */
package com.neusoft.gopayyt.city.data;

import java.io.Serializable;

/**
 * 城市/区县
 */
public class AreaEntity implements Serializable {

	/**
	 * The fixed serial version lets a serialized record still be read after compatible changes to
	 * the class.
	 */
	private static final long serialVersionUID = 1389306539971112918L;

	/**
	 * ID，“全部区域”一项为 0
	 */
	private int id;

	/**
	 * 行政区划代码
	 */
	private String code;

	/**
	 * 名称
	 */
	private String name;

	public AreaEntity() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
