/*
 * Checks the user's current password with the server and, when the server accepts it, opens
 * ModifyPwdTwiceActivity with that password passed as the "origPwd" extra. The request is signed
 * by CommonUtils.getSignRequest and sent through XutilsHttpClient; the response branches on
 * respCode, retrying after DownloadUtils.secretLogin on "-1", logging out on "-4" and otherwise
 * showing respMsg. A static reference to the running instance lets the next screen close this one
 * once the new password is saved.
 */
package com.draretia.huiyanshihuo.personal.view;

import android.app.Activity;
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

public class ModifyPwdActivity extends BaseActivity {
	
	@ViewInject(R.id.et_password)
	private EditText et_password;
	/**
	 * Kept as a field so the success callback, which runs after nextStep has returned, passes on
	 * the same value that was sent.
	 */
	private String origPwd;
	/**
	 * Set in onCreate and read by ModifyPwdTwiceActivity, which calls finish on it after a
	 * successful change; it keeps pointing at the last instance created.
	 */
	public static Activity activity;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_pwd);
		ViewUtils.inject(this);
		activity = this;
	}

	@OnClick({R.id.back,R.id.tv_nextStep})
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tv_nextStep:
			nextStep();
			break;
		}
	}

	private void nextStep() {
		origPwd = et_password.getText().toString();
		if(TextUtils.isEmpty(origPwd)){
			CommonUtils.showToast(activity, "请输入原始密码");
			return;
		}
		Map<String,String> map = new HashMap<String,String>();
		map.put("version","1");
		map.put("origPwd",origPwd);
		RequestParams params = CommonUtils.getSignRequest(map);
		String url = NetConstant.RESET_PASSWORD;
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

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
					if("1".equals(respCode)){
						CommonUtils.showToast(activity, respMsg);
						Intent intent = new Intent(activity, ModifyPwdTwiceActivity.class);
						intent.putExtra("origPwd", origPwd);
						// This screen stays open under the next one; ModifyPwdTwiceActivity closes
						// it instead.
						startActivity(intent);
					}else if("-1".equals(respCode)){
						DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
							
							@Override
							public void secretSuccess(String loginStatus) {
								if("success".equals(loginStatus)){
									// The retry re-reads the password field and overwrites origPwd
									// before resending.
									nextStep();
								}
							}
						});
					}else if("-4".equals(respCode)){
						CommonUtils.logout(activity);
					}else{
						CommonUtils.showToast(activity, respMsg);
					}
				} catch (Exception e) {
					CommonUtils.showToast(activity, checkNetword);
				}
			}
		});
	}
	
	
}
