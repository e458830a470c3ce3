/*
 * Fills two text views from the package manager, the app label from the application info and the
 * version name through AppUtils, then closes on back.
 */
package com.draretia.huiyanshihuo.personal.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.base.BaseActivity;
import com.draretia.huiyanshihuo.util.AppUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 关于APP：the app's name and installed version.
 */
public class AboutAppActivity extends BaseActivity {
    @ViewInject(R.id.tv_title)
    private TextView tv_title;
    @ViewInject(R.id.tv_appName)
    private TextView tv_appName;
    @ViewInject(R.id.tv_version)
    private TextView tv_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_app);
        ViewUtils.inject(this);
        tv_title.setText("关于APP");
        // loadLabel gives the label declared for the application, so the name shown follows it
        // rather than a fixed string.
        tv_appName.setText(getApplicationInfo().loadLabel(getPackageManager()));
        // getVersionName returns an empty string when the package info cannot be read, leaving
        // only "版本号 ".
        tv_version.setText("版本号 " + AppUtils.getVersionName(this));
    }

    @OnClick({R.id.back})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }
}
