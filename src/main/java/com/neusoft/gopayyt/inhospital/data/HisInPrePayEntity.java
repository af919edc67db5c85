/*
 * Holds the order the hospital system returns for a deposit top-up: a third-party order code, a
 * unified order number and the amount as an exact BigDecimal. The accessors are plain and check
 * nothing, so any field stays null until it is set.
 */
package com.neusoft.gopayyt.inhospital.data;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 住院预交金订单：提交充值后由医院系统返回，整条作为 Intent 参数传给收银台
 */
public class HisInPrePayEntity implements Serializable {

	/**
	 * Serialization version of this class; keep it unchanged while the object is passed in an
	 * Intent, because Java serialization refuses to read back an instance whose version differs.
	 */
	private static final long serialVersionUID = 3060127961011123403L;

	/**
	 * 第三方订单编码
	 */
	private String sn;
	/**
	 * 统一下单号
	 */
	private String unifiedOrderId;
	/**
	 * 充值金额
	 */
	private BigDecimal addMoney;

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getUnifiedOrderId() {
		return unifiedOrderId;
	}

	public void setUnifiedOrderId(String unifiedOrderId) {
		this.unifiedOrderId = unifiedOrderId;
	}

	public BigDecimal getAddMoney() {
		return addMoney;
	}

	public void setAddMoney(BigDecimal addMoney) {
		this.addMoney = addMoney;
	}
}
