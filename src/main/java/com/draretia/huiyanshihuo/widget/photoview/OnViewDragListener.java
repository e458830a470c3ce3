package com.draretia.huiyanshihuo.widget.photoview;

/**
 * 拖动事件监听器
 *
 */
public interface OnViewDragListener {

    /**
     * 拖动时回调
     *
     * @param dx
     * @param dy
     */
    void onDrag(float dx, float dy);
}
