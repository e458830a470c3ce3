/*
 * Serializable holder of an address id and its text. fullAddress has a setter, while id has only a
 * getter and no method here assigns it.
 */
package com.draretia.huiyanshihuo.home.model;

import java.io.Serializable;

/**
 * A shipping-from address of the store.
 */
public class AliAddress implements Serializable {

    private String id;
    private String fullAddress;

    public String getId() {
        return id;
    }

    public String getFullAddress() {
        return fullAddress;
    }

    public void setFullAddress(String fullAddress) {
        this.fullAddress = fullAddress;
    }
}
