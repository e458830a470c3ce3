/*
 * Registers a new account in two server round trips. The code link posts the phone number to ask
 * for a verification code, and the register button checks every field locally before posting the
 * signed form. Both requests go through the shared xUtils client with parameters signed by
 * CommonUtils.getSignRequest. Both read respCode and respMsg from the JSON reply, always toast
 * respMsg, and treat "1" as success. A successful code request starts a 120-second countdown
 * thread that posts ticks to the handler, and a successful registration opens LoginActivity and
 * closes this screen.
 */
package com.draretia.huiyanshihuo.main.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.base.BaseActivity;
import com.draretia.huiyanshihuo.network.NetConstant;
import com.draretia.huiyanshihuo.network.XutilsHttpClient;
import com.draretia.huiyanshihuo.util.CommonUtils;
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

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
	/**
	 * These view fields are filled by ViewUtils.inject in onCreate and stay null until then.
	 */
	@ViewInject(R.id.et_phone)
	private EditText et_phone;
	@ViewInject(R.id.et_identifyCode)
	private EditText et_identifyCode;
	@ViewInject(R.id.identifyCode)
	private TextView tv_identifyCode;
	@ViewInject(R.id.et_username)
	private EditText et_username;
	@ViewInject(R.id.et_pwd)
	private EditText et_pwd;
	@ViewInject(R.id.et_confirmPwd)
	private EditText et_confirmPwd;
	@ViewInject(R.id.et_email)
	private EditText et_email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// Injection has to follow setContentView because it looks the ids up in the inflated
		// layout; it also binds the @OnClick method below.
		ViewUtils.inject(this);
	}

	/**
	 * One method serves all three ids, routed by the view id.
	 */
	@OnClick({ R.id.back, R.id.identifyCode, R.id.btn_register })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.identifyCode:
			this.getCode();
			break;
		case R.id.btn_register:
			this.register();
			break;
		}
	}

	private void getCode() {
		// Only emptiness and a trimmed length of exactly 11 characters are checked before the
		// request.
		String phoneNumber = et_phone.getText().toString().trim();
		if (TextUtils.isEmpty(phoneNumber)) {
			CommonUtils.showToast(this, "请输入电话号码");
		} else if (phoneNumber.length() != 11) {
			CommonUtils.showToast(this, "请输入11位手机号码");
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("version", "1");
			map.put("mobile", phoneNumber);

			// The fixed "version" of "1" and the mobile number are signed together into the POST
			// parameters.
			final RequestParams params = CommonUtils.getSignRequest(map);
			String url = NetConstant.GET_CODE;
			HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException exception,
								String message) {
							CommonUtils.showToast(activity, checkNetword);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								JSONObject jb = new JSONObject(
										responseInfo.result);
								// getString throws when a key is absent, so a reply without
								// respCode or respMsg falls into the catch and shows the
								// code-failure toast instead.
								String respCode = jb.getString("respCode");
								String respMsg = jb.getString("respMsg");

								CommonUtils.showToast(activity, respMsg);
								if ("1".equals(respCode)) {
									// The countdown starts only on respCode "1"; any other code
									// leaves the link as it was after showing respMsg.
									afterSuccess();
								}

							} catch (Exception e) {

								CommonUtils.showToast(activity, "获取验证码失败");

							}
						}

					});
		}
	}

	/**
	 * Starts the countdown only while the link still shows its idle label. A second success during
	 * a countdown finds a "N秒" label and starts no second thread.
	 */
	private void afterSuccess() {
		String text = (String) tv_identifyCode.getText();
		if ("获取验证码".equals(text)) {
			tv_identifyCode.setEnabled(false);
			tv_identifyCode.setTextColor(Color.parseColor("#8F8F8F"));
			tv_identifyCode.setBackgroundResource(R.drawable.bg_cancel_get_code_grey);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Each pass posts i and then sleeps one second, so the label shows 120秒 down
					// to 1秒, and the -1 reset arrives about 120 seconds after the first tick.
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

	/**
	 * The handler is built during activity construction on the main thread, so messages from the
	 * counting thread are handled there, where views may be changed.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// -1 is the reset signal. Any other value is the seconds left to show.
			if (msg.what == -1) {
				tv_identifyCode.setEnabled(true);
				tv_identifyCode.setTextColor(Color.WHITE);
				tv_identifyCode.setText("获取验证码");
				// This restores the enabled, white-on-green look that the countdown start replaced
				// with grey.
				tv_identifyCode.setBackgroundResource(R.drawable.bg_cancel_get_code_green);
			} else {
				tv_identifyCode.setText(msg.what + "秒");
			}
		}
	};

	/**
	 * The fields are trimmed and checked in order; the first failing check shows its toast and
	 * nothing is sent.
	 */
	private void register() {
		String mobile = et_phone.getText().toString().trim();
		String code = et_identifyCode.getText().toString().trim();
		String username = et_username.getText().toString().trim();
		String pwd = et_pwd.getText().toString().trim();
		String confirmPwd = et_confirmPwd.getText().toString().trim();
		String email = et_email.getText().toString().trim();

		if (TextUtils.isEmpty(mobile)) {
			CommonUtils.showToast(this, "请输入电话号码");
		} else if (mobile.length() != 11) {
			CommonUtils.showToast(this, "请输入11位手机号码");
		} else if (TextUtils.isEmpty(code)) {
			CommonUtils.showToast(this, "请输入验证码");
		} else if (TextUtils.isEmpty(username)) {
			CommonUtils.showToast(this, "请输入用户名");
		} else if (TextUtils.isEmpty(pwd)) {
			CommonUtils.showToast(this, "请输入密码");
		} else if (TextUtils.isEmpty(confirmPwd)) {
			CommonUtils.showToast(this, "请输入确认密码");
		} else if (!pwd.equals(confirmPwd)) {
			CommonUtils.showToast(this, "密码输入不一致，请重新输入");
		} else if (!CommonUtils.checkPwdDegree(pwd)) {
			CommonUtils.showToast(this, "您的密码过于简单，请重新输入！");
		} else if (!TextUtils.isEmpty(email) && !email.matches("^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$")) {
			CommonUtils.showToast(this, "请输入正确格式的邮箱");
		} else {
			Map<String, String> map = new HashMap<String, String>();
			map.put("version", "1");
			map.put("mobile", mobile);
			map.put("randCode", code);
			map.put("username", username);
			map.put("password", pwd);
			// The confirmation is sent as well, although it was already checked equal to the
			// password.
			map.put("confirmPassword", confirmPwd);
			map.put("email", email);

			final RequestParams params = CommonUtils.getSignRequest(map);
			String url = NetConstant.REGISTER;
			HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
			httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException exception,
								String message) {
							CommonUtils.showToast(activity, checkNetword);
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							try {
								JSONObject obj = new JSONObject(
										responseInfo.result);
								String respCode = obj.getString("respCode");
								String respMsg = obj.getString("respMsg");

								CommonUtils.showToast(activity, respMsg);
								if ("1".equals(respCode)) {
									// 跳转至登录
									startActivity(new Intent(activity,LoginActivity.class));
									// Finishing removes this screen from the back stack, so Back
									// from the login screen does not return here.
									finish();
								}

							} catch (Exception e) {
								// A reply that cannot be parsed shows the same network message as
								// a transport failure.
								CommonUtils.showToast(activity, checkNetword);
							}
						}

					});
		}
	}
}
