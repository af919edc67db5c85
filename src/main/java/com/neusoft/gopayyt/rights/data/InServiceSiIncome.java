/*
 * Serializable wrapper holding the list of in-service items that OnJobListAdapter displays; the
 * list stays null until setItems is called.
 */
package com.neusoft.gopayyt.rights.data;

import java.io.Serializable;
import java.util.List;

public class InServiceSiIncome implements Serializable {
	private static final long serialVersionUID = -6142888293436811098L;

	private List<InServiceSiIncomeItem> items;

	public List<InServiceSiIncomeItem> getItems() {
		return items;
	}

	public void setItems(List<InServiceSiIncomeItem> items) {
		this.items = items;
	}

}
