/*
 * Confirmation screen with no logic beyond its title. Both back and the finish button just close
 * it.
 */
package com.draretia.huiyanshihuo.personal.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.base.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * Shown after the bound phone number was changed. The session stays, so finishing returns to the
 * settings screen.
 */
public class ModifyPhoneFinishActivity extends BaseActivity {
    @ViewInject(R.id.tv_title)
    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_phone_finish);
        ViewUtils.inject(this);
        tv_title.setText("修改手机号");
    }

    @OnClick({R.id.back, R.id.btn_finish})
    public void onClick(View v) {
        switch (v.getId()) {
            // Both cases fall through to one finish, so either control returns to the screen below
            // without touching the session or the stored login.
            case R.id.back:
            case R.id.btn_finish:
                finish();
                break;
        }
    }
}
