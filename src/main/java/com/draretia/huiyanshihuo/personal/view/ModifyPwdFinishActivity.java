/*
 * Both the button and the back key log out: they fire a GET to NetConstant.LOGOUT, clear the saved
 * login data, close this screen and open LoginActivity.
 */
package com.draretia.huiyanshihuo.personal.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.base.BaseActivity;
import com.draretia.huiyanshihuo.main.view.LoginActivity;
import com.draretia.huiyanshihuo.network.MyApp;
import com.draretia.huiyanshihuo.network.NetConstant;
import com.draretia.huiyanshihuo.network.XutilsHttpClient;
import com.draretia.huiyanshihuo.util.SPUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ModifyPwdFinishActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_pwd_finish);
		ViewUtils.inject(this);
	}
	
	@OnClick(R.id.loginRightNow)
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.loginRightNow:
			logout();
			break;
		}
	}

	
	// 退出登录
	private void logout(){
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		try {
			// Sent without a callback, so the outcome is ignored; the finally block clears data
			// and moves to the login screen whether or not send throws.
			httpUtils.send(HttpRequest.HttpMethod.GET, NetConstant.LOGOUT, null);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			clearData();
			finish();
			startActivity(new Intent(this,LoginActivity.class));
		}
	}
	
	private void clearData(){
		// The request above already went through the local httpUtils reference before this static
		// field is nulled.
		XutilsHttpClient.client = null;
		//对保存的密码信息清空
		SharedPreferences.Editor editor = MyApp.editor;
		editor.putBoolean("login_status", false);
		editor.putString("password", "");
		// commit writes synchronously, so login_status and the emptied password are stored before
		// LoginActivity starts.
		editor.commit();
		//退出删除推送保存的消息
		SPUtils.remove(this, "push_msg");
		SPUtils.remove(this, "grcBank_account");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// Only the first back-key event logs out, so holding the key does not repeat it; returning
		// true consumes the event and skips the default finish.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			ret = true;
			logout();
		}else{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
}
