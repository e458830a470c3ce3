/*
 * Holds one product's full record: subject and description, category ID and name, status and type,
 * nested shipping, sale and image objects, and lists of group IDs, SKU entries, attributes and
 * extended info. It implements Serializable, so Java serialization writes every non-transient
 * field. Each referenced object must therefore itself be Serializable, or writing throws
 * NotSerializableException. Accessors store and return references directly, including the lists,
 * so changes made through a returned list are seen by this object.
 */
package com.draretia.huiyanshihuo.home.model;

import java.io.Serializable;
import java.util.List;

public class ProductInfo implements Serializable {
    private ShippingInfo shippingInfo;
    private String lastUpdateTime;
    /**
     * Group IDs are Integers, while productID and categoryID below are longs, so mixing them needs
     * explicit conversion.
     */
    private List<Integer> groupID;
    private Image image;
    private String description;
    private List<SkuInfos> skuInfos;
    /**
     * Each entry is an Attributes holder from this package with an int ID, a name, a display name
     * and a value.
     */
    private List<Attributes> attributes;
    private List<ExtendInfos> extendInfos;
    private String subject;
    private SaleInfo saleInfo;
    private String createTime;
    private boolean pictureAuth;
    /**
     * Plain int with no range check in its setter; the code gives it no unit.
     */
    private int periodOfValidity;
    private String status;
    private long productID;
    private String productType;
    private long categoryID;
    private String categoryName;
    private int bizType;
    private int qualityLevel;
    /**
     * expireTime, createTime and lastUpdateTime are all Strings, so they order correctly as text
     * only if their format happens to sort that way.
     */
    private String expireTime;
    private String language;

    public void setImage(Image image){
        this.image = image;
    }

    public Image getImage(){
        return image;
    }

    public void setExtendInfos(List<ExtendInfos> extendInfos){
        this.extendInfos = extendInfos;
    }

    public List<ExtendInfos> getExtendInfos(){
        return extendInfos;
    }

    public void setBizType(int bizType){
        this.bizType = bizType;
    }

    public int getBizType(){
        return bizType;
    }

    public void setProductID(long productID){
        this.productID = productID;
    }

    public long getProductID(){
        return productID;
    }

    public void setSubject(String subject){
        this.subject = subject;
    }

    public String getSubject(){
        return subject;
    }

    public void setGroupID(List<Integer> groupID){
        this.groupID = groupID;
    }

    public List<Integer> getGroupID(){
        return groupID;
    }

    public void setShippingInfo(ShippingInfo shippingInfo){
        this.shippingInfo = shippingInfo;
    }

    public ShippingInfo getShippingInfo(){
        return shippingInfo;
    }

    public void setDescription(String description){
        this.description = description;
    }

    public String getDescription(){
        return description;
    }

    public void setSkuInfos(List<SkuInfos> skuInfos){
        this.skuInfos = skuInfos;
    }

    public List<SkuInfos> getSkuInfos(){
        return skuInfos;
    }

    public void setLanguage(String language){
        this.language = language;
    }

    public String getLanguage(){
        return language;
    }

    public void setQualityLevel(int qualityLevel){
        this.qualityLevel = qualityLevel;
    }

    public int getQualityLevel(){
        return qualityLevel;
    }

    public void setCategoryName(String categoryName){
        this.categoryName = categoryName;
    }

    public String getCategoryName(){
        return categoryName;
    }

    public void setExpireTime(String expireTime){
        this.expireTime = expireTime;
    }

    public String getExpireTime(){
        return expireTime;
    }

    public void setSaleInfo(SaleInfo saleInfo){
        this.saleInfo = saleInfo;
    }

    public SaleInfo getSaleInfo(){
        return saleInfo;
    }

    public void setCreateTime(String createTime){
        this.createTime = createTime;
    }

    public String getCreateTime(){
        return createTime;
    }

    public void setAttributes(List<Attributes> attributes){
        this.attributes = attributes;
    }

    public List<Attributes> getAttributes(){
        return attributes;
    }

    public void setPictureAuth(boolean pictureAuth){
        this.pictureAuth = pictureAuth;
    }

    /**
     * The boolean getter uses the get prefix rather than is; both forms are valid JavaBeans
     * accessors for a boolean property.
     */
    public boolean getPictureAuth(){
        return pictureAuth;
    }

    public void setPeriodOfValidity(int periodOfValidity){
        this.periodOfValidity = periodOfValidity;
    }

    public int getPeriodOfValidity(){
        return periodOfValidity;
    }

    public void setProductType(String productType){
        this.productType = productType;
    }

    public String getProductType(){
        return productType;
    }

    public void setCategoryID(long categoryID){
        this.categoryID = categoryID;
    }

    public long getCategoryID(){
        return categoryID;
    }

    public void setStatus(String status){
        this.status = status;
    }

    public String getStatus(){
        return status;
    }

    public void setLastUpdateTime(String lastUpdateTime){
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getLastUpdateTime(){
        return lastUpdateTime;
    }
}
