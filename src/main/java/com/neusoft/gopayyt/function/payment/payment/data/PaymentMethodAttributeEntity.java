/*
 * Ties a cityId, siypeCode and paymethodid to an attribute String and an int orders value, as a
 * serializable bean whose accessors only store and return fields.
 */
package com.neusoft.gopayyt.function.payment.payment.data;

import java.io.Serializable;

public class PaymentMethodAttributeEntity implements Serializable{

    /**
     * Fixed so adding fields keeps earlier serialized instances readable; changing it breaks them.
     */
    private static final long serialVersionUID = 6928030527364015835L;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Boxed Long, so id is null until set, while the int fields below start at 0.
     */
    private Long id;

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    private int cityId;

    public String getSiypeCode() {
        return siypeCode;
    }

    public void setSiypeCode(String siypeCode) {
        this.siypeCode = siypeCode;
    }

    private String siypeCode;

    public int getPaymethodid() {
        return paymethodid;
    }

    public void setPaymethodid(int paymethodid) {
        this.paymethodid = paymethodid;
    }

    private int paymethodid;

    public String getAttribute() {
        return attribute;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    private String attribute;

    public int getOrders() {
        return orders;
    }

    public void setOrders(int orders) {
        this.orders = orders;
    }

    private int orders;
}
