/*
 * Shows the description templates for the type given in the launching intent in a spinner,
 * previews the selected one in a WebView, and passes the chosen template's ID on. getTemplateList
 * fills the list the spinner's adapter is backed by. Selecting an entry calls set, which loads
 * that template's preview URL. The WebView's progress callback posts an EmptyMsg, and
 * onEventMainThread answers it by hiding the no-data view. Saving either returns the ID to the
 * caller (entrance 1) or opens TestActivity with the entity, the ID and the type.
 */
package com.draretia.huiyanshihuo.home.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.base.BaseActivity;
import com.draretia.huiyanshihuo.base.CommonAdapter;
import com.draretia.huiyanshihuo.base.ResponseList;
import com.draretia.huiyanshihuo.base.ViewHolder;
import com.draretia.huiyanshihuo.home.model.EmptyMsg;
import com.draretia.huiyanshihuo.home.model.ShiHuoEntity;
import com.draretia.huiyanshihuo.home.model.ShiTuMuban;
import com.draretia.huiyanshihuo.home.model.ShiTuType;
import com.draretia.huiyanshihuo.network.NetConstant;
import com.draretia.huiyanshihuo.network.XutilsHttpClient;
import com.draretia.huiyanshihuo.util.CommonUtils;
import com.draretia.huiyanshihuo.util.DownloadUtils;
import com.draretia.huiyanshihuo.widget.photoview.NoDataView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShituStandardActivity extends BaseActivity {

    @ViewInject(R.id.webView)
    private WebView wv;
    private ShiHuoEntity shitu;
    private CookieManager mCookieManager;
    /**
     * 1 means the screen was started for a result and save hands back the template ID; any other
     * value, including the default 0, makes save open the next screen and puts this instance in
     * picker.
     */
    private int entrance;
    private NoDataView ndv;
    @ViewInject(R.id.noData)
    private View noData;
    @ViewInject(R.id.spinner)
    private Spinner spinner;
    private CommonAdapter<ShiTuMuban> templateAdapter;
    private List<ShiTuMuban> templateList;
    private ShiTuMuban current;
    private ShiTuType type;
    /**
     * Holds the last instance not opened with entrance 1.
     */
    public static Activity picker;
    /**
     * Cleared after the first EmptyMsg and never set back, so previews loaded later post none.
     */
    private boolean notifyHalfLoaded=true;
    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shitu_standard);
        ViewUtils.inject(this);
        shitu = (ShiHuoEntity) getIntent().getSerializableExtra("ShiHuoEntity");
        entrance = getIntent().getIntExtra("entrance", 0);
        if(entrance!=1)picker=this;
        type= (ShiTuType) getIntent().getSerializableExtra("type");
        templateList=new ArrayList<>();

        templateAdapter=new CommonAdapter<ShiTuMuban>(this,templateList,R.layout.spinner_item1) {
            @Override
            public void convert(ViewHolder helper, ShiTuMuban item) {
                helper.setText(R.id.text_item1,item.getTitle());
            }
        };
        spinner.setAdapter(templateAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes templateList directly because the adapter is backed by that
                // same list.
                current = templateList.get(position);
                set(current.getPreviewImageUrl());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        getTemplateList();
        WebSettings webSettings = wv.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
    @SuppressLint("NewApi")
    private void set(String url) {
        wv.clearCache(true);
        wv.clearHistory();
        ndv=new NoDataView(noData);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setBlockNetworkImage(false);
        wv.getSettings().setUseWideViewPort(true);
        wv.getSettings().setLoadWithOverviewMode(true);
        wv.getSettings().setAppCacheEnabled(true);
        wv.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Third-party cookies are accepted for this WebView; onDestroy later clears every cookie
        // the shared manager holds.
        mCookieManager = CookieManager.getInstance();
        mCookieManager.setAcceptCookie(true);
        mCookieManager.setAcceptThirdPartyCookies(wv, true);
        wv.loadUrl(url);
        wv.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Posting at 50 % progress, not 100 %, hides the no-data view once half the page
                // is in; EventBus delivers the EmptyMsg to every registered subscriber of that
                // type, not only to this activity.
                if(notifyHalfLoaded&&newProgress>=50){
                    EventBus.getDefault().post(new EmptyMsg());
                    notifyHalfLoaded=false;
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    @OnClick({R.id.back, R.id.btn_save})
    public void onClick(View v)
    {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_save:

                // This is null when no template is loaded: nothing to do then.
                ShiTuMuban item= (ShiTuMuban) spinner.getSelectedItem();
                if(item==null)break;
                // With entrance 1 the ID goes back with RESULT_OK and this screen closes;
                // otherwise it stays and TestActivity opens on top of it.
                if(entrance==1){
                    Intent intent=new Intent();
                    intent.putExtra("descriptionTemplateId",item.getId());
                    setResult(RESULT_OK,intent);
                    finish();
                }else{
                    Intent intent=new Intent(activity,TestActivity.class);
                    intent.putExtra("ShiHuoEntity",shitu);
                    intent.putExtra("descriptionTemplateId",item.getId());
                    intent.putExtra("type",type);

                    startActivity(intent);
                }
                break;
            default:

                break;
        }
    }


/**
 * EventBus calls a method of this name on the main thread; ndv exists only after set has run.
 */
public void onEventMainThread(EmptyMsg event){
    ndv.hide();
}

    @Override
    protected void onPause() {
        super.onPause();
        wv.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCookieManager != null) {
            mCookieManager.removeAllCookie();
        }
    }

    /**
     * Sends a signed POST carrying only version 1 to the endpoint for STANDARD or ELEGANT; for any
     * other type it returns without a request and the spinner stays empty. Rows are appended to
     * templateList, "-1" retries after secret login succeeds, "-4" logs out, other codes show the
     * server message, and a reply that cannot be read is ignored.
     */
    private void getTemplateList(){
        Map<String,String> map=new HashMap<String, String>();
        map.put("version", "1");
        RequestParams params= CommonUtils.getSignRequest(map);
        String url=null;
        switch (type){
            case STANDARD:
                url=NetConstant.STANDARD_DESCRIPTION_TEMPLATE_LIST;
                break;
            case ELEGANT:
                url=NetConstant.ELEGANT_DESCRIPTION_TEMPLATE_LIST;
                break;
        }
        if(url==null)
            return;
        HttpUtils httpUtils=XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String message) {
                CommonUtils.showToast(activity,checkNetword);
            }
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try{
                    ResponseList<ShiTuMuban> data=ResponseList.fromJson(responseInfo.result,ShiTuMuban.class);
                    String code=data.getRespCode();
                    if("1".equals(code)){
                        templateList.addAll(data.getDataResult());
                        templateAdapter.notifyDataSetChanged();

                    }else if ("-1".equals(code)) {
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {

                            @Override
                            public void secretSuccess(String secretLogin) {
                                if ("success".equals(secretLogin)) {
                                    getTemplateList();
                                }
                            }
                        });
                    } else if ("-4".equals(code)) {
                        CommonUtils.logout(activity);
                    }else{
                        CommonUtils.showToast(activity, data.getRespMsg());
                    }
                }catch(Exception e){

                }
            }
        });
    }
}
