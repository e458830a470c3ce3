package com.draretia.huiyanshihuo;

import android.content.Intent;
import android.widget.EditText;

import com.draretia.huiyanshihuo.main.view.LoginActivity;
import com.draretia.huiyanshihuo.network.XutilsHttpClient;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        // The process-wide client outlives a test in the same sandbox; a new start has none.
        XutilsHttpClient.client = null;
    }

    /** A new account on the stand-in, a member for the given days when they are above 0. */
    protected String account(int memberDays) {
        accounts++;
        String username = "user" + accounts + "_" + Long.toString(System.nanoTime() % 100000);
        api.addAccount(username, PASSWORD, String.format("139%08d", accounts + System.nanoTime() % 1000000 * 100));
        if (memberDays > 0) {
            api.setMember(username, memberDays);
        }
        return username;
    }

    /** Logs in on the login screen and answers the screen that it starts. */
    protected Intent logIn(String username, String password) {
        LoginActivity login = Ui.launch(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.accountEdt)).setText(username);
        ((EditText) login.findViewById(R.id.pwdEdt)).setText(password);
        Ui.click(login, R.id.login_btn);
        Intent[] started = new Intent[1];
        Ui.until("the screen after login", () -> (started[0] = Ui.next()) != null);
        return started[0];
    }

    /** POSTs on the given client as the screens do and answers the reply, or the failure's message. */
    public static String post(HttpUtils client, String url, RequestParams params) {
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
        Ui.until(url, () -> reply[0] != null);
        return reply[0];
    }
}
