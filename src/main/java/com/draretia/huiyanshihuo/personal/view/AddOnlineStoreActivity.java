/*
 * Form screen that posts a new online store with its account name and store name, then closes on
 * success. onCreate fills the spinner with a single fixed entry through CommonAdapter, and the
 * save click runs addStore, which validates the two fields and sends a signed POST. Server codes
 * choose the outcome: success closes the screen, a failed automatic login triggers a secret login
 * and a retry, a broken signature logs out, and anything else shows the server message.
 */
package com.draretia.huiyanshihuo.personal.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.base.BaseActivity;
import com.draretia.huiyanshihuo.base.CommonAdapter;
import com.draretia.huiyanshihuo.base.ResponseData;
import com.draretia.huiyanshihuo.base.ViewHolder;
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
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddOnlineStoreActivity extends BaseActivity {
    @ViewInject(R.id.spinner)
    private Spinner spinner;
    @ViewInject(R.id.et_accountName)
    private EditText et_accountName;
    @ViewInject(R.id.et_storeName)
    private EditText et_storeName;

    private CommonAdapter<String> adapter;
    /**
     * Backing list for the spinner; onCreate adds exactly one entry to it.
     */
    private List<String> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_online_store);
        ViewUtils.inject(this);
        list = new ArrayList<>();
        list.add("阿里巴巴");
        // convert binds each string to the text view inside spinner_item1.
        adapter = new CommonAdapter<String>(this, list, R.layout.spinner_item1) {
            @Override
            public void convert(ViewHolder helper, String item) {
                helper.setText(R.id.text_item1, item);
            }
        };
        spinner.setAdapter(adapter);
    }

    @OnClick({R.id.back, R.id.btn_save})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_save:
                //添加店铺
                addStore();
                break;
        }
    }

    private void addStore() {
        String owner = et_accountName.getText().toString();
        String shopName = et_storeName.getText().toString();
        // The account name is checked before the store name, so when both are empty only the
        // account prompt shows.
        if (TextUtils.isEmpty(owner)) {
            CommonUtils.showMyToast(activity, "请输入账户名");
        } else if (TextUtils.isEmpty(shopName)) {
            CommonUtils.showMyToast(activity, "请输入店铺名称");
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("version", "1");
            map.put("owner", owner);
            map.put("shopName", shopName);
            RequestParams params = CommonUtils.getSignRequest(map);
            String url = NetConstant.ADD_E_SHOP;
            HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
            httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException exception, String error) {
                    // checkNetword comes from BaseActivity and is shown on any transport failure.
                    CommonUtils.showToast(activity, checkNetword);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        ResponseData<String> result = ResponseData.fromJson(responseInfo.result, String.class);
                        String respCode = result.getRespCode();
                        if ("1".equals(respCode)) {
                            //添加成功
                            finish();
                            CommonUtils.showMyToast(activity, result.getRespMsg());
                        } else if ("-1".equals(respCode)) {
                            //自动登录失败
                            DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                                @Override
                                public void secretSuccess(String loginStatus) {
                                    if ("success".equals(loginStatus)) {
                                        addStore();
                                    }
                                }
                            });
                        } else if ("-4".equals(respCode)) {
                            //断签退出
                            CommonUtils.logout(activity);
                        } else {
                            CommonUtils.showMyToast(activity, result.getRespMsg());
                        }
                    } catch (Exception e) {
                    }
                }
            });
        }
    }
}
