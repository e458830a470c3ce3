package com.draretia.huiyanshihuo.home.model;

import java.util.ArrayList;

/**
 * The cached store product, of which its attributes are read.
 */
public class AliProductInfo {

    /**
     * There is no setter, so attributes stays null unless filled by reflection.
     */
    private ArrayList<AliAttribute> attributes;

    public ArrayList<AliAttribute> getAttributes() {
        return attributes;
    }
}
