/*
 * Wraps the PrePay deposit records returned by the pay-history query. The list is null until it is
 * set.
 */
package com.neusoft.gopayyt.inhospital.data;

import java.io.Serializable;
import java.util.List;

public class QueryInPrePayResponse implements Serializable{
    private static final long serialVersionUID = -4636379522508023218L;
    private List<PrePay> listPrePayList;//预交金记录列表

    public List<PrePay> getListPrePayList() {
        return listPrePayList;
    }

    public void setListPrePayList(List<PrePay> listPrePayList) {
        this.listPrePayList = listPrePayList;
    }
}
