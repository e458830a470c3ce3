/*
 * Shipping settings for a product: freight template id, ship-from address id and text, and unit
 * weight, all Strings.
 */
package com.draretia.huiyanshihuo.home.model;

public class ShippingInfo {
	
	/**
	 * Spelled freightTemplateID here but freightTemplateId in ProductOrderDetail, whose address
	 * text field is sendGoodsAddressName, so copying between them must map names by hand.
	 */
	private String freightTemplateID;
	private String sendGoodsAddressId;
	private String sendGoodsAddressText;
	private String unitWeight;
	public String getFreightTemplateID() {
		return freightTemplateID;
	}
	public void setFreightTemplateID(String freightTemplateID) {
		this.freightTemplateID = freightTemplateID;
	}
	public String getSendGoodsAddressId() {
		return sendGoodsAddressId;
	}
	public void setSendGoodsAddressId(String sendGoodsAddressId) {
		this.sendGoodsAddressId = sendGoodsAddressId;
	}
	public String getSendGoodsAddressText() {
		return sendGoodsAddressText;
	}
	public void setSendGoodsAddressText(String sendGoodsAddressText) {
		this.sendGoodsAddressText = sendGoodsAddressText;
	}
	public String getUnitWeight() {
		return unitWeight;
	}
	public void setUnitWeight(String unitWeight) {
		this.unitWeight = unitWeight;
	}

}
