/*
 * Serializable record for one product as offered by one store, holding identifiers, names, prices,
 * flags, stock, sales, delivery details and store contact data. It holds no logic: every field is
 * read and written through a plain getter and setter. FavorProductAdapter reads it to fill a
 * favorites row, to open the detail screen and to build the request that removes a favorite. Boxed
 * Long fields start as null and primitive fields start as false or 0 until a setter runs.
 */
package com.neusoft.gopayyt.function.druglist.data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class VProductListFilterEntity implements Serializable {

	/**
	 * Fixed so that serialized instances still read back after fields are added, as long as this
	 * value is not changed.
	 */
	private static final long serialVersionUID = -7892195048195030688L;

	/**
	 * Must be non-null before a favorites row is clicked or long-pressed, because
	 * FavorProductAdapter calls toString on it and unboxes it through Long.toString.
	 */
	private Long productid;

	private Long storeproductid;

    private String fullname;

    private String name;

    private String thumbnail;



    private String producingarea;


    private Long category;

    /**
     * Sent to the detail screen as the string extra DrugMerchantidString, so it must be set when a
     * marketable row is clicked.
     */
    private Long merchantid;

    /**
     * Read twice by FavorProductAdapter: as the DrugStoreid extra, and as the merchant id of the
     * favorite to delete; both calls need it non-null.
     */
    private Long storeid;

    /**
     * Defaults to false, which hides the insurance icon in the favorites row.
     */
    private boolean insurance;

    /**
     * Defaults to false, which hides the prescription icon in the favorites row.
     */
    private boolean prescribed;
    //最近一月销量
    private int monthsales;

    private int score;

    private int scorecount;

    /**
     * BigDecimal keeps the exact decimal amount; the favorites row shows it as the current price.
     */
    private BigDecimal cityprice;

    /**
     * Shown struck through beside cityprice, as the earlier price.
     */
    private BigDecimal marketprice;

    private int westorchina;

    private String syz;

    /**
     * Date is mutable and the getter returns the stored reference itself, so changing the returned
     * object changes this entity; the same holds for modifydate.
     */
    private Date createdate;

    private Date modifydate;

    private String internalsn;

    private String phone;

    private String address;

    /**
     * Set independently of monthsales; nothing here derives one from the other.
     */
    private int sales;

    /**
     * May be null, since nothing assigns a default amount.
     */
    private BigDecimal deliverycost;

    private String deliveryarea;

    private String deliverytime;

    private String deliverytype;

    private String centercode1;

    private String centercode2;

    private String centercode3;

    private String centercode4;

    private String centercode5;
    
    private String drugform;
    /**
     * Bean introspection derives the property name from getSpecification_value, so mappers see the
     * key specification_value, underscore included.
     */
    private String specification_value;
    
    private String packing;
    public String getPacking() {
		return packing;
	}

	public void setPacking(String packing) {
		this.packing = packing;
	}

	private String areaid;
    
    private String cityid;
    
    /**
     * Defaults to false, so an entity whose flag was never set makes a favorites row show the
     * not-on-sale toast instead of opening the detail screen.
     */
    private boolean marketable;
    
    public boolean isMarketable() {
		return marketable;
	}

	public void setMarketable(boolean marketable) {
		this.marketable = marketable;
	}

	public String getAreaid() {
		return areaid;
	}

	public void setAreaid(String areaid) {
		this.areaid = areaid;
	}

	public String getCityid() {
		return cityid;
	}

	public void setCityid(String cityid) {
		this.cityid = cityid;
	}

	public String getProducingarea() {
		return producingarea;
	}

	public void setProducingarea(String producingarea) {
		this.producingarea = producingarea;
	}

	public Long getProductid() {
        return productid;
    }

    public void setProductid(Long productid) {
        this.productid = productid;
    }

    public Long getStoreproductid() {
        return storeproductid;
    }

    public void setStoreproductid(Long storeproductid) {
        this.storeproductid = storeproductid;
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

	public String getFacturername() {
        return facturername;
    }

    public void setFacturername(String facturername) {
        this.facturername = facturername;
    }

	/**
	 * Declared after its accessors; its position has no effect. It is passed to the detail screen
	 * as DrugBrandName.
	 */
	private String facturername;

    public Long getMerchantid() {
        return merchantid;
    }

    public void setMerchantid(Long merchantid) {
        this.merchantid = merchantid;
    }

    public Long getStoreid() {
        return storeid;
    }

    public void setStoreid(Long storeid) {
        this.storeid = storeid;
    }

    public String getStorename() {
        return storename;
    }

    public void setStorename(String storename) {
        this.storename = storename;
    }

    private String storename;

    public String getShortname() {
        return shortname;
    }

    public void setShortname(String shortname) {
        this.shortname = shortname;
    }

    /**
     * Shown as the shop name in the favorites row and passed to the detail screen as
     * DrugStoreName.
     */
    private String shortname;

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

    public BigDecimal getDeliverycost() {
        return deliverycost;
    }

    public void setDeliverycost(BigDecimal deliverycost) {
        this.deliverycost = deliverycost;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public Long getCategory() {
        return category;
    }

    public void setCategory(Long category) {
        this.category = category;
    }

    public BigDecimal getCityprice() {
        return cityprice;
    }

    public void setCityprice(BigDecimal cityprice) {
        this.cityprice = cityprice;
    }

    private int stock;

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    /**
     * No relation to stock or rstock is enforced here; each of the three counts is set on its own.
     */
    private int allocatedStock;

    public int getAllocatedStock() {
        return allocatedStock;
    }

    public void setAllocatedStock(int allocatedStock) {
        this.allocatedStock = allocatedStock;
    }

    private int rstock;

    public int getRstock() {
        return rstock;
    }

    public void setRstock(int rstock) {
        this.rstock = rstock;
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

    public int getSales() {
        return sales;
    }

    public void setSales(int sales) {
        this.sales = sales;
    }

    public int getMonthsales() {
		return monthsales;
	}

	public void setMonthsales(int monthsales) {
		this.monthsales = monthsales;
	}

	public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getScorecount() {
        return scorecount;
    }

    public void setScorecount(int scorecount) {
        this.scorecount = scorecount;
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

	public BigDecimal getMarketprice() {
		return marketprice;
	}

	public void setMarketprice(BigDecimal marketprice) {
		this.marketprice = marketprice;
	}

	public int getWestorchina() {
		return westorchina;
	}

	public void setWestorchina(int westorchina) {
		this.westorchina = westorchina;
	}

	public String getSyz() {
		return syz;
	}

	public void setSyz(String syz) {
		this.syz = syz;
	}

	public String getCentercode1() {
		return centercode1;
	}

	public void setCentercode1(String centercode1) {
		this.centercode1 = centercode1;
	}

	public String getCentercode2() {
		return centercode2;
	}

	public void setCentercode2(String centercode2) {
		this.centercode2 = centercode2;
	}

	public String getCentercode3() {
		return centercode3;
	}

	public void setCentercode3(String centercode3) {
		this.centercode3 = centercode3;
	}

	public String getCentercode4() {
		return centercode4;
	}

	public void setCentercode4(String centercode4) {
		this.centercode4 = centercode4;
	}

	public String getCentercode5() {
		return centercode5;
	}

	public void setCentercode5(String centercode5) {
		this.centercode5 = centercode5;
	}

}
