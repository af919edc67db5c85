/*
 * ORMLite entity for the gb2260 table, with the string code as primary key. Each row points to its
 * parent through parentid, so a region tree is walked one level at a time by code. The class is
 * Serializable with a fixed serialVersionUID, and it has plain getters and setters with no
 * validation.
 */
package com.neusoft.gopayyt.base.region.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 中国行政区划（GB2260）数据：随应用打包的地市地址库中的一行，也以JSON保存当前所选地区。
 */
@DatabaseTable(tableName = "gb2260")
public class GB2260Data implements Serializable {

	private static final long serialVersionUID = 5027461398264183950L;

	/**
	 * 行政区划代码，如 110000
	 */
	@DatabaseField(id = true, columnName = "id")
	private String id;

	/**
	 * 名称
	 */
	@DatabaseField(columnName = "name")
	private String name;

	/**
	 * 上级行政区划代码，省级为 000000
	 */
	@DatabaseField(columnName = "parentid")
	private String parentid;

	/**
	 * 级别：0 省，1 市，2 区县
	 */
	@DatabaseField(columnName = "level")
	private int level;

	/**
	 * ORMLite needs this no-argument constructor to create objects for the rows it reads.
	 */
	public GB2260Data() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParentid() {
		return parentid;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
