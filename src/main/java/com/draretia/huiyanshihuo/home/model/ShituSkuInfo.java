/*
 * One SKU entry: stock on sale as a double, its ShituAttr attribute list, a consign price and a
 * spec id.
 */
package com.draretia.huiyanshihuo.home.model;

import java.util.List;

public class ShituSkuInfo {

	
	/**
	 * double here, unlike the int amountOnSale in SkuAttri and SkuInfos, so copying stock across
	 * needs a cast.
	 */
	private double amountOnSale;
	private List<ShituAttr> attributes;
	private double consignPrice;
	private String specId;
	public double getAmountOnSale() {
		return amountOnSale;
	}
	public void setAmountOnSale(double amountOnSale) {
		this.amountOnSale = amountOnSale;
	}
	public List<ShituAttr> getAttributes() {
		return attributes;
	}
	public void setAttributes(List<ShituAttr> attributes) {
		this.attributes = attributes;
	}
 

 
	public String getSpecId() {
		return specId;
	}
	public void setSpecId(String specId) {
		this.specId = specId;
	}
	public double getConsignPrice() {
		return consignPrice;
	}
	public void setConsignPrice(double consignPrice) {
		this.consignPrice = consignPrice;
	}
	
	
}
