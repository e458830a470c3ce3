/*
 * ListView that, once setIntercept(false) has been called, asks its parent to stop intercepting
 * touches from the moment a finger goes down until it is lifted or the gesture is cancelled, so
 * the list can scroll inside a scrolling parent. With the default true flag it only logs and
 * leaves interception to ListView. In both cases the return value is ListView's own decision.
 */
package com.draretia.huiyanshihuo.widget.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 描述：自定义ListView
 */
public class GoodsListView extends ListView{
    /**
     * Defaults to true, which leaves the parent free to intercept; only false turns on the parent
     * lock in onInterceptTouchEvent.
     */
    private boolean isLanjie = true;
    public GoodsListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public GoodsListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public GoodsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GoodsListView(Context context) {
        super(context);
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isLanjie) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    setParentScrollAble(false);// 当手指触到listview的时候，让父ScrollView交出ontouch权限，也就是让父scrollview停住不能滚动
                    break;
                case MotionEvent.ACTION_CANCEL:
                // Both UP and CANCEL release the lock, so a gesture taken over elsewhere does not
                // leave the parent unable to scroll.
                case MotionEvent.ACTION_UP:
                    setParentScrollAble(true);// 当手指松开时，让父ScrollView重新拿到onTouch权限
                    break;
            }
            System.out.println("非展开，能小滑动");
            return super.onInterceptTouchEvent(ev); // 如果设置为true listview只接受滑动事件，其item的点击事件就得不到执行
        }else{
            System.out.println("这里是展开");
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 是否把滚动事件交给父scrollview
     *
     * @param scrollAble
     */
    private void setParentScrollAble(boolean scrollAble) {
        // A false scrollAble disallows interception for the direct parent and, through the standard call
        // chain, for its ancestors as well.
        getParent().requestDisallowInterceptTouchEvent(!scrollAble);// 这里的parentView是listview的爸爸

    }


    /**
     * 设置是否拦截事件
     * @param isLanjie 是否拦截
     */
    public void setIntercept(boolean isLanjie) {
        this.isLanjie = isLanjie;
    }
}
