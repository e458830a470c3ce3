/*
 * Plain holder for a product's sale terms, read and written only through getters and setters:
 * stock on sale, minimum order quantity, mixed-wholesale and price-authorization flags, tiered
 * price ranges, quote type, sale type, online-trade support and pricing unit.
 */
package com.draretia.huiyanshihuo.home.model;

import java.util.List;

public class SaleInfo {

	/**
	 * A double here, whereas SkuAttri and SkuInfos keep amountOnSale as an int.
	 */
	private double amountOnSale;
	private int minOrderQuantity;
	private boolean mixWholeSale;
	/**
	 * boolean here, while ProductOrderDetail stores priceAuth and supportOnlineTrade as ints, so
	 * conversions must map true and false to its int values.
	 */
	private boolean priceAuth;
	private List<PriceRanges> priceRanges ;
	private int quoteType;
	private String saleType;
	private boolean supportOnlineTrade;
	private String unit;

	public double getAmountOnSale() {
		return amountOnSale;
	}

	public void setAmountOnSale(double amountOnSale) {
		this.amountOnSale = amountOnSale;
	}

	public int getMinOrderQuantity() {
		return minOrderQuantity;
	}

	public void setMinOrderQuantity(int minOrderQuantity) {
		this.minOrderQuantity = minOrderQuantity;
	}

	public boolean isMixWholeSale() {
		return mixWholeSale;
	}

	public void setMixWholeSale(boolean mixWholeSale) {
		this.mixWholeSale = mixWholeSale;
	}

	public boolean isPriceAuth() {
		return priceAuth;
	}

	public void setPriceAuth(boolean priceAuth) {
		this.priceAuth = priceAuth;
	}

	public int getQuoteType() {
		return quoteType;
	}

	public void setQuoteType(int quoteType) {
		this.quoteType = quoteType;
	}

	public String getSaleType() {
		return saleType;
	}

	public void setSaleType(String saleType) {
		this.saleType = saleType;
	}

	public boolean isSupportOnlineTrade() {
		return supportOnlineTrade;
	}

	public void setSupportOnlineTrade(boolean supportOnlineTrade) {
		this.supportOnlineTrade = supportOnlineTrade;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public List<PriceRanges> getPriceRanges() {
		return priceRanges;
	}

	public void setPriceRanges(List<PriceRanges> priceRanges) {
		this.priceRanges = priceRanges;
	}

}
