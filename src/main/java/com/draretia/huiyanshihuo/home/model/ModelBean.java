package com.draretia.huiyanshihuo.home.model;

import java.io.Serializable;

/**
 * A 3D model to photograph goods against: its id and picture.
 */
public class ModelBean implements Serializable {

    private String id;
    private String url;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
