/*
 * Wraps a list of News under rows; getRows returns the held list itself, which is null until
 * filled.
 */
package com.draretia.huiyanshihuo.home.model;

import com.draretia.huiyanshihuo.banner.model.News;
import java.util.List;

/**
 * A page of news.
 */
public class BigNews {

    private List<News> rows;

    public List<News> getRows() {
        return rows;
    }
}
