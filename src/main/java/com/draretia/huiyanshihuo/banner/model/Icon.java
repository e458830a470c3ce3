package com.draretia.huiyanshihuo.banner.model;

/**
 * A grid icon: its drawable and text.
 */
public class Icon {

    /**
     * There are no setters or constructor, so the fields stay 0 and null unless filled by
     * reflection.
     */
    private int icon;
    private String text;

    public int getIcon() {
        return icon;
    }

    public String getText() {
        return text;
    }
}
