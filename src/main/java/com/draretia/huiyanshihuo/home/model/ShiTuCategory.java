package com.draretia.huiyanshihuo.home.model;

/**
 * A category goods can be recognised in.
 */
public class ShiTuCategory {

    /**
     * There are no setters or constructor, so both fields stay null unless filled reflectively.
     */
    private String categoryID;
    private String categoryName;

    public String getCategoryID() {
        return categoryID;
    }

    public String getCategoryName() {
        return categoryName;
    }
}
