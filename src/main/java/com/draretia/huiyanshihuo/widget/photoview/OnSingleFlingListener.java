/*
 * Callback for a fling gesture, given both motion events and the velocities.
 */
package com.draretia.huiyanshihuo.widget.photoview;

import android.view.MotionEvent;

/**
 * 快速滑动回调
 */
public interface OnSingleFlingListener {

    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
}
