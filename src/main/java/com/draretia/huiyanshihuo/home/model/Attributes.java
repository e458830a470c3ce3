/*
 * Plain holder for one product attribute with a numeric ID, an internal name, a display name and a
 * value, each read and written through accessors with no checks.
 */
package com.draretia.huiyanshihuo.home.model;

public class Attributes {
	private String attributeDisplayName;
	/**
	 * This attributeID is an int, unlike the String attribute IDs in AliAttribute and AttrValues.
	 */
	private int attributeID;
	private String attributeValue;
	private String attributeName;

	public void setAttributeID(int attributeID){
		this.attributeID = attributeID;
	}

	public int getAttributeID(){
		return attributeID;
	}

	public void setAttributeDisplayName(String attributeDisplayName){
		this.attributeDisplayName = attributeDisplayName;
	}

	public String getAttributeDisplayName(){
		return attributeDisplayName;
	}

	public void setAttributeValue(String attributeValue){
		this.attributeValue = attributeValue;
	}

	public String getAttributeValue(){
		return attributeValue;
	}

	public void setAttributeName(String attributeName){
		this.attributeName = attributeName;
	}

	public String getAttributeName(){
		return attributeName;
	}
}
