/*
 * Holds Universal Image Loader display options. One fixed set is shared by every plain network
 * picture. A fresh rounded-corner set is built on each call for logos, and callers pass it to the
 * loader themselves.
 */
package com.draretia.huiyanshihuo.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Pictures from the network through Universal Image Loader (set up in MyApp).
 */
public class ImageLoaderUtils {

    /**
     * Built once and reused by every displayFromHttp call. RGB_565 keeps no alpha and takes two
     * bytes a pixel, half of ARGB_8888.
     */
    private static final DisplayImageOptions HTTP_OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    public static void displayFromHttp(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, HTTP_OPTIONS);
    }

    /**
     * The member's logo: cached, with rounded corners.
     */
    public static DisplayImageOptions forLogoImg() {
        // Makes a new options object on every call. The displayer rounds the corners with a radius
        // of 20 pixels.
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(20))
                .build();
    }
}
