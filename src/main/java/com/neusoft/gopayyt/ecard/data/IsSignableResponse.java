/*
 * A serializable response wrapping a Boolean rather than a primitive. It stays null until set, so
 * an unset flag is different from false.
 */
package com.neusoft.gopayyt.ecard.data;

import java.io.Serializable;

public class IsSignableResponse implements Serializable {
    private static final long serialVersionUID = -1447941761417333692L;

    /**
     * 是否可签名
     */
    private Boolean isSignable;

    public Boolean getSignable() {
        return isSignable;
    }

    public void setSignable(Boolean signable) {
        isSignable = signable;
    }
}
