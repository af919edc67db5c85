/*
 * Plain serializable holder for a pharmacy prescription order found by scanning. It is filled from
 * a server response and read by the order and payment screens, and it has no logic, validation or
 * derived values of its own. Amounts are BigDecimal and the payment method is a boxed Long, so any
 * of them can be null. The int status codes read as 0 when never set.
 */
package com.neusoft.gopayyt.orderscan.data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * 扫码用药订单（药店开出的处方订单），整条作为 Intent 参数传给订单和支付页面
 */
public class MedStoreOrderEntity implements Serializable {

	/**
	 * Fixed version id that keeps serialized copies readable while the fields stay compatible.
	 * Changing fields incompatibly makes reading an older serialized instance fail with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -2122243333001897409L;

	/**
	 * 订单ID
	 */
	private Long id;
	/**
	 * 订单编号
	 */
	private String sn;
	/**
	 * 药店编码
	 */
	private String storeCode;
	/**
	 * 药店名称
	 */
	private String orgName;
	/**
	 * 参保人ID
	 */
	private String personId;
	/**
	 * 参保人姓名
	 */
	private String personName;
	/**
	 * 取药状态：0 未取药
	 */
	private int medStatus;
	/**
	 * 支付状态：0 待缴费，1 待结算
	 */
	private int paymentStatus;
	/**
	 * 支付时间
	 */
	private Date paymentDate;
	/**
	 * 支付方式：1 医保，2 自费
	 */
	private Long paymentMethod;
	/**
	 * 支付方式名称
	 */
	private String paymentMethodName;
	/**
	 * 统一下单号
	 */
	private String unifiedOrderId;
	/**
	 * 医保上传订单号
	 */
	private String mgwUploadOrderNo;
	/**
	 * 总金额
	 */
	private BigDecimal totalFee;
	/**
	 * 统筹支付金额
	 */
	private BigDecimal pubCost;
	/**
	 * 个人账户支付金额
	 */
	private BigDecimal payCost;
	/**
	 * 自费金额
	 */
	private BigDecimal ownCost;
	/**
	 * 药品明细
	 */
	private List<MedStoreOrderItemEntity> items;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getStoreCode() {
		return storeCode;
	}

	public void setStoreCode(String storeCode) {
		this.storeCode = storeCode;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getPersonId() {
		return personId;
	}

	public void setPersonId(String personId) {
		this.personId = personId;
	}

	public String getPersonName() {
		return personName;
	}

	public void setPersonName(String personName) {
		this.personName = personName;
	}

	public int getMedStatus() {
		return medStatus;
	}

	public void setMedStatus(int medStatus) {
		this.medStatus = medStatus;
	}

	/**
	 * Kept as a primitive int, so an order whose status was never set reads as 0.
	 */
	public int getPaymentStatus() {
		return paymentStatus;
	}

	public void setPaymentStatus(int paymentStatus) {
		this.paymentStatus = paymentStatus;
	}

	public Date getPaymentDate() {
		return paymentDate;
	}

	public void setPaymentDate(Date paymentDate) {
		this.paymentDate = paymentDate;
	}

	/**
	 * Boxed, so unboxing it into a primitive throws NullPointerException when the method is
	 * absent.
	 */
	public Long getPaymentMethod() {
		return paymentMethod;
	}

	public void setPaymentMethod(Long paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	public String getPaymentMethodName() {
		return paymentMethodName;
	}

	public void setPaymentMethodName(String paymentMethodName) {
		this.paymentMethodName = paymentMethodName;
	}

	public String getUnifiedOrderId() {
		return unifiedOrderId;
	}

	public void setUnifiedOrderId(String unifiedOrderId) {
		this.unifiedOrderId = unifiedOrderId;
	}

	public String getMgwUploadOrderNo() {
		return mgwUploadOrderNo;
	}

	public void setMgwUploadOrderNo(String mgwUploadOrderNo) {
		this.mgwUploadOrderNo = mgwUploadOrderNo;
	}

	/**
	 * The total and the three split amounts are stored independently. Nothing here checks that
	 * pubCost, payCost and ownCost add up to totalFee.
	 */
	public BigDecimal getTotalFee() {
		return totalFee;
	}

	public void setTotalFee(BigDecimal totalFee) {
		this.totalFee = totalFee;
	}

	public BigDecimal getPubCost() {
		return pubCost;
	}

	public void setPubCost(BigDecimal pubCost) {
		this.pubCost = pubCost;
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

	/**
	 * Returns the stored list itself, so changes made through it show in this order. It is null
	 * when no items were set.
	 */
	public List<MedStoreOrderItemEntity> getItems() {
		return items;
	}

	public void setItems(List<MedStoreOrderItemEntity> items) {
		this.items = items;
	}
}
