/*
 * Groups cart lines into separate add, delete and update lists for a single cart-change request to
 * the server; a line built with a null cartitemid belongs in addList.
 */
package com.neusoft.gopayyt.function.drugcart.data;

import java.io.Serializable;
import java.util.List;

public class CartModifyRequestData implements Serializable {

	/**
	 * 向服务端提交修改购物信息时使用的结构
	 */
	private static final long serialVersionUID = -125550845782739473L;
	/**
	 * Each list stays null until set, and the setters keep the caller's list without copying it.
	 */
	List<CartItemData> addList;
	List<CartItemData> delList;
	List<CartItemData> updateList;
	public List<CartItemData> getAddList() {
		return addList;
	}
	public void setAddList(List<CartItemData> addList) {
		this.addList = addList;
	}
	public List<CartItemData> getDelList() {
		return delList;
	}
	public void setDelList(List<CartItemData> delList) {
		this.delList = delList;
	}
	public List<CartItemData> getUpdateList() {
		return updateList;
	}
	public void setUpdateList(List<CartItemData> updateList) {
		this.updateList = updateList;
	}
	
}
