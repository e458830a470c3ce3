/*
 * Pages through the picture URLs of the data extra in a ViewPager, one ImageView per page, loaded
 * through xUtils BitmapUtils. A counter shows the position as n/total. The result carries only the
 * index of the current page, so the caller maps it back to its own array.
 */
package com.draretia.huiyanshihuo.home.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.base.BaseActivity;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 模型大图预览：swipes through the pictures of the "data" extra, starting at "index". Confirm
 * returns RESULT_OK with the "index" of the picture shown; back returns nothing.
 */
public class ModelPreviewActivity extends BaseActivity {
    @ViewInject(R.id.vp_preview)
    private ViewPager vp_preview;
    @ViewInject(R.id.tv_index)
    private TextView tv_index;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    private String[] data;
    private BitmapUtils bitmapUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_model_preview);
        ViewUtils.inject(this);
        tv_title.setText("模型预览");
        bitmapUtils = new BitmapUtils(this);
        // Required: getCount and both counter texts read data.length.
        data = getIntent().getStringArrayExtra("data");
        // setCurrentItem clamps this, so an index past the end opens the last picture.
        int index = getIntent().getIntExtra("index", 0);
        vp_preview.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return data.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its ImageView itself, as instantiateItem returns it.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A fresh ImageView for each page. destroyItem removes it when the pager moves
                // away, so only pages near the current one stay attached.
                ImageView iv = new ImageView(ModelPreviewActivity.this);
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // The placeholder colour shows until BitmapUtils has loaded the picture.
                iv.setBackgroundResource(R.color.widget_placeholder);
                bitmapUtils.display(iv, data[position]);
                container.addView(iv);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        vp_preview.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // position is 0-based, so the first of 5 pictures shows 1/5.
                tv_index.setText((position + 1) + "/" + data.length);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // When index is 0 the pager is already there and onPageSelected does not fire, so the
        // counter is set by hand next; for example, index 2 of 5 shows 3/5.
        vp_preview.setCurrentItem(index);
        tv_index.setText((vp_preview.getCurrentItem() + 1) + "/" + data.length);
    }

    @OnClick({R.id.back, R.id.btn_confirm})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_confirm:
                Intent intent = new Intent();
                // The caller receives the confirmed picture's position in onActivityResult.
                intent.putExtra("index", vp_preview.getCurrentItem());
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }
}
