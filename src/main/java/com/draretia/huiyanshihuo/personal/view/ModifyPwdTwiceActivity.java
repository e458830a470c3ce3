/*
 * Reads a new password twice, checks it locally and submits it together with the "origPwd" and
 * "email" extras from the intent. The checks run in a fixed order and stop at the first failure
 * with its own toast: both fields filled, both equal, different from origPwd, and accepted by
 * CommonUtils.checkPwdDegree. On respCode "1" it opens ModifyPwdFinishActivity and finishes itself
 * and the screens held in ModifyPwdActivity.activity and PCSettingsActivity.activity. "-1" retries
 * after DownloadUtils.secretLogin, "-4" logs out, and any other code shows respMsg.
 */
package com.draretia.huiyanshihuo.personal.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.base.BaseActivity;
import com.draretia.huiyanshihuo.network.NetConstant;
import com.draretia.huiyanshihuo.network.XutilsHttpClient;
import com.draretia.huiyanshihuo.util.CommonUtils;
import com.draretia.huiyanshihuo.util.DownloadUtils;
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

public class ModifyPwdTwiceActivity extends BaseActivity {

	@ViewInject(R.id.et_firstPd)
	private EditText et_first;

	@ViewInject(R.id.et_secondPd)
	private EditText et_second;

	private String origPwd;
	private String email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_pwd_twice);
		ViewUtils.inject(this);
		// getStringExtra returns null when an extra is absent, so either field can be null;
		// confirmCommit skips the origPwd comparison when it is null or empty.
		origPwd = getIntent().getStringExtra("origPwd");
		email = getIntent().getStringExtra("email");
	}

	@OnClick({ R.id.back, R.id.tv_confirmPd_submit })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tv_confirmPd_submit:
			confirmCommit();
			break;
		}
	}

	private void confirmCommit() {
		String newPwd = et_first.getText().toString();
		String secondPd = et_second.getText().toString();
		if (TextUtils.isEmpty(newPwd)) {
			CommonUtils.showToast(this, "请输入新密码");
			return;
		} else if (TextUtils.isEmpty(secondPd)) {
			CommonUtils.showToast(this, "请输入确认密码");
			return;
		} else if (!newPwd.equals(secondPd)) {
			CommonUtils.showToast(this, "两次输入的密码不一致");
			return;
		} else if (!TextUtils.isEmpty(origPwd) && newPwd.equals(origPwd)) {
			CommonUtils.showToast(this, "与原始密码相同，请输入不一样的密码");
			return;
		} else if (!CommonUtils.checkPwdDegree(newPwd)) { // 检验密码难度
			CommonUtils.showToast(this, "您的密码过于简单，请重新输入！");
			return;
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		map.put("origPwd", origPwd);
		map.put("newPwd", newPwd);
		map.put("email", email);
		RequestParams params = CommonUtils.getSignRequest(map);
		String url = NetConstant.RESET_SUBMIT;
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						CommonUtils.showToast(activity, checkNetword);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						try {
							JSONObject result = new JSONObject(response.result);
							String respCode = result.getString("respCode");
							String respMsg = result.getString("respMsg");
							if ("1".equals(respCode)) {
								// The finish screen is started first, then the screens of the
								// password flow are finished, so the user lands on
								// ModifyPwdFinishActivity.
								startActivity(new Intent(activity,
										ModifyPwdFinishActivity.class));
								// 关闭
								ModifyPwdActivity.activity.finish();
								PCSettingsActivity.activity.finish();
								finish();
							} else if ("-1".equals(respCode)) {
								DownloadUtils
										.secretLogin(
												activity,
												new DownloadUtils.OnSecretSuccess() {

													@Override
													public void secretSuccess(
															String loginStatus) {
														if ("success"
																.equals(loginStatus)) {
															// The retry re-reads both fields and runs every
															// local check again before resending.
															confirmCommit();
														}
													}
												});
							} else if ("-4".equals(respCode)) {
								CommonUtils.logout(activity);
							} else {
								CommonUtils.showToast(activity, respMsg);
							}
						} catch (Exception e) {
							CommonUtils.showToast(activity, checkNetword);
						}
					}
				});
	}
}
