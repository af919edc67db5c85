/*
 * Fields combine those of SiReceiptInfoDTO, without the detail list, with those of one
 * SiReceiptDetailDTO, so a single class can stand for any row of a receipt; type tells which part
 * a row represents. The class holds no logic and does not check any field against its type.
 */
package com.neusoft.gopayyt.siquery.data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 医保购药小票列表中的一行。type 决定这一行显示什么：头图、药店和单号、一项药品或金额合计
 */
public class SiOrderData implements Serializable {

	private static final long serialVersionUID = 4125445328225402101L;

	/**
	 * 行类型，按显示顺序：头图、药店和单号、药品、金额合计
	 */
	public enum TYPE {
		/**
		 * Only four kinds exist; a row of any other kind cannot be represented without adding a
		 * constant here.
		 */
		HEAD_IMG, HEAD_TITLE, CONTENT, FOOT_TITLE
	}

	/**
	 * 行类型
	 */
	private TYPE type;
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
	 * 药品名称
	 */
	private String itemName;
	/**
	 * 数量
	 */
	private BigDecimal itemNum;
	/**
	 * 金额
	 */
	private BigDecimal itemSum;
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

	public TYPE getType() {
		return type;
	}

	/**
	 * There is no default: type stays null until set, and nothing here ties the other fields to
	 * it.
	 */
	public void setType(TYPE type) {
		this.type = type;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public Date getTime() {
		return time;
	}

	/**
	 * Time is a Date, so formatting for display happens wherever the row is shown.
	 */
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

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public BigDecimal getItemNum() {
		return itemNum;
	}

	/**
	 * Quantity is a BigDecimal, so fractional amounts are possible.
	 */
	public void setItemNum(BigDecimal itemNum) {
		this.itemNum = itemNum;
	}

	public BigDecimal getItemSum() {
		return itemSum;
	}

	public void setItemSum(BigDecimal itemSum) {
		this.itemSum = itemSum;
	}

	public BigDecimal getTotalCost() {
		return totalCost;
	}

	/**
	 * Totals use BigDecimal for exact money; they are null on rows that never set them.
	 */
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

	/**
	 * Before and after balances are stored as given; their difference is not computed or checked
	 * here.
	 */
	public void setBalanceBefore(BigDecimal balanceBefore) {
		this.balanceBefore = balanceBefore;
	}

	public BigDecimal getBalanceAfter() {
		return balanceAfter;
	}

	public void setBalanceAfter(BigDecimal balanceAfter) {
		this.balanceAfter = balanceAfter;
	}
}
