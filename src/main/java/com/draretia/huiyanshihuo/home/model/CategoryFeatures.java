/*
 * Wraps a category's list of Feature entries in a single object. The setter stores the given list
 * reference as-is.
 */
package com.draretia.huiyanshihuo.home.model;

import java.util.List;

public class CategoryFeatures {
    /**
     * 分类属性列表
     */
    private List<Feature> categoryFeatures;

    public List<Feature> getCategoryFeatures() {
        return categoryFeatures;
    }

    public void setCategoryFeatures(List<Feature> categoryFeatures) {
        this.categoryFeatures = categoryFeatures;
    }
}
