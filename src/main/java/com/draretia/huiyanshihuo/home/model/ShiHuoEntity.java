/*
 * Serializable holder of an article number, category id, recognise id and a list of ShituAttrValue
 * attributes; Java serialization writes the list's elements too, so ShituAttrValue must also be
 * serializable when the list is non-empty.
 */
package com.draretia.huiyanshihuo.home.model;

import java.io.Serializable;
import java.util.List;

public class ShiHuoEntity implements Serializable{
	private String articleNumber;
	private String categoryID;
	private String recogniseID;
	private List<ShituAttrValue> attributes;
	public String getArticleNumber() {
		return articleNumber;
	}
	public void setArticleNumber(String articleNumber) {
		this.articleNumber = articleNumber;
	}
	public String getCategoryID() {
		return categoryID;
	}
	public void setCategoryID(String categoryID) {
		this.categoryID = categoryID;
	}
	public String getRecogniseID() {
		return recogniseID;
	}
	public void setRecogniseID(String recogniseID) {
		this.recogniseID = recogniseID;
	}
	public List<ShituAttrValue> getAttributes() {
		return attributes;
	}
	public void setAttributes(List<ShituAttrValue> attributes) {
		this.attributes = attributes;
	}
	
}
