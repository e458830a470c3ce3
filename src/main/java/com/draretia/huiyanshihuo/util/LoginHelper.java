/*
 * A lazily created singleton whose autoLogin posts the stored credentials and routes the user:
 * MainActivity when isSight is "Y", VipActivity otherwise, and LoginActivity when the login is
 * rejected or fails, finishing the calling activity. The static helpers share the MyApp
 * preferences and the XutilsHttpClient instance: setCookies installs a fresh three-cookie store,
 * getUserInfo sends a signed request, and logout posts to the logout endpoint, then clearData
 * wipes the stored password, login flag and auth state and drops the shared client before
 * MainActivity opens.
 */
package com.draretia.huiyanshihuo.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import com.draretia.huiyanshihuo.base.ResponseData;
import com.draretia.huiyanshihuo.main.model.LoginResponseModel;
import com.draretia.huiyanshihuo.main.view.LoginActivity;
import com.draretia.huiyanshihuo.main.view.MainActivity;
import com.draretia.huiyanshihuo.main.view.VipActivity;
import com.draretia.huiyanshihuo.network.MyApp;
import com.draretia.huiyanshihuo.network.NetConstant;
import com.draretia.huiyanshihuo.network.XutilsHttpClient;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;

public class LoginHelper {

    private static LoginHelper instance;

    private LoginHelper() {
    }

    /**
     * Built on the first call and reused afterwards; the class holds no other state.
     */
    public static LoginHelper getInstance() {
        if (instance == null) {
            instance = new LoginHelper();
        }
        return instance;
    }

    public void autoLogin(final Activity context) {
        final RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("username", MyApp.sp.getString("username", ""));
        params.addBodyParameter("password", MyApp.sp.getString("password", ""));
        params.addBodyParameter("returnUrl", "mobile");
        params.addBodyParameter("platform", "1");
        params.addBodyParameter("version", "1");
        params.addBodyParameter("terminal", "1");

        String url = NetConstant.URL_LOGIN;
        HttpUtils client = XutilsHttpClient.getInstance(context);
        client.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException exception, String s) {
                        // The toast and the redirect to LoginActivity run 1500 ms later; until
                        // then the calling activity stays open.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                CommonUtils.showToast(context, "请检查网络或联系客服");
                                context.startActivity(new Intent(context, LoginActivity.class));
                                context.finish();
                            }
                        }, 1500);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Edits staged on this editor are written only by the commit in finally,
                        // which runs on every path of onSuccess.
                        final SharedPreferences.Editor editor = MyApp.editor;
                        try {
                            ResponseData<LoginResponseModel> data = ResponseData.fromJson(responseInfo.result, LoginResponseModel.class);
                            // result is dereferenced only on the success branch; if a "1" response
                            // carries no data, the NullPointerException lands in the catch block.
                            LoginResponseModel result = data.getDataResult();
                            if ("1".equals(data.getRespCode())) {
                                MyApp.getInstance().setLoginToken(result.getLoginToken());
                                // memberId goes through a separate editor and is committed at
                                // once, independent of the staged edits.
                                MyApp.sp.edit().putString("memberId", result.getMemberId()).commit();
                                // Any isSight other than "Y", including null, leads to VipActivity
                                // with a "fromLogin" extra holding the prompt text.
                                if ("Y".equals(result.getIsSight())) {
                                    context.startActivity(new Intent(context, MainActivity.class));
                                } else {
                                    Intent intent = new Intent(context, VipActivity.class);
                                    intent.putExtra("fromLogin", "请开通会员");
                                    context.startActivity(intent);
                                }
                            } else {
                                // On rejection the login flag and the stored password are cleared,
                                // so the same credentials are not sent again automatically.
                                editor.putBoolean("login_status", false);
                                editor.putString("password", "");
                                context.startActivity(new Intent(context, LoginActivity.class));
                            }
                        } catch (Exception e) {
                            // Malformed JSON or missing data reach this branch: the credentials
                            // are cleared and the redirect waits 1500 ms.
                            editor.putBoolean("login_status", false);
                            editor.putString("password", "");
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    context.startActivity(new Intent(context, LoginActivity.class));
                                    context.finish();
                                }
                            }, 1500);
                        } finally {
                            // Every onSuccess path ends by finishing the calling activity and
                            // committing the staged edits.
                            context.finish();
                            editor.commit();
                        }
                    }
                }
        );
    }

    /**
     * A new store replaces any earlier one on this HttpUtils; all three cookies are scoped to
     * NetConstant.IP, and code becomes the JSESSIONID value.
     */
    public static void setCookies(HttpUtils httpUtils, String code) {
        CookieStore cookieStore = new BasicCookieStore();

        BasicClientCookie[] cookies = new BasicClientCookie[3];

        cookies[0] = new BasicClientCookie("JSESSIONID", code);

        cookies[0].setDomain(NetConstant.IP);
        cookieStore.addCookie(cookies[0]);

        cookies[1] = new BasicClientCookie("_site_id_cookie", "1");
        cookies[1].setDomain(NetConstant.IP);
        cookieStore.addCookie(cookies[1]);

        cookies[2] = new BasicClientCookie("clientlanguage", "zh_CN");
        cookies[2].setDomain(NetConstant.IP);
        cookieStore.addCookie(cookies[2]);

        httpUtils.configCookieStore(cookieStore);
    }

    public static void getUserInfo(final Activity context, int modifyPWDFlag, String isVip) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("version", "1");
        // The request is signed from version=1 through CommonUtils.getSignRequest, the same
        // pattern the upload helpers use.
        RequestParams params = CommonUtils.getSignRequest(map);
        String url = NetConstant.URL_GET_USER_INFO;
        final HttpUtils httpUtils = XutilsHttpClient.getInstance(context);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {

                    }
                });
    }

    private static void logout(Context context) {
        // 应该先调用注销的接口，然后把cookie销毁，重置HttpClient 退出
        HttpUtils httpUtils = XutilsHttpClient.getInstance(context);
        try {
            // send is not awaited, so finally runs straight away and local state is cleared
            // whatever the server answers; only exceptions thrown while sending are caught.
            httpUtils.send(HttpRequest.HttpMethod.POST,
                    NetConstant.LOGOUT, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            clearData(context);
            IntentUtil.start_activity(context, MainActivity.class);
        }
    }

    /**
     * Resets the login flag, password and auth flag, commits them at once, and nulls the shared
     * XutilsHttpClient.client field.
     */
    static void clearData(Context context) {
        SharedPreferences.Editor editor = MyApp.editor;
        editor.putBoolean("login_status", false);
        editor.putString("password", "");
        editor.commit();
        MyApp.getInstance().setAuth(false);
        XutilsHttpClient.client = null;
    }

}
