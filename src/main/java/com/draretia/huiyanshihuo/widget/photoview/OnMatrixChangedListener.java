package com.draretia.huiyanshihuo.widget.photoview;

import android.graphics.RectF;

/**
 * Callback when the Matrix displayed by this view changes.
 *
 * @see PhotoView#getDisplayMatrix()
 */
public interface OnMatrixChangedListener {

    /**
     * Callback for when the Matrix displayed by this view changes.
     *
     * @param rect - Rectangle displaying the updated Matrix bounds. This shouldn't be modified.
     */
    void onMatrixChanged(RectF rect);
}
