/*
 * Resets a password through phone verification. The code link posts the number for a
 * forget-password code, and the finish button checks the code and new password before posting
 * them. With the boolean extra mustChangePwd set, the screen becomes a forced change: the phone
 * field is locked, a hint shows, the back view is hidden and the Back key is swallowed. In that
 * mode a successful change also logs out and opens LoginActivity. Each button is disabled while
 * its request runs; respCode "1" means success and "-4" is handed to CommonUtils.logout.
 */
package com.draretia.huiyanshihuo.main.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.base.BaseActivity;
import com.draretia.huiyanshihuo.network.MyApp;
import com.draretia.huiyanshihuo.network.NetConstant;
import com.draretia.huiyanshihuo.network.XutilsHttpClient;
import com.draretia.huiyanshihuo.util.CommonUtils;
import com.draretia.huiyanshihuo.util.SPUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 找回密码
 */

public class RetriPwdActivity extends BaseActivity {

	/**
	 * Read once in onCreate from the launching intent; it is false when the extra is absent.
	 */
	private boolean mustChangePwd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retri_pwd);
		// Injection must run before the fields below are used, since et_phone is touched right
		// after.
		ViewUtils.inject(this);
		
		mustChangePwd = getIntent().getBooleanExtra("mustChangePwd", false);
		
		if(mustChangePwd){
			// In forced mode the number cannot be edited, so both requests use whatever the field
			// already holds.
			et_phone.setEnabled(false);
			findViewById(R.id.tv_hint).setVisibility(View.VISIBLE);
			findViewById(R.id.back).setVisibility(View.GONE);
		}
	}
	
	/**设置按键事件*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Outside forced mode, or for keys other than Back, the default handling runs unchanged.
		if (mustChangePwd && keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isExit) {  
                isExit = true;  
                CommonUtils.showToast(this, "再按一次退出");
                Timer timer = new Timer();  
                timer.schedule(new TimerTask() {  
                    @Override  
                    public void run() {  
                        isExit = false; 
                    }  
                }, 3000);  
            }
            // In forced mode Back is always consumed. The first press shows the toast and arms a
            // 3000 ms timer; further presses while isExit is true are consumed with no toast and
            // no new timer.
            return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@ViewInject(R.id.et_phone)
	private EditText et_phone;
	@ViewInject(R.id.tv_getcode)
	private TextView tv_getcode;
	@ViewInject(R.id.et_code)
	private EditText et_code;
	@ViewInject(R.id.et_pwd)
	private EditText et_pwd;
	@ViewInject(R.id.et_confirmPwd)
	private EditText et_confirmPwd;
	@ViewInject(R.id.tv_finish)
	private TextView tv_finish;
	/**
	 * Stays true for 3 seconds after a Back press in forced mode, and is cleared on the Timer's
	 * own thread.
	 */
	private boolean isExit;

	@OnClick({R.id.back,R.id.tv_getcode,R.id.tv_finish})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
			case R.id.tv_getcode:
				// Disabling before validation blocks a second request from quick repeated taps, so
				// every branch that sends nothing re-enables the link.
				tv_getcode.setEnabled(false);
				// 获取验证码
				String phoneNumber = et_phone.getText().toString();
				if (TextUtils.isEmpty(phoneNumber)) {
					tv_getcode.setEnabled(true);
					CommonUtils.showToast(this, "请输入电话号码");
				} else if (phoneNumber.length() != 11) {
					tv_getcode.setEnabled(true);
					CommonUtils.showToast(this, "请输入11位手机号码");
				} else {
					Map<String, String> map = new HashMap<String, String>();
					map.put("version", "1");
					map.put("mobile", phoneNumber);

					final RequestParams params = CommonUtils
							.getSignRequest(map);
					String url = NetConstant.GET_FORGET_PWD_CODE;
					HttpUtils codeHttpUtils = XutilsHttpClient
							.getInstance(this);
					codeHttpUtils.send(HttpRequest.HttpMethod.POST, url,
							params, new RequestCallBack<String>() {

								@Override
								public void onFailure(HttpException exception,
										String message) {
									CommonUtils.showToast(activity, "获取验证码失败");
									tv_getcode.setEnabled(true);
								}

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									
									try {
										JSONObject jb = new JSONObject(
												responseInfo.result);
										String respCode = jb
												.getString("respCode");
										String msg = jb.getString("respMsg");

										CommonUtils.showToast(activity, msg);
										if ("1".equals(respCode)) {
											// On success the link stays disabled; afterSuccess
											// keeps it that way until the countdown's -1 message
											// re-enables it.
											afterSuccess();
										}else if("-4".equals(respCode)){
											// For "-4" the link is left disabled while
											// CommonUtils.logout takes over.
											CommonUtils.logout(activity);
										}else{
											tv_getcode.setEnabled(true);
										}
									} catch (Exception e) {

										CommonUtils.showToast(activity, "获取验证码失败");
										tv_getcode.setEnabled(true);
									}
								}
							});
				}

				break;
			case R.id.tv_finish:
				// The same disable-first pattern as the code link: each rejected input re-enables
				// the button.
				tv_finish.setEnabled(false);
				// 完成密码修改
				String mobile = et_phone.getText().toString();
				String code = et_code.getText().toString();
				String pwd = et_pwd.getText().toString();
				String conPwd = et_confirmPwd.getText().toString();
				if (TextUtils.isEmpty(mobile)) {
					tv_finish.setEnabled(true);
					CommonUtils.showToast(this, "请输入手机号码");
				} else if (TextUtils.isEmpty(code)) {
					tv_finish.setEnabled(true);
					CommonUtils.showToast(this, "请输入验证码");
					// Returning here and breaking in the other branches end the method the same
					// way, since nothing follows the switch.
					return;
				} else if (TextUtils.isEmpty(pwd)) {
					tv_finish.setEnabled(true);
					CommonUtils.showToast(this, "请输入新密码");
					return;
				} else if (TextUtils.isEmpty(conPwd)) {
					tv_finish.setEnabled(true);
					CommonUtils.showToast(this, "请输入确认密码");
					return;
				} else if (!pwd.equals(conPwd)) {
					tv_finish.setEnabled(true);
					CommonUtils.showToast(this, "两次输入的密码不一致");
				}else if(!CommonUtils.checkPwdDegree(pwd)){
					tv_finish.setEnabled(true);
					CommonUtils.showToast(this, "您的密码过于简单，请重新输入！");
				} else {
					// Only the new password is sent; the confirmation was compared locally above.
					Map<String, String> map = new HashMap<String, String>();
					map.put("version", "1");
					map.put("randCode", code);
					map.put("password", pwd);
					map.put("mobile", mobile);

					final RequestParams params = CommonUtils
							.getSignRequest(map);
					String url = NetConstant.RETRI_PWD;
					HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
					httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
							new RequestCallBack<String>() {

								@Override
								public void onFailure(HttpException exception,
										String message) {
									CommonUtils.showToast(activity, "修改密码失败");
									tv_finish.setEnabled(true);
								}

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {

									try {
										JSONObject obj = new JSONObject(
												responseInfo.result);
										String respCode = obj
												.getString("respCode");
										String respMsg = obj
												.getString("respMsg");

										CommonUtils.showToast(activity, respMsg);
										if ("1".equals(respCode)) {
											// In forced mode the session is cleared and the login
											// screen opened before finishing. Otherwise finishing
											// simply returns to the caller.
											if(mustChangePwd){
												logout();
												startActivity(new Intent(activity, LoginActivity.class));
											}
											finish();
										}else if("-4".equals(respCode)){
											CommonUtils.logout(activity);
										}else{
											tv_finish.setEnabled(true);
										}
									} catch (Exception e) {
										CommonUtils.showToast(activity, "修改密码失败");
										tv_finish.setEnabled(true);
									}
								}

							});
				}

				break;
		}
	}
	//注销
	private void logout() {
		// The GET is sent with a null callback, so its reply is ignored; the finally block runs
		// clearData even when send throws.
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		try {
			httpUtils.send(HttpRequest.HttpMethod.GET, NetConstant.LOGOUT, null);
		} catch (Exception e){
			e.printStackTrace();
		} finally {
			clearData();
		}
		
	}
	/**清除数据:cookie,系统缓存的登录标志,通知的缓存标识*/
	private void clearData(){
		// Drops the shared client reference held in XutilsHttpClient.client.
		XutilsHttpClient.client = null;
		SharedPreferences.Editor editor = MyApp.editor;
		// The flag and saved password are overwritten rather than removed, and commit writes them
		// synchronously.
		editor.putBoolean("login_status", false);
		editor.putString("password", "");
		editor.commit();
		// Two more stored keys are removed through SPUtils.
		SPUtils.remove(this, "push_msg");
		SPUtils.remove(this, "grcBank_account");
	}
	/** 发送验证码倒计时 */
	private void afterSuccess() {
		// Starts the countdown only when the link shows the idle label, so a success during a
		// countdown starts no second thread.
		String text = (String) tv_getcode.getText();
		if ("获取验证码".equals(text)) {
			tv_getcode.setEnabled(false);
			tv_getcode.setTextColor(Color.parseColor("#8F8F8F"));
			tv_getcode.setBackgroundResource(R.drawable.bg_cancel_get_code_grey);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Posts 120 down to 1 one second apart; after the sleep that follows tick 1,
					// -1 restores the link.
					for (int i = 120; i > 0; i--) {
						handler.sendEmptyMessage(i);
						try {
							Thread.currentThread().sleep(1000);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (i == 1) {
							handler.sendEmptyMessage(-1);
						}
					}
				}
			}).start();
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// -1 is the reset signal; any other value is the seconds left, shown with the "秒"
			// suffix.
			if (msg.what == -1) {
				tv_getcode.setEnabled(true);
				tv_getcode.setTextColor(Color.WHITE);
				tv_getcode.setText("获取验证码");
				tv_getcode.setBackgroundResource(R.drawable.bg_cancel_get_code_green);
			} else {
				tv_getcode.setText(msg.what + "秒");
			}
		}
	};
}
