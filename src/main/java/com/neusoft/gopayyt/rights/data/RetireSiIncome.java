package com.neusoft.gopayyt.rights.data;

import java.io.Serializable;
import java.util.List;

/**
 * Wrapper for a list of retirement contribution records; items may be null.
 */
public class RetireSiIncome implements Serializable {

	private static final long serialVersionUID = 7259732881364526310L;

	private List<RetireSiIncomeItem> items;

	public List<RetireSiIncomeItem> getItems() {
		return items;
	}

	public void setItems(List<RetireSiIncomeItem> items) {
		this.items = items;
	}

}
