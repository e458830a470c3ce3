/*
 * One SKU record with stock, attribute list, cargo number, numeric sku id, sku code, sale price,
 * cost price, retail price and String spec id, all set and read through plain accessors with no
 * checks.
 */
package com.draretia.huiyanshihuo.home.model;

import java.util.List;

public class SkuInfos{
	    private int amountOnSale;
	    private List<Attributes> attributes;
	    private String cargoNumber;
	    /**
	     * skuId is a long while specId and skuCode are Strings; the three are stored independently
	     * and nothing keeps them consistent.
	     */
	    private long skuId;
	    /**
	     * price, consignPrice and retailPrice are independent doubles; no ordering among them is
	     * enforced, and each reads 0.0 until set.
	     */
	    private double price;
	    private String skuCode;
		private double consignPrice; //成本价
		private double retailPrice; //零售价
		private String specId; //规格id


	public void setSpecId(String specId) {
		this.specId = specId;
	}
	public String getSpecId() {
		return specId;
	}
		public void setConsignPrice(double consignPrice) {
			this.consignPrice = consignPrice;
		}
		
		public double getConsignPrice() {
			return consignPrice;
		}
	    public void setPrice(double price) {
			this.price = price;
		}
	    public double getPrice() {
			return price;
		}
	    public void setAmountOnSale(int amountOnSale) {
			this.amountOnSale = amountOnSale;
		}
	    public int getAmountOnSale() {
			return amountOnSale;
		}
	    public void setAttributes(List<Attributes> attributes) {
			this.attributes = attributes;
		}
	    public List<Attributes> getAttributes() {
			return attributes;
		}
	    public void setCargoNumber(String cargoNumber) {
			this.cargoNumber = cargoNumber;
		}
	    public String getCargoNumber() {
			return cargoNumber;
		}
		public void setRetailPrice(double retailPrice) {
			this.retailPrice = retailPrice;
		}
		public double getRetailPrice() {
			return retailPrice;
		}
	    public void setSkuCode(String skuCode) {
			this.skuCode = skuCode;
		}
	    public String getSkuCode() {
			return skuCode;
		}
	    public void setSkuId(long skuId) {
			this.skuId = skuId;
		}
	    public long getSkuId() {
			return skuId;
		}
		
}
