/*
 * A whole pharmacy receipt as one object: store, time, customer and number at the top, a list of
 * SiReceiptDetailDTO drug lines, then the totals and the account balance before and after payment.
 * It keeps values exactly as set and computes none of them.
 */
package com.neusoft.gopayyt.siquery.data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * 医保购药小票：药店、时间、顾客、单号、药品明细和各项金额
 */
public class SiReceiptInfoDTO implements Serializable {

	private static final long serialVersionUID = -3339867695393754295L;

	/**
	 * 药店名称
	 */
	private String storeName;
	/**
	 * 交易时间
	 */
	private Date time;
	/**
	 * 顾客
	 */
	private String customer;
	/**
	 * 个人编号
	 */
	private String personNo;
	/**
	 * 单号
	 */
	private String no;
	/**
	 * 药品明细
	 */
	private List<SiReceiptDetailDTO> detailList;
	/**
	 * 总金额
	 */
	private BigDecimal totalCost;
	/**
	 * 支付金额
	 */
	private BigDecimal payCost;
	/**
	 * 自费金额
	 */
	private BigDecimal ownCost;
	/**
	 * 其他金额
	 */
	private BigDecimal qyCost;
	/**
	 * 支付前余额
	 */
	private BigDecimal balanceBefore;
	/**
	 * 支付后余额
	 */
	private BigDecimal balanceAfter;

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	public String getCustomer() {
		return customer;
	}

	public void setCustomer(String customer) {
		this.customer = customer;
	}

	public String getPersonNo() {
		return personNo;
	}

	public void setPersonNo(String personNo) {
		this.personNo = personNo;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes made through it change this receipt;
	 * it is null when never set.
	 */
	public List<SiReceiptDetailDTO> getDetailList() {
		return detailList;
	}

	/**
	 * Stores the caller's list reference, so later edits to that list show up here.
	 */
	public void setDetailList(List<SiReceiptDetailDTO> detailList) {
		this.detailList = detailList;
	}

	/**
	 * totalCost is not checked against the sum of the detail amounts or of the pay, own and other
	 * costs.
	 */
	public BigDecimal getTotalCost() {
		return totalCost;
	}

	public void setTotalCost(BigDecimal totalCost) {
		this.totalCost = totalCost;
	}

	public BigDecimal getPayCost() {
		return payCost;
	}

	public void setPayCost(BigDecimal payCost) {
		this.payCost = payCost;
	}

	public BigDecimal getOwnCost() {
		return ownCost;
	}

	public void setOwnCost(BigDecimal ownCost) {
		this.ownCost = ownCost;
	}

	public BigDecimal getQyCost() {
		return qyCost;
	}

	public void setQyCost(BigDecimal qyCost) {
		this.qyCost = qyCost;
	}

	public BigDecimal getBalanceBefore() {
		return balanceBefore;
	}

	public void setBalanceBefore(BigDecimal balanceBefore) {
		this.balanceBefore = balanceBefore;
	}

	/**
	 * Balances are held as separate values; nothing here requires the after value to equal the
	 * before value minus payCost.
	 */
	public BigDecimal getBalanceAfter() {
		return balanceAfter;
	}

	public void setBalanceAfter(BigDecimal balanceAfter) {
		this.balanceAfter = balanceAfter;
	}
}
