/*
 * A Serializable wrapper around one list of OrderResponseData entries, with a plain getter and
 * setter; the list is null until set.
 */
package com.neusoft.gopayyt.function.order.data;

import java.io.Serializable;
import java.util.List;

public class OrderCreateResponseData implements Serializable{
	private static final long serialVersionUID = 3318585505339773977L;
	private List<OrderResponseData> list;

	public List<OrderResponseData> getList() {
		return list;
	}

	public void setList(List<OrderResponseData> list) {
		this.list = list;
	}
	
	

}
