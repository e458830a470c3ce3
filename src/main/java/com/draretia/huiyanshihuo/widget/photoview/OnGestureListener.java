package com.draretia.huiyanshihuo.widget.photoview;

/**
 * Package-private, so it can only be implemented within this package.
 */
interface OnGestureListener {

    /**
     * @param startX The X coordinate of the initial down event
     * @param startY The Y coordinate of the initial down event
     * @param velocityX X 方向上的速度
     * @param velocityY Y 方向上的速度
     */
    void onFling(float startX, float startY, float velocityX, float velocityY);


    /**
     * 多点触摸缩放，此事件先于drag() 调用。
     *
     * @param scaleFactor
     * @param focusX
     * @param focusY
     */
    void onScale(float scaleFactor, float focusX, float focusY);

    /**
     * 用户拖动时调用，必需两个手指头。离开屏幕不执行
     *
     * @param dx
     * @param dy
     */
    void onDrag(float dx, float dy);
}
