/*
 * A Serializable bean that carries the fields of an order submission. These cover the delivery
 * address, the cart item id list, payment and shipping codes, merchant and organization ids,
 * coupon and note text, invoice choice, an order token, freight and coupon-relation lists, and
 * medical insurance details. It holds only accessors and does no validation. Object fields stay
 * null, int fields 0 and the boolean false until their setters run.
 */
package com.neusoft.gopayyt.function.order.data;

import com.neusoft.gopayyt.function.coupon.data.StoreCouponRelation;

import java.io.Serializable;
import java.util.List;

public class OrderRequestData implements Serializable {
	private static final long serialVersionUID = 8071914189099630275L;
	/**
	 * This pair of city and region ids is kept apart from addressCityid and addressRegionId below;
	 * the two pairs are set independently.
	 */
	private String cityid;
	private String regionid;
	private String address;
	private String phone;
	private String zipcode;
	/** 收件人 */
	private String consignee;
	/** 地址城市ID */
	private String addressCityid;
	/** 地址区县ID */
	private String addressRegionId;
	/** 地址城市NAME */
	private String addressCityName;
	/**
	 * Cart item identifiers as strings; the setter stores the given list reference.
	 */
	private List<String> cartItemlist;
	/**
	 * Payment and shipping methods are int codes, so an unset value reads as 0 rather than null.
	 */
	private int paymentmethod;
	private int shippingmethod;
	private String merchantid;
	private String morgid;
	/**
	 * Defaults to 0 when never set, since it is a primitive int.
	 */
	private int couponcode;
	private String gukeyaoqiu;
	private String yaodianchengnuo;
	/**
	 * Defaults to false; invoicetitle is stored separately and is not cleared when this is false.
	 */
	private boolean invoice;
	private String invoicetitle;
	/**
	 * Carried as given; this class neither creates nor checks the token.
	 */
	private String orderToken;
	/**
	 * Freight entries of type YFReponseData; null unless a list is set.
	 */
	private List<YFReponseData> storeFreight;
	/**
	 * Store and coupon pairings of type StoreCouponRelation; null unless a list is set.
	 */
	private List<StoreCouponRelation> storeCouponRelationList;

	private String sicard;
	/** 医保就诊类型 */
	private String meditalType;
	/**
	 * 移动医保就诊病种编号
	 */
	private String mbbzCode;
	/**
	 * 移动医保就诊病种名称
	 */
	private String mbbzName;
	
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

	public String getAddressCityid() {
		return addressCityid;
	}

	public void setAddressCityid(String addressCityid) {
		this.addressCityid = addressCityid;
	}

	public String getAddressRegionId() {
		return addressRegionId;
	}

	public void setAddressRegionId(String addressRegionId) {
		this.addressRegionId = addressRegionId;
	}

	public String getAddressCityName() {
		return addressCityName;
	}

	public void setAddressCityName(String addressCityName) {
		this.addressCityName = addressCityName;
	}

	public List<String> getCartItemlist() {
		return cartItemlist;
	}

	/**
	 * Stores the list reference itself, so later changes to the caller's list show through the
	 * getter.
	 */
	public void setCartItemlist(List<String> cartItemlist) {
		this.cartItemlist = cartItemlist;
	}

	public int getPaymentmethod() {
		return paymentmethod;
	}

	public void setPaymentmethod(int paymentmethod) {
		this.paymentmethod = paymentmethod;
	}

	public int getShippingmethod() {
		return shippingmethod;
	}

	public void setShippingmethod(int shippingmethod) {
		this.shippingmethod = shippingmethod;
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

	public int getCouponcode() {
		return couponcode;
	}

	public void setCouponcode(int couponcode) {
		this.couponcode = couponcode;
	}

	public String getGukeyaoqiu() {
		return gukeyaoqiu;
	}

	public void setGukeyaoqiu(String gukeyaoqiu) {
		this.gukeyaoqiu = gukeyaoqiu;
	}

	public String getYaodianchengnuo() {
		return yaodianchengnuo;
	}

	public void setYaodianchengnuo(String yaodianchengnuo) {
		this.yaodianchengnuo = yaodianchengnuo;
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

	public String getOrderToken() {
		return orderToken;
	}

	public void setOrderToken(String orderToken) {
		this.orderToken = orderToken;
	}

	public List<YFReponseData> getStoreFreight() {
		return storeFreight;
	}

	/**
	 * Like the other list setters, this stores the reference it is given.
	 */
	public void setStoreFreight(List<YFReponseData> storeFreight) {
		this.storeFreight = storeFreight;
	}

	public List<StoreCouponRelation> getStoreCouponRelationList() {
		return storeCouponRelationList;
	}

	public void setStoreCouponRelationList(
			List<StoreCouponRelation> storeCouponRelationList) {
		this.storeCouponRelationList = storeCouponRelationList;
	}

	public String getSicard() {
		return sicard;
	}

	public void setSicard(String sicard) {
		this.sicard = sicard;
	}

	public String getMeditalType() {
		return meditalType;
	}

	public void setMeditalType(String meditalType) {
		this.meditalType = meditalType;
	}


	/**
	 * Code and name are two independent strings; nothing here keeps them in step.
	 */
	public String getMbbzCode() {
		return mbbzCode;
	}

	public void setMbbzCode(String mbbzCode) {
		this.mbbzCode = mbbzCode;
	}

	public String getMbbzName() {
		return mbbzName;
	}

	public void setMbbzName(String mbbzName) {
		this.mbbzName = mbbzName;
	}

	
}
