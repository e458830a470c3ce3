/*
 * Toggles a loading area found inside the given parent view. reSet shows the parent with its
 * progress bar and hides the message, showNoData swaps the bar for the tv_noData text, and hide
 * removes the whole parent. Both child views are looked up once, in the constructor.
 */
package com.draretia.huiyanshihuo.widget.photoview;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draretia.huiyanshihuo.R;

/**
 * 描述：数据未加载完成，和未加载到的页面
 */

public class NoDataView {
    private View parentView;
    private TextView tv;
    private ProgressBar pb;

    /**
     * 需要传入一个父View
     * @param parentView 父View
     */
    public NoDataView(View parentView){
        this.parentView=parentView;
        pb = (ProgressBar) parentView.findViewById(R.id.progressbar);
        tv = (TextView) parentView.findViewById(R.id.tv_noData);
    }

    /**
     * 将父View隐藏
     */
    public void hide() {
        parentView.setVisibility(View.GONE);
    }

    /**
     * 显示未加载出数据的view
     */
    public void showNoData() {
        pb.setVisibility(View.GONE);
        tv.setVisibility(View.VISIBLE);
    }

    /**
     * 重新设置view
     */
    public void reSet(){
        parentView.setVisibility(View.VISIBLE);
        pb.setVisibility(View.VISIBLE);
        tv.setVisibility(View.GONE);
    }

}
