/*
 * Wraps a product's CreateEntity payload together with its approval, creation, expiry and
 * last-update times, all kept as Strings. Every field is only set and read through accessors, and
 * the payload reference is stored as given.
 */
package com.draretia.huiyanshihuo.home.model;

public class ProductDetail {
    private String approvedTime;
    private String createTime;
    private String expireTime;
    private String lastUpdateTime;
    /**
     * Typed as CreateEntity rather than the ProductInfo class in this package.
     */
    private CreateEntity productInfo;

    public void setExpireTime(String expireTime){
        this.expireTime = expireTime;
    }

    public String getExpireTime(){
        return expireTime;
    }

    public void setCreateTime(String createTime){
        this.createTime = createTime;
    }

    public String getCreateTime(){
        return createTime;
    }

    public void setApprovedTime(String approvedTime){
        this.approvedTime = approvedTime;
    }

    public String getApprovedTime(){
        return approvedTime;
    }

    public void setProductInfo(CreateEntity productInfo){
        this.productInfo = productInfo;
    }

    public CreateEntity getProductInfo(){
        return productInfo;
    }

    public void setLastUpdateTime(String lastUpdateTime){
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getLastUpdateTime(){
        return lastUpdateTime;
    }
}
