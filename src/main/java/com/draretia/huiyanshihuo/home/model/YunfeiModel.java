/*
 * Read-only id and name of a freight template; no code here assigns its fields.
 */
package com.draretia.huiyanshihuo.home.model;

import java.io.Serializable;

/**
 * A freight template of the store.
 */
public class YunfeiModel implements Serializable {

    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
