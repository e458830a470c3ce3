/*
 * Flat record of one goods item: subject, stock, quality level, image path, linked product ID,
 * price, timestamps, recognition ID and time, sale type and amount. Each field has a plain getter
 * and setter with no checks. It implements Serializable, so the whole object can be written with
 * Java serialization; all of its fields are Strings or ints. Price and all times are held as
 * Strings, so arithmetic or ordering needs parsing first.
 */
package com.draretia.huiyanshihuo.home.model;

import java.io.Serializable;

public class NewGoodsModel implements Serializable {
    /**
     * 产品主题
     */
    private String subject;
    /**
     * 库存
     */
    private int stock;
    /**
     * 创建时间
     */
    private String createTime;
    /**
     * 修改时间
     */
    private String modifyTime;
    /**
     * 质量等级
     */
    private int qualityLevel;
    /**
     * 首图路径
     */
    private String imagePath;
    /**
     * 阿里产品id
     */
    private String aliProductId;
    /**
     * 识别时间
     */
    private String recogniseTime;
    /**
     * 价格
     */
    private String price;
    /**
     * Kept as a String alongside recogniseTime; no setter here checks that the two fields are set
     * together.
     */
    private String recogniseID;
    /**
     * 售卖类型
     */
    private int sightType;
    /**
     * amount is a separate int from stock. The code sets each independently and never derives one
     * from the other.
     */
    private int amount;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(String modifyTime) {
        this.modifyTime = modifyTime;
    }

    public int getQualityLevel() {
        return qualityLevel;
    }

    public void setQualityLevel(int qualityLevel) {
        this.qualityLevel = qualityLevel;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getAliProductId() {
        return aliProductId;
    }

    public void setAliProductId(String aliProductId) {
        this.aliProductId = aliProductId;
    }

    public String getRecogniseTime() {
        return recogniseTime;
    }

    public void setRecogniseTime(String recogniseTime) {
        this.recogniseTime = recogniseTime;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getRecogniseID() {
        return recogniseID;
    }

    public void setRecogniseID(String recogniseID) {
        this.recogniseID = recogniseID;
    }

    public int getSightType() {
        return sightType;
    }

    public void setSightType(int sightType) {
        this.sightType = sightType;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}
