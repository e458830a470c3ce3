/*
 * Read-only holder of four string fields; no method here assigns them, so each field stays null
 * until something fills it directly.
 */
package com.draretia.huiyanshihuo.banner.model;

/**
 * Goods sent: name, quantity with unit, and picture.
 */
public class SendGoods {

    private String goodName;
    private String quantity;
    private String unit;
    private String imgUrl;

    public String getGoodName() {
        return goodName;
    }

    public String getQuantity() {
        return quantity;
    }

    public String getUnit() {
        return unit;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
