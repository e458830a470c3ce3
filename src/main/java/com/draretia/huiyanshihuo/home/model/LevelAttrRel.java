package com.draretia.huiyanshihuo.home.model;

import java.util.List;

/**
 * An attribute and the attributes that depend on it.
 */
public class LevelAttrRel {

    private String fid;
    private List<String> subFids;

    public String getFid() {
        return fid;
    }

    public List<String> getSubFids() {
        return subFids;
    }
}
