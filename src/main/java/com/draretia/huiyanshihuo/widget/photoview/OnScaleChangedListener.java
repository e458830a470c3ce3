package com.draretia.huiyanshihuo.widget.photoview;

/**
 * 缩放时触发回调.
 */
public interface OnScaleChangedListener {

    /**
     * 回调缩放
     *
     * @param scaleFactor
     * @param focusX
     * @param focusY
     */
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
