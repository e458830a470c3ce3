/*
 * Shows a news article in a WebView, with the title taken from the "title" extra and the page
 * loaded from READ_NEWS with the "id" extra as the query parameter. The no-data view stays until
 * the page reaches half of its progress. The chrome client then posts one EmptyMsg, and
 * onEventMainThread hides the no-data view and shows the WebView.
 */
package com.draretia.huiyanshihuo.home.view;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.base.BaseActivity;
import com.draretia.huiyanshihuo.home.model.EmptyMsg;
import com.draretia.huiyanshihuo.network.NetConstant;
import com.draretia.huiyanshihuo.widget.photoview.NoDataView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

public class TempNewsDetailActivity extends BaseActivity {
    @ViewInject(R.id.webView)
    private WebView wv;
    private NoDataView ndv;
    @ViewInject(R.id.noData)
    private View noData;
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.root)
    private LinearLayout root;
    /**
     * Set false after the first post, so later progress steps do not post again.
     */
    private boolean halfLoadPending=true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temp_news_detail);
        ViewUtils.inject(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later, mixed content is never allowed, so insecure subresources of a
            // secure page are not loaded.
            wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        String title=getIntent().getStringExtra("title");
        tv_title.setText(title);
        ndv=new NoDataView(noData);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setUseWideViewPort(true);
        wv.getSettings().setAppCacheEnabled(true);
        wv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        String id=getIntent().getStringExtra("id");
        // The id is added to the URL as is; a missing extra becomes the text "null".
        String url=NetConstant.READ_NEWS+"?id="+id;
        tv_title.setText(title);
        wv.loadUrl(url);
        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if(halfLoadPending&&newProgress>=50){
                    EventBus.getDefault().post(new EmptyMsg());
                    halfLoadPending=false;
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }
    /**
     * Called on the main thread for every EmptyMsg posted while this activity is registered,
     * including those posted by other screens.
     */
    public void onEventMainThread(EmptyMsg event){
        ndv.hide();
        wv.setVisibility(View.VISIBLE);

    }
    @OnClick({R.id.back})
    public void onClick(View view){
        switch(view.getId()){
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
