/*
 * A coupon the user has already claimed. It holds the code, name, face value, minimum spend,
 * validity dates and the merchant it belongs to, plus a selected flag used only by the UI. Amounts
 * are BigDecimal and dates are Date.
 */
package com.neusoft.gopayyt.function.coupon.data;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * 已领取的优惠券
 */
public class CouponCodeEntity implements Serializable {

	private static final long serialVersionUID = 1452265474787520013L;

	/**
	 * 券码
	 */
	private String code;

	/**
	 * 优惠券名称
	 */
	private String couponName;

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
	 * 商户ID
	 */
	private String merchantid;

	/**
	 * 商户名称
	 */
	private String merchantName;

	/**
	 * 是否已选中（仅界面使用）
	 */
	private boolean selected;

	public CouponCodeEntity() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCouponName() {
		return couponName;
	}

	public void setCouponName(String couponName) {
		this.couponName = couponName;
	}

	/**
	 * BigDecimal keeps exact decimal amounts; the value may be null if the field was missing.
	 */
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

	/**
	 * Date is mutable and is returned as stored, so a caller changing it also changes this coupon.
	 */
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

	public String getMerchantid() {
		return merchantid;
	}

	public void setMerchantid(String merchantid) {
		this.merchantid = merchantid;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	@JsonIgnore
	public boolean isSelected() {
		return selected;
	}

	@JsonIgnore
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
