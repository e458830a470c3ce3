package com.draretia.huiyanshihuo;

import android.content.Intent;

import com.draretia.huiyanshihuo.main.view.LoginActivity;
import com.draretia.huiyanshihuo.main.view.SplashActivity;
import com.draretia.huiyanshihuo.network.MyApp;
import com.draretia.huiyanshihuo.network.XutilsHttpClient;
import com.draretia.huiyanshihuo.util.CommonUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import shopapi.ShopApi;

/** A test against the shop-API stand-in, starting from a fresh app. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

    public static final String PASSWORD = "abc123";

    private static int accounts;

    protected ShopApi api;

    @Before
    public void freshApp() {
        api = ShopApi.shared();
        api.setDown(null);
        // The process-wide client outlives a test in the same sandbox; a new start has none.
        XutilsHttpClient.client = null;
    }

    /** A new account on the stand-in, a member for the given days when they are above 0. */
    protected String account(int memberDays) {
        accounts++;
        // The static counter keeps names apart within one JVM; the nanoTime tail keeps them apart
        // across runs on the same API.
        String username = "user" + accounts + "_" + Long.toString(System.nanoTime() % 100000);
        // "139" and eight digits, e.g. accounts 3 and a nanoTime remainder of 42 give 3 + 4200, so
        // "13900004203".
        api.addAccount(username, PASSWORD, String.format("139%08d", accounts + System.nanoTime() % 1000000 * 100));
        if (memberDays > 0) {
            api.setMember(username, memberDays);
        }
        return username;
    }

    /** Logs in on the login screen and answers the screen that it starts. */
    protected Intent logIn(String username, String password) {
        LoginActivity login = Ui.launch(LoginActivity.class, null);
        Ui.type(login, R.id.accountEdt, username);
        Ui.type(login, R.id.pwdEdt, password);
        Ui.click(login, R.id.login_btn);
        return Ui.started("the screen after login");
    }

    /** Starts the app anew: a new process keeps only the preferences. */
    protected static SplashActivity relaunch() {
        XutilsHttpClient.client = null;
        // The token lives only in memory, so a new process starts without it; preferences are
        // kept.
        MyApp.getInstance().setLoginToken("");
        return Ui.launch(SplashActivity.class, null);
    }

    /** POSTs form fields (a File goes as a file part) on the app's own client, as the screens do; answers the reply. */
    protected static String send(String url, Object... fields) {
        Map<String, String> map = new HashMap<>();
        map.put("version", "1");
        // The rest of fields must come in pairs of a String name and either a String or a File
        // value; an odd count runs past the array.
        RequestParams params = CommonUtils.getSignRequest(map);
        for (int i = 0; i < fields.length; i += 2) {
            if (fields[i + 1] instanceof File) params.addBodyParameter((String) fields[i], (File) fields[i + 1]);
            else params.addBodyParameter((String) fields[i], (String) fields[i + 1]);
        }
        return post(XutilsHttpClient.getInstance(RuntimeEnvironment.getApplication()), url, params);
    }

    /** POSTs on the given client as the screens do and answers the reply, or the failure's message. */
    public static String post(HttpUtils client, String url, RequestParams params) {
        // An array, because the callback cannot assign a local; until keeps idling the main looper
        // so the callback can be delivered.
        String[] reply = new String[1];
        client.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> info) {
                reply[0] = info.result;
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                reply[0] = msg;
            }
        });
        // A null result or failure message keeps this waiting until the 15-second timeout fails
        // the test.
        Ui.until(url, () -> reply[0] != null);
        return reply[0];
    }
}
