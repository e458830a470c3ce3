package com.draretia.huiyanshihuo.home.model;

/**
 * One attribute of a SKU: its id, name and value.
 */
public class ShituAttr {

    /**
     * Without setters or a constructor, each field stays null unless written reflectively.
     */
    private String attributeID;
    private String attributeName;
    private String attributeValue;

    public String getAttributeID() {
        return attributeID;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public String getAttributeValue() {
        return attributeValue;
    }
}
