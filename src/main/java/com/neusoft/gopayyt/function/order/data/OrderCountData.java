/*
 * A Serializable holder of order counts, one for each status bucket plus a total. It has only
 * plain getters and setters, so nothing keeps the counts consistent with one another. Every count
 * starts at 0 until it is set.
 */
package com.neusoft.gopayyt.function.order.data;

import java.io.Serializable;

public class OrderCountData implements Serializable{
	/**
	 * Fixes the serialized form's version so stored or passed instances stay readable as long as
	 * the fields are unchanged.
	 */
	private static final long serialVersionUID = -6459413912541264583L;
	private int orderpaynoneCount;//未付款
	private int orderpaydoneCount;//已付款未发货
	private int ordershopingstartCount;//已发货未完成
	private int ordershopingendCount;//已完成
	/**
	 * The total is stored on its own and is not computed from the other four counts.
	 */
	private int ordertotalCount;//全部
	
	
	public int getOrderpaynoneCount() {
		return orderpaynoneCount;
	}
	public void setOrderpaynoneCount(int orderpaynoneCount) {
		this.orderpaynoneCount = orderpaynoneCount;
	}
	public int getOrderpaydoneCount() {
		return orderpaydoneCount;
	}
	public void setOrderpaydoneCount(int orderpaydoneCount) {
		this.orderpaydoneCount = orderpaydoneCount;
	}
	public int getOrdershopingstartCount() {
		return ordershopingstartCount;
	}
	public void setOrdershopingstartCount(int ordershopingstartCount) {
		this.ordershopingstartCount = ordershopingstartCount;
	}
	public int getOrdershopingendCount() {
		return ordershopingendCount;
	}
	public void setOrdershopingendCount(int ordershopingendCount) {
		this.ordershopingendCount = ordershopingendCount;
	}
	public int getOrdertotalCount() {
		return ordertotalCount;
	}
	public void setOrdertotalCount(int ordertotalCount) {
		this.ordertotalCount = ordertotalCount;
	}
	
	

}
