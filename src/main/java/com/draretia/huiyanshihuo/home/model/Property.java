/*
 * Serializable description of one product attribute: its id, name, input type, the list of
 * AttrValues it offers, one chosen AttrValues, and flags for SKU use and required input. Identity
 * rests on the name alone through equals and hashCode, so lists and sets of Property match entries
 * by name whatever their ids or values.
 */
package com.draretia.huiyanshihuo.home.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Property implements Serializable {

	private String attrID;
	/**
	 * An int value id held beside the String attrID; the class sets no link between them.
	 */
	private int attrValueID;
	private String name;
	private ArrayList<AttrValues> attrValues;
	private String inputType;// 1：属性为选择框属性，0：属性为文本框属性，2：文本下拉框
	private boolean isSKUAttribute;
	private boolean required;
	/**
	 * A single selected AttrValues kept apart from the attrValues list; nothing checks that it is
	 * one of that list's entries.
	 */
	private AttrValues checkAttrValues;
	private String key;
	private String aspect;

	@Override
	public String toString() {
		return "Property [attrID=" + attrID + ", name=" + name + "]";
	}

	public String getAspect() {
		return aspect;
	}

	public void setAspect(String aspect) {
		this.aspect = aspect;
	}

	public String getAttrID() {
		return attrID;
	}

	public void setAttrID(String attrID) {
		this.attrID = attrID;
	}

	public ArrayList<AttrValues> getAttrValues() {
		return attrValues;
	}

	public void setAttrValues(ArrayList<AttrValues> attrValues) {
		this.attrValues = attrValues;
	}

	public String getInputType() {
		return inputType;
	}

	public void setInputType(String inputType) {
		this.inputType = inputType;
	}

	public boolean isSKUAttribute() {
		return isSKUAttribute;
	}

	public void setSKUAttribute(boolean isSKUAttribute) {
		this.isSKUAttribute = isSKUAttribute;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	public AttrValues getCheckAttrValues() {
		return checkAttrValues;
	}

	public void setCheckAttrValues(AttrValues checkAttrValues) {
		this.checkAttrValues = checkAttrValues;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * Two properties are equal when their names match; hashCode follows the name too.
	 */
	@Override
	public boolean equals(Object o) {
		// Null and other types are not equal. A null name on this object throws
		// NullPointerException.
		if (!(o instanceof Property)) {
			return false;
		}
		Property p = (Property) o;
		return name.equals(p.getName());
	}

	@Override
	public int hashCode() {
		// A null name hashes to 0 instead of throwing, and equal names give equal hashes, matching
		// equals.
		return name == null ? 0 : name.hashCode();
	}

	public int getAttrValueID() {
		return attrValueID;
	}

	public void setAttrValueID(int attrValueID) {
		this.attrValueID = attrValueID;
	}
}
