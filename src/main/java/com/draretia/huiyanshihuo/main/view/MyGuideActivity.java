/*
 * Builds a three-page ViewPager from the parallel arrays PAGES and COLORS, inflating one view per
 * page that holds its title, body text and a page counter. A page listener shows the start button
 * only on the last page. Pressing it records first_open through SPUtils, opens LoginActivity and
 * finishes this screen, so back from login does not return to the guide.
 */
package com.draretia.huiyanshihuo.main.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.base.BaseActivity;
import com.draretia.huiyanshihuo.util.SPUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 引导页：shown by SplashActivity until the guide has been finished once. The start button on the
 * last page stores first_open=true and goes to the login screen.
 */
public class MyGuideActivity extends BaseActivity {
    /**
     * Each row is {title, body}. Its index matches COLORS, so both arrays must keep the same
     * length or instantiateItem throws.
     */
    private static final String[][] PAGES = {
            {"拍照识货", "拍下商品和吊牌\n自动识别商品类目和属性"},
            {"一键发布", "自动生成标题、规格和图文详情\n一键发布到1688店铺"},
            {"商品管理", "草稿箱和在售商品随时编辑\n识货记录一目了然"}};
    /**
     * Background colour for each page, at the same index as its row in PAGES.
     */
    private static final int[] COLORS = {R.color.widget_guide1, R.color.widget_guide2, R.color.widget_guide3};

    @ViewInject(R.id.vp_guide)
    private ViewPager vp_guide;
    @ViewInject(R.id.btn_start)
    private Button btn_start;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_guide);
        ViewUtils.inject(this);
        vp_guide.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return PAGES.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Inflated with attachToRoot false because addView below attaches it; with true,
                // inflate would return the container instead of the page.
                View page = LayoutInflater.from(MyGuideActivity.this).inflate(R.layout.item_guide_page, container, false);
                // Pages 1 to 3 get the colours of guide1 to guide3 in order.
                page.setBackgroundResource(COLORS[position]);
                ((TextView) page.findViewById(R.id.tv_guideTitle)).setText(PAGES[position][0]);
                ((TextView) page.findViewById(R.id.tv_guideContent)).setText(PAGES[position][1]);
                ((TextView) page.findViewById(R.id.tv_guidePage)).setText((position + 1) + "/" + PAGES.length);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        vp_guide.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The start button shows on the last page only.
                btn_start.setVisibility(position == PAGES.length - 1 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @OnClick({R.id.btn_start})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start:
                // Written before leaving, so the flag is stored even though this screen is then
                // finished.
                SPUtils.put(this, "first_open", true);
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
        }
    }
}
