/*
 * Serializable wrapper for a list of PersonRightsItem records; items is null until setItems stores
 * a list.
 */
package com.neusoft.gopayyt.rights.data;

import java.io.Serializable;
import java.util.List;

public class PersonRights implements Serializable {
	private static final long serialVersionUID = 4896780276318742557L;
	private List<PersonRightsItem> items;

	public List<PersonRightsItem> getItems() {
		return items;
	}

	public void setItems(List<PersonRightsItem> items) {
		this.items = items;
	}
}
