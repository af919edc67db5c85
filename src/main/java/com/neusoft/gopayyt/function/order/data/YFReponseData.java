/*
 * Pairs a storeid with a BigDecimal yf amount as a serializable bean; both read as null until set.
 */
package com.neusoft.gopayyt.function.order.data;

import java.io.Serializable;
import java.math.BigDecimal;

public class YFReponseData implements Serializable {

    private static final long serialVersionUID = -8324387487227718134L;

    private String storeid;
    /**
     * BigDecimal equals counts scale, so 5.0 and 5.00 differ, while compareTo treats them as
     * equal.
     */
    private BigDecimal yf;

    public String getStoreid() {
        return storeid;
    }

    public void setStoreid(String storeid) {
        this.storeid = storeid;
    }

    public BigDecimal getYf() {
        return yf;
    }

    public void setYf(BigDecimal yf) {
        this.yf = yf;
    }
}
