package com.draretia.huiyanshihuo.home.model;

import java.util.List;

/**
 * The pictures of a product, as paths on the picture server.
 */
public class ShituImage {

    /**
     * May be null, as nothing here sets it; check it before iterating.
     */
    private List<String> images;

    public List<String> getImages() {
        return images;
    }
}
