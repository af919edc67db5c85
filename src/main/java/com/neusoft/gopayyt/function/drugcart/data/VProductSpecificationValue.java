/*
 * Holds one specification of a product, with numeric specification and specification_value fields,
 * two name strings and an order number, as carried in CartProductListItem's
 * productSpecificationValue.
 */
package com.neusoft.gopayyt.function.drugcart.data;

import java.io.Serializable;

public class VProductSpecificationValue implements Serializable {

	private static final long serialVersionUID = -4822468962874278070L;
	
	private int specification;
	/**
	 * An int here, while CartProductListItem and CartItemData keep a String field of the same
	 * name.
	 */
	private int specification_value;	
	private String specificationname;
	private String specification_value_detail;
	/**
	 * order is a plain int, and no sorting is done in this class.
	 */
	private int order;
	
	
	
	public int getSpecification() {
		return specification;
	}
	public void setSpecification(int specification) {
		this.specification = specification;
	}
	public int getSpecification_value() {
		return specification_value;
	}
	public void setSpecification_value(int specification_value) {
		this.specification_value = specification_value;
	}
	public String getSpecificationname() {
		return specificationname;
	}
	public void setSpecificationname(String specificationname) {
		this.specificationname = specificationname;
	}
	public String getSpecification_value_detail() {
		return specification_value_detail;
	}
	public void setSpecification_value_detail(String specification_value_detail) {
		this.specification_value_detail = specification_value_detail;
	}
	public int getOrder() {
		return order;
	}
	public void setOrder(int order) {
		this.order = order;
	}
	

}
