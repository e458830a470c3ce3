package com.draretia.huiyanshihuo.home.model;

/**
 * A description template: its title and preview page.
 */
public class ShiTuMuban {

    private String id;
    private String title;
    /**
     * Each field may be null, as nothing in this class ever sets it.
     */
    private String previewImageUrl;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPreviewImageUrl() {
        return previewImageUrl;
    }
}
