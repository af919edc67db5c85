/*
 * Serializable holder for one advertisement image, accessed only through getters and setters that
 * do no checks. The defaults differ by field: imageUrl and templateUrl start null, adTitle and
 * subtitle start as empty strings, and the two ints start at 0. Callers therefore need null checks
 * on the URLs but not on the titles.
 */
package com.neusoft.gopayyt.store.promotion.data;

import java.io.Serializable;

/**
 * 响应实体类
 *
 */
public class ImageResponseData implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable after compatible edits to the
     * class; changing it makes older serialized data fail with InvalidClassException.
     */
    private static final long serialVersionUID = -7835270556787581244L;

    private String imageUrl = null;// 图片的url

    private String adTitle = "";//广告标题

    private String subtitle = "";//广告副标题

    private int adPosition = 0;//广告位置

    private int proTemplate = 0;//商品链接模板

    private String templateUrl = null;//模板链接url

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public void setAdTitle(String adTitle) {
        this.adTitle = adTitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public int getAdPosition() {
        return adPosition;
    }

    public void setAdPosition(int adPosition) {
        this.adPosition = adPosition;
    }

    public int getProTemplate() {
        return proTemplate;
    }

    public void setProTemplate(int proTemplate) {
        this.proTemplate = proTemplate;
    }

    public String getTemplateUrl() {
        return templateUrl;
    }

    public void setTemplateUrl(String templateUrl) {
        this.templateUrl = templateUrl;
    }
}
