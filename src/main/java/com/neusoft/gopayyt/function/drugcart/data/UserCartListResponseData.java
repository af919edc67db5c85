/*
 * Carries a flat list of cart lines together with a single line, an update date, a total price and
 * org info of type SITypeEntity, as plain fields with getters and setters.
 */
package com.neusoft.gopayyt.function.drugcart.data;

import com.neusoft.gopayyt.function.account.data.SITypeEntity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class UserCartListResponseData implements Serializable {

	private static final long serialVersionUID = -4852019606577617696L;
	
	private List<CartProductListItem> list;
	/**
	 * oneCartItem is a separate reference from list; nothing here ties it to an element of that
	 * list.
	 */
	private CartProductListItem oneCartItem;
	private Date updateDate;
	/**
	 * totalPrice is stored as given, not summed from list.
	 */
	private BigDecimal totalPrice;
	private SITypeEntity orgInfo;
	
	public List<CartProductListItem> getList() {
		return list;
	}
	public void setList(List<CartProductListItem> list) {
		this.list = list;
	}
	public CartProductListItem getOneCartItem() {
		return oneCartItem;
	}
	public void setOneCartItem(CartProductListItem oneCartItem) {
		this.oneCartItem = oneCartItem;
	}
	public Date getUpdateDate() {
		return updateDate;
	}
	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}
	public BigDecimal getTotalPrice() {
		return totalPrice;
	}
	public void setTotalPrice(BigDecimal totalPrice) {
		this.totalPrice = totalPrice;
	}
	public SITypeEntity getOrgInfo() {
		return orgInfo;
	}
	public void setOrgInfo(SITypeEntity orgInfo) {
		this.orgInfo = orgInfo;
	}	
	

}
