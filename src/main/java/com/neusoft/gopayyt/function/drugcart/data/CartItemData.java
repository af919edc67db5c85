/*
 * Holds the part of a cart line that is sent to the server when the cart is changed. Its three
 * constructors build it from an existing cart line, from a product detail plus a store id, or from
 * a product list entry. The last two start a new line with quantity 1, check set, platform, youhui
 * and cuxiao at zero, and usechronic false.
 */
package com.neusoft.gopayyt.function.drugcart.data;

import com.neusoft.gopayyt.function.drugdetail.data.ProductSimpleEntity;
import com.neusoft.gopayyt.function.druglist.data.VProductListFilterEntity;

import java.io.Serializable;
import java.math.BigDecimal;

public class CartItemData implements Serializable {

	/**
	 * 购物车项信息保存类。用于向服务端提交修改购物车请求时发送。
	 */
	private static final long serialVersionUID = 5440811194315691513L;
	private String cartitemid;
	private int quantity;
	private int productid;
	private String storeid;
	private String merchantid;
	private String sn;
	private BigDecimal price;//城市价格
	private int  platform;
	private int youhui;
	private int cuxiao;
	private boolean check;
	private boolean useensurance;
	private boolean useprescribed;
	private boolean usechronic;
	private String drugform;
	private String specification_value;

	/**
	 * Copies an existing cart line field by field and keeps its cartitemid, so a non-null id marks
	 * the item as an update. Only cityprice is carried over, as price, and only the use flags are
	 * copied, not the plain insurance, prescribed and chronic flags.
	 */
	public CartItemData(CartProductListItem item) {
		this.cartitemid = item.getCartitemid();
		this.quantity = item.getQuantity();
		this.productid = item.getProductid();
		this.storeid = item.getStoreid();
		this.merchantid = item.getMerchantid();
		this.sn = item.getSn();
		this.price = item.getCityprice();
		this.platform = item.getPlatform();
		this.youhui = item.getYouhui();
		this.cuxiao = item.getCuxiao();
		this.check = item.isCheck();
		this.useensurance = item.isUseensurance();
		this.useprescribed = item.isUseprescribed();
		this.usechronic = item.isUsechronic();
		this.drugform = item.getDrugform();
		this.specification_value = item.getSpecification_value();
	}

	/**
	 * The store id comes from the caller rather than the entity, and the entity's insurance and
	 * prescribed flags become useensurance and useprescribed.
	 */
	public CartItemData(ProductSimpleEntity entity, String storeid) {
		this.cartitemid = null;  //null为添加，null以外为该数据已经添加到服务器，操作方式为更新
		this.quantity = 1;
		// Calling intValue() means getProductid() must not return null, or construction fails with
		// a NullPointerException.
		this.productid = entity.getProductid().intValue();
		this.storeid = storeid;
		this.merchantid = entity.getMerchantid();
		this.sn = entity.getSn();
		this.price = entity.getCityprice();
		this.platform = 0;
		this.youhui = 0;
		this.cuxiao = 0;
		this.check = true;
		this.useensurance = entity.isInsurance();
		this.useprescribed = entity.isPrescribed();
		this.usechronic = false;
		this.drugform = entity.getDrugform();
		this.specification_value = entity.getSpecification_value();

	}

	public CartItemData(VProductListFilterEntity entity) {
		this.cartitemid = null;  //null为添加，null以外为该数据已经添加到服务器，操作方式为更新
		this.quantity = 1;
		this.productid = entity.getProductid().intValue();
		// getStoreid, getMerchantid and getProductid are all dereferenced, so each must be
		// non-null; the store and merchant ids are turned into strings with toString.
		this.storeid = entity.getStoreid().toString();
		this.merchantid = entity.getMerchantid().toString();
		// sn is set to an empty string rather than read from the entity.
		this.sn = "";
		this.price = entity.getCityprice();
		this.platform = 0;
		this.youhui = 0;
		this.cuxiao = 0;
		this.check = true;
		this.useensurance = entity.isInsurance();
		this.useprescribed = entity.isPrescribed();
		this.usechronic = false;
		this.drugform = entity.getDrugform();
		this.specification_value = entity.getSpecification_value();
	}

	public String getCartitemid() {
		return cartitemid;
	}

	public void setCartitemid(String cartitemid) {
		this.cartitemid = cartitemid;
	}

	public int getQuantity() {
		return quantity;
	}

	/**
	 * Stores any value as given; the number picker dialog produces values from 1 to 999.
	 */
	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public int getProductid() {
		return productid;
	}

	public void setProductid(int productid) {
		this.productid = productid;
	}

	public String getStoreid() {
		return storeid;
	}

	public void setStoreid(String storeid) {
		this.storeid = storeid;
	}

	public String getMerchantid() {
		return merchantid;
	}

	public void setMerchantid(String merchantid) {
		this.merchantid = merchantid;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public int getPlatform() {
		return platform;
	}

	public void setPlatform(int platform) {
		this.platform = platform;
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

	public boolean isCheck() {
		return check;
	}

	/**
	 * check starts true in both new-item constructors and is copied from the cart line otherwise.
	 */
	public void setCheck(boolean check) {
		this.check = check;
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
}
