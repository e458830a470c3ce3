/*
 * Login screen that prefills the account from the saved username and shows each clear icon only
 * while its field has text. It also toggles password visibility and posts the trimmed account and
 * password to the login URL. On respCode "1" it stores the token, memberId, login status and
 * username. It then opens MainActivity when isSight is "Y", also saving the password and
 * finishing, and otherwise opens VipActivity. Every failure path re-enables the button and marks
 * login_status false, and Back exits the whole app through MyApp.
 */
package com.draretia.huiyanshihuo.main.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.base.BaseActivity;
import com.draretia.huiyanshihuo.base.ResponseData;
import com.draretia.huiyanshihuo.main.model.LoginResponseModel;
import com.draretia.huiyanshihuo.network.MyApp;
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

public class LoginActivity extends BaseActivity implements
		View.OnFocusChangeListener {

	// 账号，密码
	@ViewInject(R.id.accountEdt)
	private EditText accountEdt;
	@ViewInject(R.id.pwdEdt)
	private EditText pwdEdt;
	// 清除
	@ViewInject(R.id.clearAccount)
	private TextView clearAccount;
	@ViewInject(R.id.clearPwd)
	private TextView clearPwd;
	// 登录按钮
	@ViewInject(R.id.login_btn)
	private TextView login_btn;
	// Nodata验证
	@ViewInject(R.id.no_data_view)
	private RelativeLayout mNodataView;
	@ViewInject(R.id.iv_eye)
	private ImageView iv_eye;

	/**
	 * Static reference to the current instance, set in onCreate; used as the Context for toasts,
	 * intents and the HTTP client, including inside the request callbacks.
	 */
	public static Activity activity;

	/**
	 * True while the password shows as plain text; flipped by each tap on the eye icon.
	 */
	private boolean isClose;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);

		// Translucent status bar
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		// Binds the @ViewInject fields and the @OnClick handler, so it must follow setContentView
		// and come before any field is touched.
		ViewUtils.inject(this);

		activity = this;

		String username = MyApp.sp.getString("username", "");

		accountEdt.setText(username);

		// With a saved username the cursor starts in the password field.
		if (!TextUtils.isEmpty(username)) {
			accountEdt.clearFocus();
			pwdEdt.requestFocus();
		}

		// 监听获取焦点
		accountEdt.setOnFocusChangeListener(this);
		pwdEdt.setOnFocusChangeListener(this);
		// 账号，密码输入改变监听
		accountEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 判断clear是否显示
				if (!TextUtils.isEmpty(s)) {
					clearAccount.setVisibility(View.VISIBLE);
				} else {
					clearAccount.setVisibility(View.GONE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		pwdEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (!TextUtils.isEmpty(s)) {
					clearPwd.setVisibility(View.VISIBLE);
				} else {
					clearPwd.setVisibility(View.GONE);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.accountEdt:
			// The clear icon shows only when the field both has focus and holds text, so leaving
			// the field hides it.
			if (!TextUtils.isEmpty(accountEdt.getText()) && hasFocus) {
				clearAccount.setVisibility(View.VISIBLE);
			} else {
				clearAccount.setVisibility(View.GONE);
			}
			break;

		case R.id.pwdEdt:
			if (!TextUtils.isEmpty(pwdEdt.getText()) && hasFocus) {
				clearPwd.setVisibility(View.VISIBLE);
			} else {
				clearPwd.setVisibility(View.GONE);
			}

		default:
			break;
		}

	}

	// 点击事件
	@OnClick({ R.id.clearAccount, R.id.clearPwd, R.id.btn_register,
			R.id.tv_forgetPwd, R.id.login_btn, R.id.iv_eye })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_eye:
			// isClose true means plain text is showing, so this branch masks the password again.
			if (isClose) {
				isClose = false;
				iv_eye.setImageResource(R.drawable.guanbi);
				pwdEdt.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);

				// Puts the cursor back at the end of the text after the input type changes.
				pwdEdt.setSelection(pwdEdt.getText().length());
			} else {
				isClose = true;
				iv_eye.setImageResource(R.drawable.xianshi);
				pwdEdt.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				pwdEdt.setSelection(pwdEdt.getText().length());
			}
			break;
		case R.id.clearAccount:
			// Clearing the account also empties the password.
			accountEdt.setText("");
			pwdEdt.setText("");
			break;

		case R.id.clearPwd:

			pwdEdt.setText("");

			break;
		// 登录
		case R.id.login_btn:
			// Disabled to stop repeat taps while a request runs; each early return, the failure
			// callback, both success branches and the catch turn it back on.
			login_btn.setEnabled(false);
			// 获取edit输入数据
			String username = accountEdt.getText().toString().trim();
			String password = pwdEdt.getText().toString().trim();

			if (TextUtils.isEmpty(username)) {
				login_btn.setEnabled(true);
				CommonUtils.showToast(this, "请输入账号");
				return;
			}
			if (TextUtils.isEmpty(password)) {
				login_btn.setEnabled(true);
				CommonUtils.showToast(activity, "请输入密码");
				return;
			}

			// Shown while the request runs; both callbacks hide it again.
			mNodataView.setVisibility(View.VISIBLE);

			loginVerify(username, password);

			break;

		case R.id.tv_forgetPwd:

			startActivity(new Intent(activity, RetriPwdActivity.class));

			break;

		case R.id.btn_register:

			startActivity(new Intent(activity, RegisterActivity.class));

			break;
		}
	}

	// 登录验证
	private void loginVerify(final String username, final String password) {
		// Shared editor from MyApp; the puts made in onSuccess are written only by the commit
		// after the branches or the one in catch.
		final SharedPreferences.Editor editor = MyApp.editor;

		RequestParams params = new RequestParams("utf-8");
		params.addBodyParameter("username", username);
		params.addBodyParameter("password", password);
		// A fixed version value of "1" is sent with every login.
		params.addBodyParameter("version", "1");

		String url = NetConstant.URL_LOGIN;

		HttpUtils client = XutilsHttpClient.getInstance(activity);

		client.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				login_btn.setEnabled(true);
				mNodataView.setVisibility(View.GONE);
				CommonUtils.showToast(activity, checkNetword);
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// 赋值memberId

				try {
					mNodataView.setVisibility(View.GONE);
					ResponseData<LoginResponseModel> data = ResponseData
							.fromJson(responseInfo.result,
									LoginResponseModel.class);

					// Any respCode other than "1" shows the server's respMsg, clears the stored
					// password and sets login_status false.
					if ("1".equals(data.getRespCode())) {

						login_btn.setEnabled(true);

						LoginResponseModel response = data
								.getDataResult();

						MyApp.getInstance().setLoginToken(
								response.getLoginToken());

						// memberId is committed at once through a separate editor, apart from the
						// batch built on editor.
						MyApp.sp.edit().putString("memberId",response.getMemberId()).commit();

						editor.putBoolean("login_status", true);
						editor.putString("username", username);
						// Only for "Y" is the password stored and this screen finished; otherwise
						// VipActivity opens on top and the login screen stays behind it.
						if("Y".equals(response.getIsSight())){

							editor.putString("password", password);

							Intent intent = new Intent(activity,
									MainActivity.class);
							startActivity(intent);
							finish();

						}else{
							// 进入选择是vip还是普通会员
							Intent intent=new Intent(activity,VipActivity.class);					
							startActivity(intent);
							
						}

					} else {
						login_btn.setEnabled(true);

						editor.putString("password", "");
						editor.putBoolean("login_status", false);
						CommonUtils.showToast(activity, data.getRespMsg());
					}
					editor.commit();
				} catch (Exception e) {
					login_btn.setEnabled(true);
					editor.putBoolean("login_status", false);
					editor.commit();
					CommonUtils.showToast(activity, checkNetword);
				}

			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isIntercept = true;
		// Back always exits the app here rather than returning to a previous screen, and the event
		// is reported as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			((MyApp) getApplication()).exit();
			isIntercept = true;
		} else {
			isIntercept = super.onKeyDown(keyCode, event);
		}
		return isIntercept;
	}

}
