/*
 * Serializable group on the services page: a name, a numeric id, a type code and an ordered list
 * of entries. A group is built either empty or from a name, id and type, and is then filled with
 * addEntryToSubs.
 */
package com.neusoft.gopayyt.home.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 服务页的一个分组：组名、组序号、组类型（1 为带自定义入口条的第一组，2 为普通组）和组内入口
 */
public class ServiceGroup implements Serializable {

	private static final long serialVersionUID = -1404378162417367393L;

	private String groupName;
	private int groupId;
	private int groupType;
	/**
	 * 组内入口，从不为 null
	 */
	private List<MainEntryModel> subs = new ArrayList<MainEntryModel>();

	public ServiceGroup() {
	}

	/**
	 * Sets only the header fields; subs keeps its empty starting list.
	 */
	public ServiceGroup(String groupName, int groupId, int groupType) {
		this.groupName = groupName;
		this.groupId = groupId;
		this.groupType = groupType;
	}

	/**
	 * Appends to the current list, so entries keep the order in which they were added.
	 */
	public void addEntryToSubs(MainEntryModel entry) {
		subs.add(entry);
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}

	public int getGroupType() {
		return groupType;
	}

	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}

	/**
	 * Returns the live list, so changes made through it affect this group.
	 */
	public List<MainEntryModel> getSubs() {
		return subs;
	}

	/**
	 * Stores the given list reference as it is; later addEntryToSubs calls append to that list.
	 */
	public void setSubs(List<MainEntryModel> subs) {
		this.subs = subs;
	}
}
