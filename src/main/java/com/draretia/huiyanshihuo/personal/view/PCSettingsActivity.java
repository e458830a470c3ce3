/*
 * Settings screen that mirrors two boolean preferences, auto_login and receive_push, into toggle
 * buttons, and links to the password, phone, about and logout screens. Both preferences default to
 * true when unset. Listeners are attached only after the initial setChecked calls, so loading the
 * stored values writes nothing back.
 */
package com.draretia.huiyanshihuo.personal.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.base.BaseActivity;
import com.draretia.huiyanshihuo.network.MyApp;
import com.draretia.huiyanshihuo.util.CommonUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class PCSettingsActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{

	@ViewInject(R.id.tgb_autoLogin)
	private ToggleButton tgb_autoLogin;
	@ViewInject(R.id.tgb_push)
	private ToggleButton tgb_push;
	/**
	 * Static reference set in onCreate to the current instance; it serves as the context for the
	 * phone screen and for logout.
	 */
	public static Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pcsettings);
		ViewUtils.inject(this);
		activity = this;
		
		if(MyApp.sp.getBoolean("auto_login", true))
			tgb_autoLogin.setChecked(true);
		else
			tgb_autoLogin.setChecked(false);
		
		tgb_autoLogin.setOnCheckedChangeListener(this);
		tgb_push.setChecked(MyApp.sp.getBoolean("receive_push", true));
		tgb_push.setOnCheckedChangeListener(this);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The editor is the shared MyApp instance, so commit also writes any other edits pending
		// on it.
		SharedPreferences.Editor editor = MyApp.editor;
		switch (buttonView.getId()) {
		case R.id.tgb_autoLogin:
			if(isChecked)
				editor.putBoolean("auto_login", true);
			else
				editor.putBoolean("auto_login", false);
			break;
			
		case R.id.tgb_push:
			if(isChecked)
				editor.putBoolean("receive_push", true);
			else
				editor.putBoolean("receive_push", false);
			break;
		}
		// Runs after the switch for either button, storing the new value synchronously.
		editor.commit();
	}

	@OnClick({R.id.modify_password,R.id.logout,R.id.back,R.id.modifyPhone,R.id.aboutUs})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.modify_password:
			startActivity(new Intent(PCSettingsActivity.this, ModifyPwdActivity.class));
			break;
		case R.id.modifyPhone:
			startActivity(new Intent(activity, ModifyPhoneFirstActivity.class));
			break;	
		case R.id.aboutUs:
			startActivity(new Intent(PCSettingsActivity.this, AboutUsActivity.class));
			break;
		case R.id.logout:
			showLogoutDialog();
			break;
		case R.id.back:
			finish();
			break;
		}
	}
	
	/**
	 * Logout runs only from the positive button; the negative button has a null listener, so it
	 * just closes the dialog.
	 */
	private void showLogoutDialog() {
		new AlertDialog.Builder(this)
			.setMessage("确定要退出当前账号？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					CommonUtils.logout(activity);
				}
			})
			.setNegativeButton("取消", null)
			.show();
	}
}
