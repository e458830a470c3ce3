/*
 * Maps a dialog gravity and direction to an animation resource: BOTTOM gives a slide in or out,
 * CENTER gives a fade in or out, and any other gravity returns -1.
 */
package com.draretia.huiyanshihuo.widget.photoview.AlertView;

import android.view.Gravity;

import com.draretia.huiyanshihuo.R;

public class AlertAnimateUtil {
    private static final int INVALID = -1;

    static int getAnimationResource(int gravity, boolean isInAnimation) {
        switch (gravity) {
            case Gravity.BOTTOM:
                return isInAnimation ? R.anim.slide_in_bottom : R.anim.slide_out_bottom;
            case Gravity.CENTER:
                return isInAnimation ? R.anim.fade_in_center : R.anim.fade_out_center;
        }
        return INVALID;
    }
}
