/*
 * Groups a product's fields behind getters only. No method assigns them, so each field keeps its
 * default (null, false or 0) until filled from outside. The lists and nested objects are returned
 * as held, not copied.
 */
package com.draretia.huiyanshihuo.home.model;

import java.util.List;

/**
 * A product as the recognition, the draft and the product detail answer it.
 */
public class CreateEntity {

    private String productID;
    private String categoryID;
    private String categoryName;
    private String subject;
    private String description;
    private String webSite;
    private ShituImage image;
    /**
     * getAttributes returns this list itself, so a change made by a caller alters this object.
     */
    private List<AttrValues> attributes;
    private SaleInfo saleInfo;
    private ShippingInfo shippingInfo;
    private List<ShituSkuInfo> skuInfos;
    private boolean pictureAuth;
    private int qualityLevel;

    public String getProductID() {
        return productID;
    }

    public String getCategoryID() {
        return categoryID;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getSubject() {
        return subject;
    }

    public String getDescription() {
        return description;
    }

    public String getWebSite() {
        return webSite;
    }

    public ShituImage getImage() {
        return image;
    }

    public List<AttrValues> getAttributes() {
        return attributes;
    }

    public SaleInfo getSaleInfo() {
        return saleInfo;
    }

    public ShippingInfo getShippingInfo() {
        return shippingInfo;
    }

    public List<ShituSkuInfo> getSkuInfos() {
        return skuInfos;
    }

    public boolean isPictureAuth() {
        return pictureAuth;
    }

    public int getQualityLevel() {
        return qualityLevel;
    }
}
