/*
 * One SKU's stock, merchant code, quoted price, retail price and AttriIdValue attribute list;
 * fields are declared after their accessors.
 */
package com.draretia.huiyanshihuo.home.model;

import java.util.List;

public class SkuAttri {
 
	public int getAmountOnSale() {
		return amountOnSale;
	}
	public void setAmountOnSale(int amountOnSale) {
		this.amountOnSale = amountOnSale;
	}
	public String getCargoNumber() {
		return cargoNumber;
	}
	public void setCargoNumber(String cargoNumber) {
		this.cargoNumber = cargoNumber;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public List<AttriIdValue> getAttributes() {
		return attributes;
	}
	public void setAttributes(List<AttriIdValue> attributes) {
		this.attributes = attributes;
	}
	public double getRetailPrice() {
		return retailPrice;
	}
	public void setRetailPrice(double retailPrice) {
		this.retailPrice = retailPrice;
	}
	
	/**
	 * int stock, so a value copied from a double source loses its fraction when cast.
	 */
	private int amountOnSale; //库存
	private String cargoNumber; //商家编码
	private double price; //报价
	private List<AttriIdValue> attributes;
	
	/**
	 * Kept apart from price; nothing here compares the two or derives one from the other.
	 */
	private double retailPrice;
	
}
