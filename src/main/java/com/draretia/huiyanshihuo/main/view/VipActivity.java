/*
 * Membership screen that shows the remaining days, starts the purchase flow and routes to store
 * authorization. onCreate shows text passed by the caller under fromLogin, or otherwise fetches
 * the user info from the server. The buy button calls get2188, a static request that opens the
 * purchase page, and the authorize button opens OnlineStoreSettingActivity unless the user is
 * already authorized. onResume leaves for MainActivity as soon as MyApp reports authorization,
 * which also covers returning here after authorizing.
 */
package com.draretia.huiyanshihuo.main.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.base.BaseActivity;
import com.draretia.huiyanshihuo.base.ResponseData;
import com.draretia.huiyanshihuo.network.MyApp;
import com.draretia.huiyanshihuo.network.NetConstant;
import com.draretia.huiyanshihuo.network.XutilsHttpClient;
import com.draretia.huiyanshihuo.personal.model.User;
import com.draretia.huiyanshihuo.personal.view.OnlineStoreSettingActivity;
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
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;

public class VipActivity extends BaseActivity {
    @ViewInject(R.id.tv_dayleft)
    private TextView tv_dayleft;
    /**
     * Set to this instance in onCreate and passed to get2188 by the buy button; being static, it
     * holds the most recently created VipActivity.
     */
    public static Activity activity;
    private String fromLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);
        ViewUtils.inject(this);
        activity=this;
        // A non-empty fromLogin extra is shown as it is and skips the network request; absent or
        // empty text triggers getUserInfo instead.
        fromLogin=getIntent().getStringExtra("fromLogin");
        if(!TextUtils.isEmpty(fromLogin)){
            tv_dayleft.setText(fromLogin);
        }else{
            getUserInfo();
        }
    }

    @OnClick({R.id.back,R.id.btn_buy,R.id.btn_authorize})
    public void onClick(View v){
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.btn_buy:
                get2188(activity);
                break;
            case R.id.btn_authorize:
                // Already authorized users get a toast, and all others open the store settings
                // with isLogin set to true.
                if(MyApp.getInstance().isAuth()){
                    CommonUtils.showMyToast(activity,"您已经授权");
                }else{
                    Intent intent=new Intent(activity, OnlineStoreSettingActivity.class);
                    intent.putExtra("isLogin",true);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, including the first one after onCreate, so an authorized user
        // never stays on this screen: MainActivity is opened and this activity is finished.
        if(MyApp.getInstance().isAuth()){
            MainActivity.open(this);
            finish();
        }
    }
    /**
     * Public and static, it takes the activity as a parameter rather than using instance fields;
     * on code 1 the reply's data is passed to HaipiXufeiActivity under the url extra.
     */
    public static void get2188(final Activity activity){
        Map<String,String> map=new HashMap<>();
        map.put("version","1");
        RequestParams params= CommonUtils.getSignRequest(map);
        HttpUtils httpUtils = XutilsHttpClient.getInstance(activity);
        String url = NetConstant.QUERY_BUYURL;
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                CommonUtils.showMyToast(activity, checkNetword);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Parsing or handling exceptions are swallowed, so a malformed reply produces no
                // message.
                try {
                    ResponseData<String> responseData=ResponseData.fromJson(responseInfo.result, String.class);
                    String respCode=responseData.getRespCode();
                    if("1".equals(respCode)){
                        String html=responseData.getDataResult();
                        Intent intent=new Intent(activity,HaipiXufeiActivity.class);
                        intent.putExtra("url", html);
                        activity.startActivity(intent);
                    }else if("-1".equals(respCode)){
                        //需要先获取密钥
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String s) {
                                if("success".equals(s)){
                                    get2188(activity);
                                }
                            }
                        });
                    }else if("-4".equals(respCode)){
                        CommonUtils.logout(activity);
                    } else  {
                        CommonUtils.showMyToast(activity, responseData.getRespMsg());
                    }
                }catch (Exception e){}
            }
        });
    }

    private void getUserInfo(){
        Map<String,String> map=new HashMap<>();
        map.put("version","1");
        RequestParams params= CommonUtils.getSignRequest(map);
        HttpUtils httpUtils=XutilsHttpClient.getInstance(this);
        String url=NetConstant.URL_GET_USER_INFO;
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            // A network failure is ignored here and leaves tv_dayleft unchanged.
            @Override
            public void onFailure(HttpException e, String s) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    ResponseData<User> responseData=ResponseData.fromJson(responseInfo.result, User.class);
                    String respCode=responseData.getRespCode();
                    // Only code 1 updates the text; unlike get2188, other codes trigger no key
                    // refresh, logout or toast.
                    if("1".equals(respCode)){
                        User user=responseData.getDataResult();
                        // The days value is concatenated into the sentence, so, for example, 30
                        // remaining days gives text ending in "30天。".
                        tv_dayleft.setText("您是乐购会员，您的会员剩余天数"+user.getDaysRemaining()+"天。");
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
}
