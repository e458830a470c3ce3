package com.draretia.huiyanshihuo.banner.model;

/**
 * One news item of the banner: its title and picture.
 */
public class News {

    /**
     * There are no setters, so the fields stay null unless filled by reflection.
     */
    private String id;
    private String title;
    private String banner;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getBanner() {
        return banner;
    }
}
