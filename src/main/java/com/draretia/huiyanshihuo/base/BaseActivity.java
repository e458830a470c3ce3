package com.draretia.huiyanshihuo.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

import com.draretia.huiyanshihuo.network.MyApp;

import de.greenrobot.event.EventBus;

/**
 * Base of every screen: keeps itself in MyApp's list of open screens and is registered on the
 * EventBus while it lives, so the onEventMainThread handlers of its subclasses receive the posts.
 */
public class BaseActivity extends AppCompatActivity {

    protected Activity activity;

    protected static final String checkNetword = "请检查网络或联系客服";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        MyApp.getInstance().addActivity(this);
        // EventBus register needs the class to have a handler method. The empty onEventMainThread
        // below gives every subclass one.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Each register is matched here before super.onDestroy, so no post reaches a destroyed
        // screen and the bus keeps no hold on it.
        EventBus.getDefault().unregister(this);
        MyApp.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * 接收消息，子类按需重写
     */
    public void onEventMainThread(Message msg) {
    }
}
