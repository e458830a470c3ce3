/*
 * Personal center tab that loads the signed-in user's profile on every resume and shows the staff
 * name, days remaining and logo, also saving staff name and username to MyApp.sp. Permissions come
 * from a cached JSON string under QUERY_USER_PERMISSION: onCreateView reads it once, and every
 * button click re-reads it into dataResult through queryUserPermission before dispatching.
 * onCheckedChanged then checks those permissions to decide whether to call setAutoCode. Both
 * network calls read respCode: 1 is success, -1 runs secretLogin and retries on a success mark,
 * and -4 logs out.
 */
package com.draretia.huiyanshihuo.personal.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.base.ResponseData;
import com.draretia.huiyanshihuo.base.ResponseList;
import com.draretia.huiyanshihuo.main.view.VipActivity;
import com.draretia.huiyanshihuo.network.MyApp;
import com.draretia.huiyanshihuo.network.NetConstant;
import com.draretia.huiyanshihuo.network.XutilsHttpClient;
import com.draretia.huiyanshihuo.personal.model.RootBean;
import com.draretia.huiyanshihuo.personal.model.User;
import com.draretia.huiyanshihuo.util.CommonUtils;
import com.draretia.huiyanshihuo.util.DownloadUtils;
import com.draretia.huiyanshihuo.util.ImageLoaderUtils;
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PersonalCenterFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {

	@ViewInject(R.id.user_img)
	private ImageView user_img;
	@ViewInject(R.id.tv_companyName)
	private TextView tv_companyName;
	@ViewInject(R.id.tv_dayLeft)
	private TextView tv_dayLeft;
	@ViewInject(R.id.tv_renew)
	private TextView tv_renew;
	private User user;
	private boolean mFlag;
	/**
	 * Starts empty; onCreateView may replace it with the cached list, after which
	 * queryUserPermission clears and refills whichever list is current.
	 */
	private List<RootBean> dataResult = new ArrayList<>();

	@Override
	@SuppressLint("InflateParams")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_personal_center, null);
		ViewUtils.inject(this, view);

		// A missing or empty cache, or a cached result with no entries, leaves the initial empty
		// list in place.
		String sp = (String) SPUtils.get(getActivity(), "QUERY_USER_PERMISSION", "");
		if (!TextUtils.isEmpty(sp)) {
			ResponseList<RootBean> local = ResponseList.fromJson(sp, RootBean.class);
			if (local != null && local.getDataResult() != null && local.getDataResult().size() > 0) {
				dataResult = local.getDataResult();
			}
		}
		return view;
	}

	/**
	 * Clears first so that an emptied cache leaves no stale permissions; the list object is reused
	 * rather than replaced.
	 */
	private void queryUserPermission() {
		dataResult.clear();
		String sp = (String) SPUtils.get(getActivity(), "QUERY_USER_PERMISSION", "");
		if (!TextUtils.isEmpty(sp)) {
			ResponseList<RootBean> local = ResponseList.fromJson(sp, RootBean.class);
			if (local != null && local.getDataResult() != null && local.getDataResult().size() > 0) {
				dataResult.addAll(local.getDataResult());
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		getUserInfo();
	}

	// 商品编码自动生成接口
	private void setAutoCode() {
		// Unlike getUserInfo, this reads respCode and respMsg straight from a JSONObject; a
		// missing key makes getString throw, and the catch ends handling with no message.
		Map<String, String> map = new HashMap<>();
		map.put("version", "1");
		RequestParams params = CommonUtils.getSignRequest(map);
		String url = NetConstant.SET_AUTO_GENCODE;
		HttpUtils httpUtils = XutilsHttpClient.getInstance(getActivity());
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				CommonUtils.showToast(getActivity(), "请检查网络或联系客服");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jb = new JSONObject(responseInfo.result);
					String status = jb.getString("respCode");
					if ("1".equals(status)) {
						CommonUtils.showMyToast(getActivity(), "设置成功");
					} else if ("-1".equals(status)) {
						DownloadUtils.secretLogin(getActivity(), new DownloadUtils.OnSecretSuccess() {

							@Override
							public void secretSuccess(String mark) {
								if ("success".equals(mark)) {
									setAutoCode();
								}
							}
						});
					} else if ("-4".equals(status)) {
						Log.i("退出登录了:centerfragment",  NetConstant.SET_AUTO_GENCODE+"===="+responseInfo.result);
						// This path uses the logout overload with false, while getUserInfo uses
						// the one-argument form.
						CommonUtils.logout(getActivity(), false);
					} else {
						CommonUtils.showMyToast(getActivity(), jb.getString("respMsg"));
					}
				} catch (Exception e) {
					return;
				}
			}
		});
	}

	/**
	 * 获取用户信息
	 */
	private void getUserInfo() {
		// Called on every onResume; a network failure does nothing, so the views keep their
		// previous values.
		Map<String, String> map = new HashMap<>();
		map.put("version", "1");
		RequestParams params = CommonUtils.getSignRequest(map);
		String url = NetConstant.URL_GET_USER_INFO;
		HttpUtils httpUtils = XutilsHttpClient.getInstance(getActivity());
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					ResponseData<User> response = ResponseData.fromJson(responseInfo.result, User.class);
					String status = response.getRespCode();
					if ("1".equals(status)) {
						// Stored in the field first because setUserInfo reads the field rather
						// than taking a parameter.
						PersonalCenterFragment.this.user = response.getDataResult();
						setUserInfo();
					} else if ("-1".equals(status)) {
						DownloadUtils.secretLogin(getActivity(), new DownloadUtils.OnSecretSuccess() {

							@Override
							public void secretSuccess(String mark) {
								if ("success".equals(mark)) {
									getUserInfo();
								}
							}
						});
					} else if ("-4".equals(status)) {
						Log.i("退出登录了:centerfragment",  NetConstant.URL_GET_USER_INFO+"===="+responseInfo.result);
						CommonUtils.logout(getActivity());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Does nothing for a null user. For example, with 30 days remaining the label reads 还有30天到期.
	 */
	private void setUserInfo() {
		if (user != null) {
			tv_companyName.setText(user.getStaffName());
			MyApp.sp.edit().putString("staffName", user.getStaffName()).commit();
			MyApp.sp.edit().putString("username", user.getUsername()).commit();
			tv_dayLeft.setText("还有" + user.getDaysRemaining() + "天到期");
			String logo = user.getLogo();
			// The logo is loaded only for a non-empty URL, so a user without one keeps whatever
			// image the view already shows.
			if (!TextUtils.isEmpty(logo)) {
				ImageLoader.getInstance().displayImage(logo, user_img, ImageLoaderUtils.forLogoImg());
			}
		}
	}

	@OnClick({ R.id.tv_renew, R.id.tv_1688Authorize,	R.id.settings_btn ,R.id.tv_address_manage})
	public void onClick(View v) {
		// Runs before the switch on every click, keeping dataResult in step with the cache for the
		// permission check in onCheckedChanged.
		queryUserPermission();
		switch (v.getId()) {
		case R.id.tv_renew:
			VipActivity.get2188(getActivity());
			break;
		case R.id.tv_1688Authorize:
			startActivity(new Intent(getActivity(),OnlineStoreSettingActivity.class));
			break;

		case R.id.settings_btn:
			startActivity(new Intent(PersonalCenterFragment.this.getActivity(), PCSettingsActivity.class));
			break;
		}
	}

	/**
	 * Allows the action when any cached permission has resCode tmgl: codes [a, tmgl] call
	 * setAutoCode, while an empty list shows the no-permission toast. The loop never breaks early,
	 * so repeated entries change nothing.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		boolean isSetOrder = false;
		if (dataResult != null && dataResult.size() > 0) {
			for (int i = 0; i < dataResult.size(); i++) {
				if (TextUtils.equals("tmgl", dataResult.get(i).getResCode())) {
					isSetOrder = true;
				}
			}
		}
		if (isSetOrder) {
			setAutoCode();
		} else {
			CommonUtils.showMyToast(getActivity(), "暂无权限");
		}
	}
}
