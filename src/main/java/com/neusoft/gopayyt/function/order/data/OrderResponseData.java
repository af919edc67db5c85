/*
 * A Serializable order record, apparently filled from a JSON response given the Jackson annotation
 * on one field. It holds ids, status codes, dates, the delivery address, a list of line items and
 * many BigDecimal amounts, plus payment, shipping, invoice and insurance fields. Beyond plain
 * accessors it adds two display helpers: getOrderstatusStr turns showstatus into a localized
 * label, and getCreatedateStr formats the creation date. Neither helper stores a Context or
 * formatter, so the object holds only plain data.
 */
package com.neusoft.gopayyt.function.order.data;

import android.annotation.SuppressLint;
import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.neusoft.gopayyt.R;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class OrderResponseData implements Serializable {

	/**
	 * Pins the serialization version so instances stay readable while the field set is unchanged.
	 */
	private static final long serialVersionUID = 231650219005819497L;
	private String parentid;
	private String sn;
	/**
	 * Stored and exposed as is, but the status label is computed from showstatus, not from this
	 * field.
	 */
	private int orderstatus;
	private Date createdate;
	private Date lockexpire;
	private Date expire;
	private String promotion;
	private String consignee;
	private String cityid;
	private String regionid;
	private String address;
	private String phone;
	private String zipcode;
	/**
	 * Line items of the order; null until set.
	 */
	private List<OrderItemEntity> list;
	/**
	 * All money fields are BigDecimal and stay null when absent, so callers must check for null
	 * before doing arithmetic.
	 */
	private BigDecimal amountpaid;
	private BigDecimal fee;
	private BigDecimal tax;
	private BigDecimal coupondiscount;
	private BigDecimal promotiondiscount;
	private BigDecimal offsetamount;
	private BigDecimal discount;
	private BigDecimal totalprice;
	private BigDecimal freight;
	private BigDecimal cashprice;
	private BigDecimal yibaoprice;
	private BigDecimal tcprice;
	private BigDecimal allprice;
	private String merchantid;
	private String morgid;
	private int paymentmethod;
	private String paymentmethodname;
	private int paymentstatus;
	private int shippingmethod;
	private String shippingmethodname;
	private int shippingstatus;
	private int couponcode;
	private int point;
	private String memo;
	/**
	 * Held apart from sicard further down; the two are set independently.
	 */
	private String mgwsicard;
	/**
	 * 银联预下单ID
	 */
	private String unifiedorderId;
	/** 用户备注*/
	private String userNote;
	/**
	 * 向商家提出要求
	 */
	private String storeNote;
	/**
	 * 是否开发票
	 */
	private boolean invoice;
	/**
	 * 发票抬头
	 */
	private String invoicetitle;
	/**
	 * 预占货位
	 */
	private boolean allocatedstock;
	/**
	 * shop 处理记录
	 */
	private int operator;

	private String sicard;
	private String gyr;
	/** 门店名称 */
	private String storename;
	/**
	 * Jackson ignores this property when reading and writing JSON, so it holds only values set in
	 * code.
	 */
	@JsonIgnore
	private String shiptime;
	/**
	 * A boxed Long that may be null; unboxing it to long without a check throws
	 * NullPointerException.
	 */
	private Long orderid;
	/** 页面订单状态显示 */
	private int showstatus;
	/**
	 * 是否为医保支付0为不是1为是
	 */
	private int isMb;

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getParentid() {
		return parentid;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	public int getOrderstatus() {
		return orderstatus;
	}

	/**
	 * The Context is passed per call rather than kept in a field, so the object holds no reference
	 * to it. The tests run from 6 down to 1. Both 5 and 6 give the cancelled label; for example,
	 * showstatus 6 matches the first test and returns the cancel string.
	 */
	public String getOrderstatusStr(Context context) {
		
		// 已取消
		if (5 == showstatus || 6 == showstatus) {
			return context.getResources().getString(
					R.string.accinfo_orderlist_cancel);
		}
		// 已完成
		if (4 == showstatus) {
			return context.getResources().getString(
					R.string.accinfo_orderlist_complete);
		}
		// 待确认
		if (3 == showstatus) {
			return context.getResources().getString(
					R.string.accinfo_orderlist_needaccept);
		}
		// 待发货
		if (2 == showstatus) {
			return context.getResources().getString(
					R.string.accinfo_orderlist_needsend);
		}
		// 待付款
		if (1 == showstatus) {
			return context.getResources().getString(
					R.string.accinfo_orderlist_needpay);
		}
		
		// Any other showstatus, including the default 0, gives an empty label rather than an
		// error.
		return "";
	}

	public void setOrderstatus(int orderstatus) {
		this.orderstatus = orderstatus;
	}

	public Date getCreatedate() {
		return createdate;
	}

	/**
	 * Lint warns about SimpleDateFormat without an explicit Locale; here the default locale and
	 * time zone of the device are used.
	 */
	@SuppressLint("SimpleDateFormat")
	public String getCreatedateStr() {
		// A new formatter is made on each call, because SimpleDateFormat instances are not
		// thread-safe to share. HH gives a 24-hour clock.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Requires createdate to be set; this method does no null check of its own.
		String format = sdf.format(createdate);
		return format;
	}

	public void setCreatedate(Date createdate) {
		this.createdate = createdate;
	}

	public Date getLockexpire() {
		return lockexpire;
	}

	public void setLockexpire(Date lockexpire) {
		this.lockexpire = lockexpire;
	}

	public Date getExpire() {
		return expire;
	}

	public void setExpire(Date expire) {
		this.expire = expire;
	}

	public String getPromotion() {
		return promotion;
	}

	public void setPromotion(String promotion) {
		this.promotion = promotion;
	}

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public String getCityid() {
		return cityid;
	}

	public void setCityid(String cityid) {
		this.cityid = cityid;
	}

	public String getRegionid() {
		return regionid;
	}

	public void setRegionid(String regionid) {
		this.regionid = regionid;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
	}

	public List<OrderItemEntity> getList() {
		return list;
	}

	public void setList(List<OrderItemEntity> list) {
		this.list = list;
	}

	public BigDecimal getAmountpaid() {
		return amountpaid;
	}

	public void setAmountpaid(BigDecimal amountpaid) {
		this.amountpaid = amountpaid;
	}

	public BigDecimal getFee() {
		return fee;
	}

	public void setFee(BigDecimal fee) {
		this.fee = fee;
	}

	public BigDecimal getTax() {
		return tax;
	}

	public void setTax(BigDecimal tax) {
		this.tax = tax;
	}

	public BigDecimal getCoupondiscount() {
		return coupondiscount;
	}

	public void setCoupondiscount(BigDecimal coupondiscount) {
		this.coupondiscount = coupondiscount;
	}

	public BigDecimal getPromotiondiscount() {
		return promotiondiscount;
	}

	public void setPromotiondiscount(BigDecimal promotiondiscount) {
		this.promotiondiscount = promotiondiscount;
	}

	public BigDecimal getOffsetamount() {
		return offsetamount;
	}

	public void setOffsetamount(BigDecimal offsetamount) {
		this.offsetamount = offsetamount;
	}

	public BigDecimal getDiscount() {
		return discount;
	}

	public void setDiscount(BigDecimal discount) {
		this.discount = discount;
	}

	public BigDecimal getTotalprice() {
		return totalprice;
	}

	public void setTotalprice(BigDecimal totalprice) {
		this.totalprice = totalprice;
	}

	public BigDecimal getFreight() {
		return freight;
	}

	public void setFreight(BigDecimal freight) {
		this.freight = freight;
	}

	public BigDecimal getCashprice() {
		return cashprice;
	}

	public void setCashprice(BigDecimal cashprice) {
		this.cashprice = cashprice;
	}

	public BigDecimal getYibaoprice() {
		return yibaoprice;
	}

	public void setYibaoprice(BigDecimal yibaoprice) {
		this.yibaoprice = yibaoprice;
	}

	public BigDecimal getTcprice() {
		return tcprice;
	}

	public void setTcprice(BigDecimal tcprice) {
		this.tcprice = tcprice;
	}

	public BigDecimal getAllprice() {
		return allprice;
	}

	public void setAllprice(BigDecimal allprice) {
		this.allprice = allprice;
	}

	public String getMerchantid() {
		return merchantid;
	}

	public void setMerchantid(String merchantid) {
		this.merchantid = merchantid;
	}

	public String getMorgid() {
		return morgid;
	}

	public void setMorgid(String morgid) {
		this.morgid = morgid;
	}

	public int getPaymentmethod() {
		return paymentmethod;
	}

	public void setPaymentmethod(int paymentmethod) {
		this.paymentmethod = paymentmethod;
	}

	public String getPaymentmethodname() {
		return paymentmethodname;
	}

	public void setPaymentmethodname(String paymentmethodname) {
		this.paymentmethodname = paymentmethodname;
	}

	public int getPaymentstatus() {
		return paymentstatus;
	}

	public void setPaymentstatus(int paymentstatus) {
		this.paymentstatus = paymentstatus;
	}

	public int getShippingmethod() {
		return shippingmethod;
	}

	public void setShippingmethod(int shippingmethod) {
		this.shippingmethod = shippingmethod;
	}

	public String getShippingmethodname() {
		return shippingmethodname;
	}

	public void setShippingmethodname(String shippingmethodname) {
		this.shippingmethodname = shippingmethodname;
	}

	public int getShippingstatus() {
		return shippingstatus;
	}

	public void setShippingstatus(int shippingstatus) {
		this.shippingstatus = shippingstatus;
	}

	public int getCouponcode() {
		return couponcode;
	}

	public void setCouponcode(int couponcode) {
		this.couponcode = couponcode;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public boolean isInvoice() {
		return invoice;
	}

	public void setInvoice(boolean invoice) {
		this.invoice = invoice;
	}

	public String getInvoicetitle() {
		return invoicetitle;
	}

	public void setInvoicetitle(String invoicetitle) {
		this.invoicetitle = invoicetitle;
	}

	public boolean isAllocatedstock() {
		return allocatedstock;
	}

	public void setAllocatedstock(boolean allocatedstock) {
		this.allocatedstock = allocatedstock;
	}

	public int getOperator() {
		return operator;
	}

	public void setOperator(int operator) {
		this.operator = operator;
	}

	public String getSicard() {
		return sicard;
	}

	public void setSicard(String sicard) {
		this.sicard = sicard;
	}

	public String getGyr() {
		return gyr;
	}

	public void setGyr(String gyr) {
		this.gyr = gyr;
	}

	public String getStorename() {
		return storename;
	}

	public void setStorename(String storename) {
		this.storename = storename;
	}

	public String getShiptime() {
		return shiptime;
	}

	public void setShiptime(String shiptime) {
		this.shiptime = shiptime;
	}

	/**
	 * May return null, because the field is a boxed Long.
	 */
	public Long getOrderid() {
		return orderid;
	}

	public void setOrderid(Long orderid) {
		this.orderid = orderid;
	}

	public int getShowstatus() {
		return showstatus;
	}

	/**
	 * Changing this value changes what getOrderstatusStr returns.
	 */
	public void setShowstatus(int showstatus) {
		this.showstatus = showstatus;
	}

	/**
	 * Returns the raw int flag and not a boolean, so callers compare it with the values described
	 * on the field.
	 */
	public int getIsMb() {
		return isMb;
	}

	public void setIsMb(int isMb) {
		this.isMb = isMb;
	}

	public String getUserNote() {
		return userNote;
	}

	public void setUserNote(String userNote) {
		this.userNote = userNote;
	}

	public String getStoreNote() {
		return storeNote;
	}

	public void setStoreNote(String storeNote) {
		this.storeNote = storeNote;
	}

	public String getMgwsicard() {
		return mgwsicard;
	}

	public void setMgwsicard(String mgwsicard) {
		this.mgwsicard = mgwsicard;
	}

	public String getUnifiedorderId() {
		return unifiedorderId;
	}

	/**
	 * Stored as given, with no format check on the id.
	 */
	public void setUnifiedorderId(String unifiedorderId) {
		this.unifiedorderId = unifiedorderId;
	}
	
	
}
