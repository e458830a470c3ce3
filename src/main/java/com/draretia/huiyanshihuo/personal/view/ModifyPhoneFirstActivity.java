/*
 * First step of changing the bound phone number: the user enters the current number, requests a
 * code for it, and submits the number and code for verification. getVeriCode and getNextStep each
 * send a signed POST and branch on respCode the same way: 1 succeeds, -1 runs a secret login and
 * repeats the same method, -4 logs out, and other codes show the server message. A successful code
 * request starts a 120-second countdown on a background thread that posts each second to the
 * handler, which updates the code button and finally re-enables it. Passing verification opens
 * ModifyPhoneSecondActivity and closes this screen.
 */
package com.draretia.huiyanshihuo.personal.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.base.BaseActivity;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ModifyPhoneFirstActivity extends BaseActivity {


    @ViewInject(R.id.et_oriPhone)
    private EditText et_oriPhone;
    @ViewInject(R.id.et_getCode)
    private EditText et_getCode;
    @ViewInject(R.id.tv_getcode)
    private TextView tv_getcode;
    @ViewInject(R.id.tv_nextStep)
    private TextView tv_nextStep;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_phone_first);
        ViewUtils.inject(this);

    }

    @OnClick({R.id.tv_getcode, R.id.tv_nextStep, R.id.back})
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_getcode:
                //获取验证码
                getVeriCode();
                break;
            case R.id.tv_nextStep:
                //校验当前手机号码
                getNextStep();
                break;
        }
    }

    //验证旧手机号码
    private void getNextStep() {
        // getNextStep only checks that both fields are non-empty; the 11-character rule is applied
        // when requesting a code, not here.
        String mobile = et_oriPhone.getText().toString();
        String code = et_getCode.getText().toString();

        if (TextUtils.isEmpty(mobile)) {
            CommonUtils.showToast(this, "请输入手机号码");
        } else if (TextUtils.isEmpty(code)) {
            CommonUtils.showToast(this, "请输入验证码");

        } else {
            Map<String, String> map = new HashMap<>();
            map.put("version", "1");
            map.put("oldPhone", mobile);
            map.put("randCode", code);
            RequestParams params = CommonUtils.getSignRequest(map);
            String url = NetConstant.VERIFY_OLD_PHONE;

            HttpUtils hu = XutilsHttpClient.getInstance(this);
            hu.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException exception, String error) {
                    CommonUtils.showToast(activity, "请求失败，请检查网络或联系客服");
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        JSONObject obj = new JSONObject(responseInfo.result);
                        String respCode = obj.getString("respCode");
                        String respMsg = obj.getString("respMsg");

                        // On success the next step starts and this activity finishes, so going
                        // back from the second step does not return here.
                        if ("1".equals(respCode)) {
                            //进入下一步
                            CommonUtils.showToast(activity, respMsg);
                            startActivity(new Intent(activity, ModifyPhoneSecondActivity.class));
                            finish();
                        } else if ("-1".equals(respCode)) {
                            //登录失败
                            DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                                @Override
                                public void secretSuccess(String loginStatus) {
                                    if ("success".equals(loginStatus)) {
                                        getNextStep();
                                    }
                                }
                            });

                        } else if ("-4".equals(respCode)) {
                            //签名失效
                            CommonUtils.logout(activity);
                        } else {
                            CommonUtils.showToast(activity, respMsg);
                        }
                    } catch (Exception e) {
                        CommonUtils.showToast(activity, "校验失败，请检查网络或联系客服");
                    }
                }
            });
        }
    }

    private void getVeriCode() {
        String phoneNumber = et_oriPhone.getText().toString();
        if (TextUtils.isEmpty(phoneNumber)) {
            CommonUtils.showToast(this, "请输入电话号码");
        } else if (phoneNumber.length() != 11) {
            CommonUtils.showToast(this, "请输入11位手机号码");
        }

        else {
            Map<String, String> map = new HashMap<>();

            map.put("version", "1");
            map.put("oldPhone", phoneNumber);

            RequestParams params = CommonUtils.getSignRequest(map);
            String url = NetConstant.GET_OLD_PHONE_CODE;

            HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
            httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                @Override
                public void onFailure(HttpException exception, String error) {
                    CommonUtils.showToast(activity, "获取验证码失败，请检查网络或联系客服");
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    try {
                        JSONObject jb = new JSONObject(responseInfo.result);
                        String respCode = jb.getString("respCode");
                        String respMsg = jb.getString("respMsg");

                        if ("1".equals(respCode)) {
                            //获取验证码成功
                            CommonUtils.showToast(activity, respMsg);
                            //120秒后可重新获取
                            afterSuccess();
                        } else if ("-1".equals(respCode)) {
                            //自动登录失败
                            DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                                @Override
                                public void secretSuccess(String loginStatus) {
                                    if ("success".equals(loginStatus)) {
                                        // The retry rereads the phone field, so a number edited
                                        // during the secret login is the one sent.
                                        getVeriCode();
                                    }
                                }
                            });
                        } else if ("-4".equals(respCode)) {
                            //断签退出
                            CommonUtils.logout(activity);
                        } else {
                            CommonUtils.showToast(activity, respMsg);
                        }
                    } catch (Exception e) {
                        CommonUtils.showToast(activity, "获取验证码失败，请检查网络或联系客服");
                    }
                }
            });
        }
    }

    private void afterSuccess() {
        String text = (String) tv_getcode.getText();
        // The countdown starts only when the label shows the initial or the retry text; while it
        // shows a seconds count, another successful response does not start a second timer.
        if ("获取验证码".equals(text) || "重新获取验证码".equals(text)) {
            // The button stays disabled until the countdown posts -1, which blocks repeated taps.
            tv_getcode.setEnabled(false);
            //为textview设置间隔时间
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Posts 120 down to 1 and sleeps one second after each, so the label counts
                    // 120 down to 1 second and resets about 120 seconds after the start.
                    for (int i = 120; i > 0; i--) {
                        handler.sendEmptyMessage(i);
                        try {
                            Thread.currentThread().sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // -1 is sent after the final sleep as a sentinel that cannot clash with
                        // the counts 1 to 120.
                        if (i == 1) {
                            handler.sendEmptyMessage(-1);
                        }
                    }
                }
            }).start();
        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // msg.what carries the remaining seconds; -1 restores the retry label and re-enables
            // the button.
            if (msg.what == -1) {
                tv_getcode.setText("重新获取验证码");
                tv_getcode.setEnabled(true);
            } else {
                tv_getcode.setText(msg.what + "秒");
            }
        }
    };
}
