/*
 * Keeps app-wide state in the one Application object, reached through the static getInstance. That
 * state is the SharedPreferences opened in onCreate, an in-memory login token and auth flag, and
 * the list of activities registered through addActivity. The token and flag are not persisted, so
 * they are lost with the process.
 */
package com.draretia.huiyanshihuo.network;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: the login preferences, the session token, the store authorisation flag and the
 * open screens, which exit() finishes.
 */
public class MyApp extends Application {

    /**
     * Set in onCreate; getInstance returns null before that.
     */
    private static MyApp instance;

    /**
     * Static and shared, null until onCreate has run.
     */
    public static SharedPreferences sp;

    public static SharedPreferences.Editor editor;

    private final List<Activity> activities = new ArrayList<Activity>();

    /**
     * Starts empty rather than null, so getSignRequest has a value to send before login.
     */
    private String loginToken = "";

    private boolean auth;

    public static MyApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        sp = getSharedPreferences("userinfo", MODE_PRIVATE);
        editor = sp.edit();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public boolean getLoginStatus() {
        // Read from the stored preferences, unlike the token and the auth flag, which live only in
        // memory.
        return sp.getBoolean("login_status", false);
    }

    public String getLoginToken() {
        return loginToken;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public boolean isAuth() {
        return auth;
    }

    public void setAuth(boolean auth) {
        this.auth = auth;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void exit() {
        // Loops over a copy, so calls to removeActivity cannot change the list during the loop.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
        activities.clear();
        // Kills the process after finishing the screens, so static state such as instance and sp
        // is rebuilt on the next start.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
