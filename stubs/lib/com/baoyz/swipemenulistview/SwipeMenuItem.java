// Stand-in replacement of the SwipeMenuListView library's SwipeMenuItem, written for this project.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/** One item of a swipe menu: its width in pixels, background and icon. */
public class SwipeMenuItem {

    final Context context;
    Drawable background;
    Drawable icon;
    int width;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Id 0 leaves no icon here; the library looks it up and throws.
     */
    public void setIcon(int resId) {
        this.icon = resId == 0 ? null : context.getDrawable(resId);
    }
}
