/*
 * Splash screen that sends a first-time user to the guide and otherwise either starts automatic
 * login or, after a delay, the login screen. onCreate checks the first_open preference, onResume
 * picks the path, and onPause cancels any pending delayed start so that it cannot fire after the
 * activity has left.
 */
package com.draretia.huiyanshihuo.main.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.base.BaseActivity;
import com.draretia.huiyanshihuo.network.MyApp;
import com.draretia.huiyanshihuo.util.LoginHelper;
import com.draretia.huiyanshihuo.util.SPUtils;

public class SplashActivity extends BaseActivity {

    /**
     * Created during construction on the main thread, so posted Runnables run on the main looper.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // first_open defaults to false, so an install without the preference goes to the guide;
        // calling finish() inside onCreate makes the system skip onResume, so no login path
        // starts.
        boolean first_open = (Boolean) SPUtils.get(this, "first_open", false);
        if (!first_open) {
            Intent intent = new Intent(this, MyGuideActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @SuppressLint("HandlerLeak")
    @Override
    protected void onResume() {
        super.onResume();
        /**
         * 如果本地已经存在账号密码，就自动登录,否则就进入登录界面
         */
        if (MyApp.getInstance().getLoginStatus() && MyApp.sp.getBoolean("auto_login", true)) {
            LoginHelper.getInstance().autoLogin(this);
        } else {
            // The one-second delay keeps the splash visible before the login screen; onPause
            // removes the posted Runnable if the activity leaves first.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(activity, LoginActivity.class));
                    finish();
                }
            }, 1000);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacksAndMessages(null);
    }

    //禁止返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a back event with a repeat count of zero is consumed; repeats from a held key, with
        // a count above zero, still reach the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
