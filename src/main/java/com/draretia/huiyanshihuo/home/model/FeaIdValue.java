/*
 * Pairs a value string with its vid, both held as plain strings behind accessors with no
 * validation.
 */
package com.draretia.huiyanshihuo.home.model;

public class FeaIdValue {
    private String value;
    private String vid;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }
}
