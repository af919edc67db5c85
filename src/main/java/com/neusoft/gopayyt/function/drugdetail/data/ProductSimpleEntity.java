/*
 * Holds one drug product as a store lists it: identity and category, names, prices, stock and
 * sales counters, rating, form and packing, images, delivery terms, store contact data and
 * insurance flags. It has no behaviour beyond getters and setters. Each of these reads or writes
 * one field with no checks and no copying, so the class works as a serializable data carrier.
 */
package com.neusoft.gopayyt.function.drugdetail.data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * Being Serializable means every field must be serializable for an instance to be written out,
 * including each element of productImageList when the list is set.
 */
public class ProductSimpleEntity implements Serializable {
    /**
     * Fixed so that serialized instances stay readable after compatible edits to the class;
     * changing it makes older serialized data fail on reading with InvalidClassException.
     */
    private static final long serialVersionUID = 1745992038350442918L;
    // 药品表ID;
    private Long productid;
    // 项目编码
    private String sn;
    // 创建日期
    private Date createdate;
    // 修改日期
    private Date modifydate;
    // 商品分类ID
    private int productcategory;
    // 商品分类名
    private String category_name;

    // 商品生产商名称
    private String manufacturer;
    // 供货商ID
    private String merchantid;
    // 药品通用名
    private String fullname;
    // 药品商品名
    private String name;

    // 说明
    private String introduction;
    // 备注
    private String memo;
    // 赠送医保积分
    private boolean gift;
    // 医保卡支付
    private boolean insurance;
    // 门诊处方
    private boolean prescribed;
    // 市场售价
    private BigDecimal marketprice;
    // 商品销售金额
    private BigDecimal cityprice;
    // 库存数量
    private int stock;
    // 已锁定数量
    private int orderlock;
    // 积分兑换
    private int point;
    // 点击数
    private int hits;
    // 上月点击数
    private int monthhits;
    // 上月销售数
    private int monthsales;
    // 销售数
    private int sales;
    // 平均评分
    private float score;
    // 评论数
    private int scorecount;
    // 内码
    private String internalsn;
    // 剂型
    private String drugform;
    // 规格
    private String specification_value;
    // 包装
    private String packing;

    /**
     * Null until set; the list object passed to the setter is kept and handed out as is.
     */
    private List<ProductImageEntity> productImageList;

    /**
     * These three delivery fields are plain strings with no parsing or validation in this class.
     */
    private String deliveryarea;

    private String deliverytime;

    private String deliverytype;
    // 门店
    private Long storeid;
    // 门店的简短名称
    private String storeshortname;
    // 门店的地址
    private String storeaddress;
    // 门店的联系电话
    private String storephone;
    // 用法与用量
    private String adaptation;
    // 医保
    private boolean provsi;
    // 市医保
    private boolean citySi;
    // 特殊用药
    private boolean chronic;

    /**
     * Returns null when no id was set, since the field is a boxed Long; callers that unbox it or
     * call toString on it must check first.
     */
    public Long getProductid() {
        return productid;
    }

    public void setProductid(Long productid) {
        this.productid = productid;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    /**
     * Returns the stored Date object itself, so changing it through the result also changes this
     * entity.
     */
    public Date getCreatedate() {
        return createdate;
    }

    /**
     * Keeps the caller's Date reference rather than a copy.
     */
    public void setCreatedate(Date createdate) {
        this.createdate = createdate;
    }

    public Date getModifydate() {
        return modifydate;
    }

    public void setModifydate(Date modifydate) {
        this.modifydate = modifydate;
    }

    /**
     * int fields such as this one default to 0 when never set, so 0 cannot be told apart from a
     * missing value.
     */
    public int getProductcategory() {
        return productcategory;
    }

    public void setProductcategory(int productcategory) {
        this.productcategory = productcategory;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getMerchantid() {
        return merchantid;
    }

    public void setMerchantid(String merchantid) {
        this.merchantid = merchantid;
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

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    /**
     * Boolean getters use the is prefix, the JavaBeans form for primitive boolean properties;
     * flags that were never set read as false.
     */
    public boolean isGift() {
        return gift;
    }

    public void setGift(boolean gift) {
        this.gift = gift;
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

    /**
     * May return null when no price was set. Compare BigDecimal values with compareTo, because
     * equals also compares scale: 9.9 and 9.90 are not equal under equals.
     */
    public BigDecimal getMarketprice() {
        return marketprice;
    }

    public void setMarketprice(BigDecimal marketprice) {
        this.marketprice = marketprice;
    }

    public BigDecimal getCityprice() {
        return cityprice;
    }

    public void setCityprice(BigDecimal cityprice) {
        this.cityprice = cityprice;
    }

    /**
     * No check keeps stock or orderlock non-negative; the setters accept any int.
     */
    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public int getOrderlock() {
        return orderlock;
    }

    public void setOrderlock(int orderlock) {
        this.orderlock = orderlock;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public int getHits() {
        return hits;
    }

    public void setHits(int hits) {
        this.hits = hits;
    }

    public int getMonthhits() {
        return monthhits;
    }

    public void setMonthhits(int monthhits) {
        this.monthhits = monthhits;
    }

    public int getMonthsales() {
        return monthsales;
    }

    public void setMonthsales(int monthsales) {
        this.monthsales = monthsales;
    }

    public int getSales() {
        return sales;
    }

    public void setSales(int sales) {
        this.sales = sales;
    }

    /**
     * The score is a float, so an average such as 4.35 is held only approximately.
     */
    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public int getScorecount() {
        return scorecount;
    }

    public void setScorecount(int scorecount) {
        this.scorecount = scorecount;
    }

    public String getInternalsn() {
        return internalsn;
    }

    public void setInternalsn(String internalsn) {
        this.internalsn = internalsn;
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

    public String getPacking() {
        return packing;
    }

    public void setPacking(String packing) {
        this.packing = packing;
    }

    /**
     * Returns the stored list itself, not a copy, so edits made through it change this entity's
     * images.
     */
    public List<ProductImageEntity> getProductImageList() {
        return productImageList;
    }

    /**
     * Stores the given reference, which may be null.
     */
    public void setProductImageList(List<ProductImageEntity> productImageList) {
        this.productImageList = productImageList;
    }

    public String getDeliveryarea() {
        return deliveryarea;
    }

    public void setDeliveryarea(String deliveryarea) {
        this.deliveryarea = deliveryarea;
    }

    public String getDeliverytime() {
        return deliverytime;
    }

    public void setDeliverytime(String deliverytime) {
        this.deliverytime = deliverytime;
    }

    public String getDeliverytype() {
        return deliverytype;
    }

    public void setDeliverytype(String deliverytype) {
        this.deliverytype = deliverytype;
    }

    /**
     * Null when no store id is set.
     */
    public Long getStoreid() {
        return storeid;
    }

    public void setStoreid(Long storeid) {
        this.storeid = storeid;
    }

    public String getStoreshortname() {
        return storeshortname;
    }

    public void setStoreshortname(String storeshortname) {
        this.storeshortname = storeshortname;
    }

    public String getStoreaddress() {
        return storeaddress;
    }

    public void setStoreaddress(String storeaddress) {
        this.storeaddress = storeaddress;
    }

    /**
     * Kept as a String, so leading zeros and separators in the number are preserved.
     */
    public String getStorephone() {
        return storephone;
    }

    public void setStorephone(String storephone) {
        this.storephone = storephone;
    }

    public String getAdaptation() {
        return adaptation;
    }

    public void setAdaptation(String adaptation) {
        this.adaptation = adaptation;
    }

    /**
     * Independent of citySi; both, either or neither may be true.
     */
    public boolean isProvsi() {
        return provsi;
    }

    public void setProvsi(boolean provsi) {
        this.provsi = provsi;
    }

    public boolean isCitySi() {
        return citySi;
    }

    public void setCitySi(boolean citySi) {
        this.citySi = citySi;
    }

    public boolean isChronic() {
        return chronic;
    }

    public void setChronic(boolean chronic) {
        this.chronic = chronic;
    }

}
