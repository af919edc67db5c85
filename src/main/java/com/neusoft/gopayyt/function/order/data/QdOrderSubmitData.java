/*
 * Carries the fields of one order submission as a mutable, serializable bean: each property is
 * written through its setter and read back unchanged through its getter, with no checks or
 * defaults beyond Java's own, so a String or list left unset reads as null and an int left unset
 * reads as 0.
 */
package com.neusoft.gopayyt.function.order.data;

import com.neusoft.gopayyt.function.coupon.data.StoreCouponRelation;

import java.io.Serializable;
import java.util.List;

public class QdOrderSubmitData implements Serializable {

    /**
     * Fixed so the serialized form stays readable as fields are added; changing this number makes
     * earlier serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = -6333434018207536596L;

    private String qodid;
    private String bid;
    /**
     * Primitive ints, here and in paymentmethod, cannot be null, so a value never set cannot be
     * told apart from an explicit 0.
     */
    private int pstype;
    private String cfid;
    private String cfdate;
    private String cflinks;
    private String remark;
    private List<StoreCouponRelation> storeCouponRelationList;
    private int paymentmethod;
    private String orderToken;

    public String getOrderToken() {
        return orderToken;
    }

    public void setOrderToken(String orderToken) {
        this.orderToken = orderToken;
    }

    public String getQodid() {
        return qodid;
    }

    public void setQodid(String qodid) {
        this.qodid = qodid;
    }

    public String getBid() {
        return bid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public int getPstype() {
        return pstype;
    }

    public void setPstype(int pstype) {
        this.pstype = pstype;
    }

    public String getCfid() {
        return cfid;
    }

    public void setCfid(String cfid) {
        this.cfid = cfid;
    }

    public String getCfdate() {
        return cfdate;
    }

    public void setCfdate(String cfdate) {
        this.cfdate = cfdate;
    }

    public String getCflinks() {
        return cflinks;
    }

    public void setCflinks(String cflinks) {
        this.cflinks = cflinks;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public List<StoreCouponRelation> getStoreCouponRelationList() {
        return storeCouponRelationList;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show up through
     * the getter.
     */
    public void setStoreCouponRelationList(List<StoreCouponRelation> storeCouponRelationList) {
        this.storeCouponRelationList = storeCouponRelationList;
    }

    public int getPaymentmethod() {
        return paymentmethod;
    }

    public void setPaymentmethod(int paymentmethod) {
        this.paymentmethod = paymentmethod;
    }
}
