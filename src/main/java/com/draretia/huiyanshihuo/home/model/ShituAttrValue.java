/*
 * Read-only holder of one attribute value with its value id and a custom flag; no setters or
 * constructor exist, so no code here assigns these private fields and they must be filled from
 * outside.
 */
package com.draretia.huiyanshihuo.home.model;

import java.io.Serializable;

/**
 * One recognised attribute and its value; Serializable, as it travels inside ShiHuoEntity.
 */
public class ShituAttrValue implements Serializable {

    private String attributeID;
    private String attributeName;
    private boolean isCustom;
    private String value;
    private String valueID;

    public String getAttributeID() {
        return attributeID;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public boolean isCustom() {
        return isCustom;
    }

    public String getValue() {
        return value;
    }

    public String getValueID() {
        return valueID;
    }
}
