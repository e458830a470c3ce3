/*
 * Shows a web page whose address comes from the server. onCreate injects the views and calls
 * queryAuthUrl, which posts a signed request and, on a success code, hands the returned URL to
 * initView. initView configures the WebView, loads the page and installs the two clients that
 * react to load progress and navigation. The stop field is shared with the progress callback so
 * that the EmptyMsg event is posted at most once per activity instance. Error codes from the
 * server either refresh the secret key and repeat the query, log the user out, or show the
 * server's message.
 */
package com.draretia.huiyanshihuo.main.view;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.base.BaseActivity;
import com.draretia.huiyanshihuo.base.ResponseData;
import com.draretia.huiyanshihuo.home.model.EmptyMsg;
import com.draretia.huiyanshihuo.network.NetConstant;
import com.draretia.huiyanshihuo.network.XutilsHttpClient;
import com.draretia.huiyanshihuo.util.CommonUtils;
import com.draretia.huiyanshihuo.util.DownloadUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class SightActivity extends BaseActivity {
    @ViewInject(R.id.webView)
    private WebView webView; //webview控件
    /**
     * Starts true and is set false after the first EmptyMsg post; nothing resets it, so later page
     * loads in the same activity post no further event.
     */
    private boolean stop = true;
    private CookieManager mCookieManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sight);
        ViewUtils.inject(this);
        queryAuthUrl();
    }

    /**
     * Runs only from the success branch of queryAuthUrl with a non-empty URL, so the WebView stays
     * blank when the query fails or returns any other code.
     */
    private void initView(String url){

        WebSettings webSettings = webView.getSettings();
        // setMixedContentMode exists from Lollipop on; this mode lets http resources load inside
        // an https page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Keeps the keyboard hidden on entry and resizes the window around it when it opens, so
        // inputs near the bottom of the page stay visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 清除缓存
        webView.clearCache(true);
        // 清理历史记录
        webView.clearHistory();
        // 加载网页
        webView.loadUrl(url);
        // 设置js可用
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//屏幕自适应网页,
        // Cookies are accepted so the loaded site can set them; from Lollipop on, third-party
        // cookies must be allowed per WebView, while older versions only have the global accept
        // switch.
        mCookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mCookieManager.setAcceptThirdPartyCookies(webView, true);
        } else {
            mCookieManager.setAcceptCookie(true);
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Fires on the first progress report of 50 or more; for example, reports of 10, 55
                // and 100 post one event at 55, and the cleared flag blocks the 100.
                if (stop&&newProgress>=50) {
                    EventBus.getDefault().post(new EmptyMsg());
                    stop=false;
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Both branches return true, so the WebView never follows a link itself; override
                // stays false only when url is null or startActivity throws, for example when no
                // app handles the scheme, and then the WebView falls back to its default handling.
                boolean override = false;
                if (url != null) {
                    try{
                        // 非http(s)链接交给系统处理
                        if (!url.startsWith("http:") && !url.startsWith("https:")) {
                            // Any scheme other than http: and https: is sent to the system as an
                            // ACTION_VIEW intent, to be opened by whichever app handles it.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            override = true;
                        }else{
                            // http(s) links are loaded again in this same WebView rather than in
                            // an external browser.
                            view.loadUrl(url);
                            override = true;
                        }
                    }catch(Exception e){}
                }
                return override;
            }
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling the handler stops loading any page whose certificate check fails,
                // instead of proceeding with it.
                handler.cancel();
            }

        });
    }

    private void queryAuthUrl() {
        // The map carries only version=1; CommonUtils.getSignRequest turns it into the signed
        // request parameters.
        Map<String, String> map = new HashMap<String, String>();
        map.put("version", "1");
        RequestParams params = CommonUtils.getSignRequest(map);
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        String url = NetConstant.QUERY_AUTH_URL;
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                CommonUtils.showToast(activity, checkNetword);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // Any exception while parsing or handling the reply is caught and dropped,
                    // leaving the screen unchanged.
                    ResponseData<String> responseData = ResponseData.fromJson(responseInfo.result, String.class);
                    String respCode = responseData.getRespCode();
                    //1成功，-1需重新获取密钥，-4需退出登录
                    if ("1".equals(respCode)) {
                        String keyLoginUrl = responseData.getDataResult();
                        if(!TextUtils.isEmpty(keyLoginUrl)){
                            initView(keyLoginUrl);
                        }
                    }else if("-1".equals(respCode)){
                        // For code -1, the secret key is refreshed, and only when the callback
                        // reports "success" is the same query sent again, which restarts this
                        // whole handling.
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String s) {
                                if("success".equals(s)){
                                    queryAuthUrl();
                                }
                            }
                        });
                    }else if("-4".equals(respCode)){
                        CommonUtils.logout(activity);
                    } else{
                        CommonUtils.showMyToast(activity, responseData.getRespMsg());
                    }
                }catch (Exception e){}
            }
        });
    }





}
