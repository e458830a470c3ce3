package com.draretia.huiyanshihuo.personal.model;

/**
 * A permission of the member, by its code.
 */
public class RootBean {

    /**
     * May be null, as nothing in this class sets it.
     */
    private String resCode;

    public String getResCode() {
        return resCode;
    }
}
