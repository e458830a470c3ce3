package com.draretia.huiyanshihuo.widget.photoview;

import android.widget.ImageView;

/**
 * 点击图片其他区域触发此事件
 */
public interface OnOutsidePhotoTapListener {

    /**
     * A callback to receive taps on the view outside of the actual photo.
     *
     * @param imageView - ImageView the user tapped.
     */
    void onOutsidePhotoTap(ImageView imageView);
}
