/*
 * Lazily creates one shared xUtils HttpUtils client with 120-second connection and socket timeouts
 * and UTF-8 responses, restoring the saved JSESSIONID cookie when login_status is true.
 */
package com.draretia.huiyanshihuo.network;

import android.content.Context;

import com.draretia.huiyanshihuo.util.LoginHelper;
import com.draretia.huiyanshihuo.util.SPUtils;
import com.lidroid.xutils.HttpUtils;

public class XutilsHttpClient {

    public static HttpUtils client;

    public synchronized static HttpUtils getInstance(Context context) {
        if (client == null) {
            client = new HttpUtils(120 * 1000);
            client.configSoTimeout(120 * 1000);
            client.configResponseTextCharset("UTF-8");
            // The cookie is applied only at creation; later calls return the same client whatever
            // the context or login state.
            if (MyApp.getInstance().sp.getBoolean("login_status", false)) {
                String cookie = (String) SPUtils.get(context, "JSESSIONID", "");
                LoginHelper.setCookies(client, cookie);
            }


        }
        return client;
    }
}
