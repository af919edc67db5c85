/*
 * Serializable pair of a product ID and its promotion titles, the element type delivered through
 * getInfoForCart's callback. productId is a boxed Long, so it is null until set.
 */
package com.neusoft.gopayyt.store.promotion.data;

import java.io.Serializable;

/**
 * 描述：促销信息列表: EC单商品促销信息管理
 *
 */
public class ProductPromotionData implements Serializable {
    /**
     * Changing this value makes previously serialized instances unreadable.
     */
    private static final long serialVersionUID = -239204633136429921L;

    private Long productId;//商品ID

    private String promotionTitles;// 促销信息列表

    public Long getProductId() {
        return productId;
    }

    public void setProductId(Long productId) {
        this.productId = productId;
    }

    public String getPromotionTitles() {
        return promotionTitles;
    }

    public void setPromotionTitles(String promotionTitles) {
        this.promotionTitles = promotionTitles;
    }
}
