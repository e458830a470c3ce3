/*
 * Describes one attribute of a category: string codes for feature, field and input type, a
 * requirement marker and an order, a set of boolean flags, a parent ID, and the list of FeaIdValue
 * choices. Every field is set and read only through accessors, which do no checking or conversion.
 * Several fields that look numeric or boolean are strings, so callers must parse them before
 * comparing or sorting.
 */
package com.draretia.huiyanshihuo.home.model;

import java.util.List;

public class Feature {
    private String featureType;
    private String fid;
    private String fieldType;
    private String inputType;
    private boolean isKeyAttr;
    /**
     * isNeeded is a String even though its name reads like a flag, so checks on it must compare
     * text rather than test a boolean.
     */
    private String isNeeded;
    private boolean isSpecAttr;
    private boolean isSpecExtendedAttr;
    private boolean isSpecPicAttr;
    private boolean isSuggestion;
    private boolean isSupportDefinedValues;
    private String name;
    /**
     * order is a String, so sorting by it as text puts "10" before "9"; parse it to a number first
     * for numeric ordering.
     */
    private String order;
    private String parentId;
    /**
     * Holds the allowed id and value pairs for this feature. It stays null until
     * setFeatureIdValues is called, and the setter stores the given list reference unchanged.
     */
    private List<FeaIdValue> featureIdValues;

    public List<FeaIdValue> getFeatureIdValues() {
        return featureIdValues;
    }

    public void setFeatureIdValues(List<FeaIdValue> featureIdValues) {
        this.featureIdValues = featureIdValues;
    }

    public String getFeatureType() {
        return featureType;
    }

    public void setFeatureType(String featureType) {
        this.featureType = featureType;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getInputType() {
        return inputType;
    }

    public void setInputType(String inputType) {
        this.inputType = inputType;
    }

    public boolean isKeyAttr() {
        return isKeyAttr;
    }

    public void setKeyAttr(boolean keyAttr) {
        isKeyAttr = keyAttr;
    }

    public String getIsNeeded() {
        return isNeeded;
    }

    public void setIsNeeded(String isNeeded) {
        this.isNeeded = isNeeded;
    }

    public boolean isSpecAttr() {
        return isSpecAttr;
    }

    public void setSpecAttr(boolean specAttr) {
        isSpecAttr = specAttr;
    }

    public boolean isSpecExtendedAttr() {
        return isSpecExtendedAttr;
    }

    public void setSpecExtendedAttr(boolean specExtendedAttr) {
        isSpecExtendedAttr = specExtendedAttr;
    }

    public boolean isSpecPicAttr() {
        return isSpecPicAttr;
    }

    public void setSpecPicAttr(boolean specPicAttr) {
        isSpecPicAttr = specPicAttr;
    }

    public boolean isSuggestion() {
        return isSuggestion;
    }

    public void setSuggestion(boolean suggestion) {
        isSuggestion = suggestion;
    }

    public boolean isSupportDefinedValues() {
        return isSupportDefinedValues;
    }

    public void setSupportDefinedValues(boolean supportDefinedValues) {
        isSupportDefinedValues = supportDefinedValues;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
}
