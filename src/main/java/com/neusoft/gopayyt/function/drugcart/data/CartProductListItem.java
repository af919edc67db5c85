/*
 * Describes one product line in the cart as received from the server: identity, names, prices,
 * quantity, stock, store, promotion markers and display flags. CartItemData's first constructor
 * reads a subset of it (cartitemid, quantity, ids, sn, cityprice, check, the use flags, drugform
 * and specification_value) to build a change request, so those fields decide what the server is
 * told. CartStoreItemDate and UserCartListResponseData hold lists of it. isSelected is the one
 * field marked for Jackson to skip, which makes it local state.
 */
package com.neusoft.gopayyt.function.drugcart.data;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * The fixed serialVersionUID keeps Java-serialized instances readable across builds for as long as
 * the value is left unchanged.
 */
public class CartProductListItem implements Serializable {


	/**
	 * 购物车商品信息类
	 */
	private static final long serialVersionUID = 2249816527042302747L;
	private String cartitemid;
	private Date createdate;
	private Date modifydate;
	private int productid;
	private String fullname;
	private String name;
	private String sn;
	private int brandid;
	private String brandname;
	private String merchantid;
	private String thumbnail;
	private int category;
	/**
	 * The three use flags are the ones CartItemData copies and sends back; the separate insurance,
	 * prescribed and chronic flags below are only held here.
	 */
	private boolean useensurance;
	private boolean useprescribed;
	private boolean usechronic;
	private boolean insurance;
	private boolean prescribed;
	private boolean chronic;
	/**
	 * check is copied into CartItemData, while isSelected below is kept out of JSON, so the two
	 * are separate states.
	 */
	private boolean check;
	/**
	 * Of the three prices only cityprice is copied into CartItemData, as its price; marketprice
	 * and oldcityprice are only stored.
	 */
	private BigDecimal marketprice;
	private BigDecimal oldcityprice;
	private BigDecimal cityprice;
	/**
	 * Primitive fields such as quantity and stock stay 0 when the server omits them.
	 */
	private int quantity;
	private int platform;
	private int stock;
	private int orderolock;
	private boolean marketable;
	private String storeid;
	private String storename;
	private int youhui;
	private int cuxiao;
	private boolean top;
	/**
	 * subtotal is stored as delivered and never derived from price and quantity in this class.
	 */
	private BigDecimal subtotal;
	/**
	 * A structured specification whose specification_value is an int, separate from the String
	 * specification_value field, which is the one CartItemData copies.
	 */
	private VProductSpecificationValue productSpecificationValue;
	private String drugform;
	private String specification_value;
	private boolean isAbled;
	/**
	 * Ignored by Jackson, so the value is neither sent nor read as JSON; it is not transient, so
	 * Java serialization still carries it.
	 */
	@JsonIgnore
	private boolean isSelected;

	public String getCartitemid() {
		return cartitemid;
	}

	public void setCartitemid(String cartitemid) {
		this.cartitemid = cartitemid;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public Date getCreatedate() {
		return createdate;
	}

	public void setCreatedate(Date createdate) {
		this.createdate = createdate;
	}

	public Date getModifydate() {
		return modifydate;
	}

	public void setModifydate(Date modifydate) {
		this.modifydate = modifydate;
	}

	public int getProductid() {
		return productid;
	}

	public void setProductid(int productid) {
		this.productid = productid;
	}

	public String getFullname() {
		return fullname;
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getBrandid() {
		return brandid;
	}

	public void setBrandid(int brandid) {
		this.brandid = brandid;
	}

	public String getBrandname() {
		return brandname;
	}

	public void setBrandname(String brandname) {
		this.brandname = brandname;
	}

	public String getMerchantid() {
		return merchantid;
	}

	public void setMerchantid(String merchantid) {
		this.merchantid = merchantid;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public boolean isInsurance() {
		return insurance;
	}

	public void setInsurance(boolean insurance) {
		this.insurance = insurance;
	}

	public boolean isPrescribed() {
		return prescribed;
	}

	public void setPrescribed(boolean prescribed) {
		this.prescribed = prescribed;
	}

	public boolean isChronic() {
		return chronic;
	}

	public void setChronic(boolean chronic) {
		this.chronic = chronic;
	}

	public boolean isUseensurance() {
		return useensurance;
	}

	public void setUseensurance(boolean useensurance) {
		this.useensurance = useensurance;
	}

	public boolean isUseprescribed() {
		return useprescribed;
	}

	public void setUseprescribed(boolean useprescribed) {
		this.useprescribed = useprescribed;
	}

	public boolean isUsechronic() {
		return usechronic;
	}

	public void setUsechronic(boolean usechronic) {
		this.usechronic = usechronic;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public BigDecimal getMarketprice() {
		return marketprice;
	}

	public void setMarketprice(BigDecimal marketprice) {
		this.marketprice = marketprice;
	}

	public BigDecimal getOldcityprice() {
		return oldcityprice;
	}

	public void setOldcityprice(BigDecimal oldcityprice) {
		this.oldcityprice = oldcityprice;
	}

	public BigDecimal getCityprice() {
		return cityprice;
	}

	public void setCityprice(BigDecimal cityprice) {
		this.cityprice = cityprice;
	}

	public int getQuantity() {
		return quantity;
	}

	/**
	 * Stores any count; CartItemData copies it unchanged when the line is sent back.
	 */
	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public int getPlatform() {
		return platform;
	}

	public void setPlatform(int platform) {
		this.platform = platform;
	}

	public int getStock() {
		return stock;
	}

	public void setStock(int stock) {
		this.stock = stock;
	}

	public int getOrderolock() {
		return orderolock;
	}

	public void setOrderolock(int orderolock) {
		this.orderolock = orderolock;
	}

	public boolean isMarketable() {
		return marketable;
	}

	public void setMarketable(boolean marketable) {
		this.marketable = marketable;
	}

	public String getStoreid() {
		return storeid;
	}

	public void setStoreid(String storeid) {
		this.storeid = storeid;
	}

	public String getStorename() {
		return storename;
	}

	public void setStorename(String storename) {
		this.storename = storename;
	}

	public int getYouhui() {
		return youhui;
	}

	public void setYouhui(int youhui) {
		this.youhui = youhui;
	}

	public int getCuxiao() {
		return cuxiao;
	}

	public void setCuxiao(int cuxiao) {
		this.cuxiao = cuxiao;
	}

	public boolean isTop() {
		return top;
	}

	public void setTop(boolean top) {
		this.top = top;
	}

	public BigDecimal getSubtotal() {
		return subtotal;
	}

	public void setSubtotal(BigDecimal subtotal) {
		this.subtotal = subtotal;
	}

	public VProductSpecificationValue getProductSpecificationValue() {
		return productSpecificationValue;
	}

	public void setProductSpecificationValue(
			VProductSpecificationValue productSpecificationValue) {
		this.productSpecificationValue = productSpecificationValue;
	}

	public String getDrugform() {
		return drugform;
	}

	public void setDrugform(String drugform) {
		this.drugform = drugform;
	}

	public String getSpecification_value() {
		return specification_value;
	}

	public void setSpecification_value(String specification_value) {
		this.specification_value = specification_value;
	}

	public boolean isAbled() {
		return isAbled;
	}

	public void setAbled(boolean isAbled) {
		this.isAbled = isAbled;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

}
