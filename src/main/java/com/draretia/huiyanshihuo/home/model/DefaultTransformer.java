package com.draretia.huiyanshihuo.home.model;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The plain sliding page change: each page is reset to no rotation, scale or extra offset, and a
 * page wholly off screen is made transparent.
 */
public class DefaultTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View page, float position) {
        // Every property is set back, so a page left rotated, scaled or moved by a transformer
        // used earlier is shown plainly again.
        page.setRotation(0);
        page.setRotationX(0);
        page.setRotationY(0);
        page.setScaleX(1);
        page.setScaleY(1);
        page.setTranslationX(0);
        page.setTranslationY(0);
        // Only pages between -1 and 1, that is, partly on screen, stay opaque.
        page.setAlpha(position <= -1f || position >= 1f ? 0f : 1f);
    }
}
