/*
 * A coupon the user can claim: id, name, face value, minimum spend, validity dates and a numeric
 * status. It is a plain serializable bean.
 */
package com.neusoft.gopayyt.function.coupon.data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 可领取的优惠券
 */
public class CouponEntity implements Serializable {

	private static final long serialVersionUID = 730232095523361737L;

	/**
	 * ID
	 */
	private Long id;

	/**
	 * 名称
	 */
	private String name;

	/**
	 * 面值
	 */
	private BigDecimal parValue;

	/**
	 * 最低消费金额，空或 0 为无门槛
	 */
	private BigDecimal minimumAmount;

	/**
	 * 开始日期
	 */
	private Date beginDate;

	/**
	 * 截止日期
	 */
	private Date endDate;

	/**
	 * 状态：1 未领取，2 已领取，4 不可领取
	 */
	private int status;

	public CouponEntity() {
	}

	/**
	 * id is a boxed Long and stays null until set.
	 */
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public BigDecimal getParValue() {
		return parValue;
	}

	public void setParValue(BigDecimal parValue) {
		this.parValue = parValue;
	}

	public BigDecimal getMinimumAmount() {
		return minimumAmount;
	}

	public void setMinimumAmount(BigDecimal minimumAmount) {
		this.minimumAmount = minimumAmount;
	}

	public Date getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(Date beginDate) {
		this.beginDate = beginDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	/**
	 * status is a primitive int, so a missing value reads as 0, which matches none of the listed
	 * states.
	 */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
