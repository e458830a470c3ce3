/*
 * Read-only holder of one picture's url; no code here assigns it.
 */
package com.draretia.huiyanshihuo.home.model;

/**
 * One uploaded picture.
 */
public class ShituImg {

    private String url;

    public String getUrl() {
        return url;
    }
}
