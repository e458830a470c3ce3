/*
 * Collects a new phone number and a verification code, asks the server to send the code and then
 * to check it, and opens ModifyPhoneFinishActivity when the check succeeds. Both requests are
 * signed by CommonUtils.getSignRequest and sent through XutilsHttpClient. Both callbacks branch
 * the same way on respCode: "1" succeeds, "-1" runs DownloadUtils.secretLogin and repeats the call
 * on "success", "-4" logs out, and anything else shows respMsg. A successful code request starts a
 * background countdown that posts to the handler field, which alone rewrites and re-enables the
 * code button.
 */
package com.draretia.huiyanshihuo.personal.view;

import android.annotation.SuppressLint;
import android.content.Intent;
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

public class ModifyPhoneSecondActivity extends BaseActivity {

	@ViewInject(R.id.tv_nextStep)
	private TextView tv_nextStep;
	
	@ViewInject(R.id.et_newPhone)
	private EditText et_newPhone;
	
	@ViewInject(R.id.tv_getcode)
	private TextView tv_getcode;
	
	@ViewInject(R.id.et_getCode)
	private EditText et_getCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_phone_second);
		// Injection has to follow setContentView, because the @ViewInject fields and the @OnClick
		// method bind to views of the layout just set; before this the view fields are still null.
		ViewUtils.inject(this);
	}
	
	@OnClick({R.id.back,R.id.tv_getcode,R.id.tv_nextStep})
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tv_nextStep:
			nextStep();
			break;
		case R.id.tv_getcode:
			getVeriCode();
		}
	}

	private void nextStep() {
		final String mobile = et_newPhone.getText().toString();
		String code = et_getCode.getText().toString();
		// Only emptiness is checked here; the 11-character length rule applies only when
		// requesting a code in getVeriCode.
		if(TextUtils.isEmpty(mobile)){
			CommonUtils.showToast(this, "请输入手机号码");
            return;
		}else if(TextUtils.isEmpty(code)){
			CommonUtils.showToast(this, "请输入验证码");
			return;
		}
		Map<String,String> map = new HashMap<String,String>();
		map.put("version", "1");
		map.put("newPhone", mobile);
		map.put("randCode", code);
		RequestParams params = CommonUtils.getSignRequest(map);
		String url = NetConstant.VERIFY_NEW_PHONE;
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException error, String msg) {
				CommonUtils.showToast(activity, "校验失败，请检查网络或联系客服");
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				try {
					JSONObject obj = new JSONObject(response.result);
					// getString throws a JSONException when respCode or respMsg is missing, which
					// lands in the catch below and shows the same toast as a network failure.
					String respCode = obj.getString("respCode");
					String respMsg = obj.getString("respMsg");
					if("1".equals(respCode)){
						startActivity(new Intent(activity,ModifyPhoneFinishActivity.class));
						CommonUtils.showToast(activity, respMsg);
						finish();
					}else if("-1".equals(respCode)){
						// When secretLogin reports "success", nextStep runs again from the start
						// and re-reads both text fields, so the retry sends whatever they hold at
						// that moment, not the values of the first attempt.
						DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
							
							@Override
							public void secretSuccess(String loginStatus) {
								if("success".equals(loginStatus)){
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
					CommonUtils.showToast(activity, "校验失败，请检查网络或联系客服");
				}
			}
		});
	}
	
	private void getVeriCode() {
		final String phoneNumber = et_newPhone.getText().toString();

		if(TextUtils.isEmpty(phoneNumber)){
			CommonUtils.showToast(this, "请输入电话号码");
			return;
		}else if(phoneNumber.length() != 11){
			CommonUtils.showToast(this, "请输入11位手机号码");
			return;	
		}
		Map<String,String> map = new HashMap<String,String>();
		map.put("version", "1");
		map.put("newPhone", phoneNumber);
		
		RequestParams params = CommonUtils.getSignRequest(map);
		String url = NetConstant.GET_NEW_PHONE_CODE;
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException error, String msg) {
				CommonUtils.showToast(activity, "获取验证码失败，请检查网络或联系客服");
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				try {
					JSONObject jb = new JSONObject(response.result);
					String respCode = jb.getString("respCode");
					String respMsg = jb.getString("respMsg");
					if("1".equals(respCode)){
						CommonUtils.showToast(activity, respMsg);
						// The countdown starts only after the server reports the code as sent, so
						// a failed request leaves the button usable.
						afterSuceess();
					}else if("-1".equals(respCode)){
						DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
							
							@Override
							public void secretSuccess(String loginStatus) {
								if("success".equals(loginStatus)){
									getVeriCode();
								}
							}
						});
					}else if("-4".equals(respCode)){
						CommonUtils.logout(activity);
					}else{
						CommonUtils.showToast(activity, respMsg);
					}
				} catch (Exception e) {
					CommonUtils.showToast(activity, "获取验证码失败，请检查网络或联系客服");
				}
			}
		});
	}

	private void afterSuceess() {
		String text = (String) tv_getcode.getText();
		// A new countdown starts only while the button shows one of its two idle labels; during a
		// countdown it shows a seconds value, so another success cannot start a second thread.
		if("获取验证码".equals(text) || "重新获取验证码".equals(text)){
			tv_getcode.setEnabled(false);
			// 120 秒倒计时，每秒更新一次按钮文字
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Trace: messages carry 120, 119, … 1, one per second, so the button counts
					// down from 120 to 1; after the sleep that follows 1, the -1 marker restores
					// the label about 120 seconds after the start.
					for(int i=120; i>0; i--){
						handler.sendEmptyMessage(i);
						try {
							Thread.currentThread().sleep(1000);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if(i == 1){
							handler.sendEmptyMessage(-1);
						}
					}
				}
			}).start();
		}
	}
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity, the
	 * main thread, so handleMessage may touch the button while the countdown thread only sends
	 * message codes.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
				// msg.what is -1 once the countdown ends and otherwise the seconds left, always
				// between 1 and 120.
				if(msg.what == -1){
					tv_getcode.setText("重新获取验证码");
					tv_getcode.setEnabled(true);
				}else{
					tv_getcode.setText(msg.what+"秒");
				}
		}
	};
	
}
