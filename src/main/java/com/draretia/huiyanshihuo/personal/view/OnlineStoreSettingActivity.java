/*
 * Shows the user's online-store authorization entries in a list and lets each row start or cancel
 * an authorization. Every onResume calls refreshList, which empties the shared list, redraws the
 * adapter and then fetches the entries with getStoreList; that response appends into the same
 * list, so the clear must come first. Row buttons reach auth or cancelAuth through the two
 * listeners handed to the adapter, which read the AuthList stored as the clicked view's tag. Every
 * signed POST handles respCode the same way: 1 is success, -1 runs secretLogin and retries the
 * same call on a success mark, -4 logs out, and any other code shows the server message.
 */
package com.draretia.huiyanshihuo.personal.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.base.BaseActivity;
import com.draretia.huiyanshihuo.base.ResponseData;
import com.draretia.huiyanshihuo.base.ResponseList;
import com.draretia.huiyanshihuo.home.view.AuthEstoreActivity;
import com.draretia.huiyanshihuo.network.MyApp;
import com.draretia.huiyanshihuo.network.NetConstant;
import com.draretia.huiyanshihuo.network.XutilsHttpClient;
import com.draretia.huiyanshihuo.personal.adapter.AuthListAdapter;
import com.draretia.huiyanshihuo.personal.model.AuthList;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OnlineStoreSettingActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	@ViewInject(R.id.can_content_view)
	private ListView listview;
	@ViewInject(R.id.tv_noData)
	private TextView tv_noData;
	/**
	 * The same instance is handed to the adapter in onCreate, so it is always changed in place;
	 * assigning a new list here would leave the adapter drawing the old one.
	 */
	private List<AuthList> list;
	private AuthListAdapter adapter;
	/**
	 * Set back to 1 by refreshList; getStoreList shows the no-data text for an empty result only
	 * while it is 1.
	 */
	private int page = 1;
	private int PAGE_COUNT = 20;
	private boolean isLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_online_store_setting);
		ViewUtils.inject(this);
		isLogin = getIntent().getBooleanExtra("isLogin", false);
		list = new ArrayList<>();
		adapter = new AuthListAdapter(this, list);
		// The two listener fields are set when the instance is built, so they are already non-null
		// when passed here; the adapter wires each row's authorize and cancel buttons to them.
		adapter.setOnZdClickListener(authListener, cancelAuthListener);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
	}

	@OnClick({ R.id.back, R.id.tv_add })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tv_add:
			startActivity(new Intent(this, AddOnlineStoreActivity.class));
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume makes the list reflect changes made in screens launched from
		// here, such as the add-store screen.
		refreshList();
	}

	private void refreshList() {
		page = 1;
		// Clearing and notifying before the request keeps the list empty while loading and stops
		// the later addAll from duplicating rows.
		list.clear();
		adapter.notifyDataSetChanged();
		getStoreList();
	}

	/**
	 * Fetches an authorization URL and opens it in AuthEstoreActivity. The endpoint is chosen by
	 * exact match on the entry's auth name: three specific names map to the basic, standard and
	 * elegant query URLs, and any other name, null included, falls back to QUERY_AUTH_URL.
	 */
	private void auth(final AuthList authList) {
		Map<String, String> map = new HashMap<>();
		map.put("version", "1");
		String baseStr = "";
		if ("慧眼识货基础版".equals(authList.getAuthName())) {
			baseStr = NetConstant.BASIC_QUERY_AUTH_URL;
		} else if ("慧眼识货标准版".equals(authList.getAuthName())) {
			baseStr = NetConstant.STANDARD_QUERY_AUTH_URL;
		} else if ("慧眼识货精美版".equals(authList.getAuthName())) {
			baseStr = NetConstant.ELEGANT_QUERY_AUTH_URL;
		} else {
			baseStr = NetConstant.QUERY_AUTH_URL;
		}
		final String url = baseStr;
		RequestParams params = CommonUtils.getSignRequest(map);
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				CommonUtils.showToast(activity, checkNetword);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					ResponseData<String> response = ResponseData.fromJson(responseInfo.result, String.class);
					String status = response.getRespCode();
					if ("1".equals(status)) {
						String dataResult = response.getDataResult();
						Intent intent = new Intent(activity, AuthEstoreActivity.class);
						// The server's dataResult string is passed on as the url extra.
						intent.putExtra("url", dataResult);
						startActivity(intent);
					} else if ("-1".equals(status)) {
						// After a successful re-login auth runs again with the same entry; any
						// other mark ends the flow without a message.
						DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {

							@Override
							public void secretSuccess(String mark) {
								if ("success".equals(mark)) {
									auth(authList);
								}
							}
						});
					} else if ("-4".equals(status)) {
						CommonUtils.logout(activity);
					} else {
						CommonUtils.showToast(activity, response.getRespMsg());
					}
				} catch (Exception e) {
					return;
				}
			}
		});
	}

	/**
	 * Rows carry their AuthList as the view tag; a click on a view without a tag does nothing.
	 */
	private View.OnClickListener authListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			AuthList tag = (AuthList) v.getTag();
			if (tag != null) {
				auth(tag);
			}
		}
	};
	
	/**
	 * Only the entry's id is sent, so the rest of the tagged AuthList is not needed for
	 * cancelling.
	 */
	private View.OnClickListener cancelAuthListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			AuthList tag = (AuthList) v.getTag();
			if (tag != null) {
				cancelAuth(tag.getId());
			}
		}
	};
	
	/**
	 * On code 1 the whole list is reloaded from the server instead of the row being removed
	 * locally, so the screen shows the server's state after the cancel.
	 */
	private void cancelAuth(final String id) {
		Map<String, String> map = new HashMap<>();
		map.put("version", "1");
		map.put("id", id);
		RequestParams params = CommonUtils.getSignRequest(map);
		String url = NetConstant.E_STORE_CANCEL_AUTH;
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				CommonUtils.showToast(activity, checkNetword);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					ResponseData<String> response = ResponseData.fromJson(responseInfo.result, String.class);
					String status = response.getRespCode();
					if ("1".equals(status)) {
						refreshList();
						CommonUtils.showMyToast(activity, response.getRespMsg());
					} else if ("-1".equals(status)) {
						DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {

							@Override
							public void secretSuccess(String mark) {
								if ("success".equals(mark)) {
									cancelAuth(id);
								}
							}
						});
					} else if ("-4".equals(status)) {
						CommonUtils.logout(activity);
					} else {
						CommonUtils.showToast(activity, response.getRespMsg());
					}
				} catch (Exception e) {
					return;
				}
			}
		});
	}

	private void getStoreList() {
		Map<String, String> map = new HashMap<>();
		map.put("version", "1");
		RequestParams params = CommonUtils.getSignRequest(map);
		String url = NetConstant.QUERY_AUTH_LIST;
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				CommonUtils.showToast(activity, checkNetword);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					ResponseList<AuthList> response = ResponseList.fromJson(responseInfo.result, AuthList.class);
					String status = response.getRespCode();
					if ("1".equals(status)) {
						List<AuthList> authLists = response.getDataResult();
						// Items are appended, not replaced, so this relies on refreshList() having
						// cleared the list before the request was sent.
						list.addAll(authLists);
						// An empty server result leaves the list empty, so the else branch shows
						// the no-data text, since refreshList set page to 1.
						if (list.size() > 0) {
							adapter.notifyDataSetChanged();
							tv_noData.setVisibility(View.GONE);

							// setAuth records whether one particular auth name occurs at all, and
							// auth becomes true as soon as a matching entry has status Y, in any
							// case, which ends the loop. Example: matching entries [N, y] give
							// true and true, [N] gives true and false, and no match leaves both
							// false.
							boolean setAuth = false;
							boolean auth = false;
							for (AuthList authList : list) {
								String authName = authList.getAuthName();
								if (TextUtils.equals(authName, "嗨批慧眼识货")) {
									setAuth = true;
									if ("Y".equalsIgnoreCase(authList.getAuthStatus())) {
										auth = true;
										break;
									}
									auth = false;
								}
							}
							// The app-wide flag is written only when the entry exists, so a list
							// without it keeps whatever value MyApp already held.
							if (setAuth) {
								if (auth) {
									MyApp.getInstance().setAuth(true);
								} else {
									MyApp.getInstance().setAuth(false);
								}
							}

						} else if (list.size() == 0 && page == 1) {
							tv_noData.setVisibility(View.VISIBLE);
						}
					} else if ("-1".equals(status)) {
						DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {

							@Override
							public void secretSuccess(String mark) {
								if ("success".equals(mark)) {
									getStoreList();
								}
							}
						});
					} else if ("-4".equals(status)) {
						CommonUtils.logout(activity);
					} else {
						// The list was cleared before the request, so on an error code the no-data
						// text is the only thing left to show.
						tv_noData.setVisibility(View.VISIBLE);
						CommonUtils.showToast(activity, response.getRespMsg());
					}

				} catch (Exception e) {
					// Reached on any exception in parsing or handling, for example a null
					// dataResult making addAll throw; the cleared list then stays empty behind the
					// no-data text.
					tv_noData.setVisibility(View.VISIBLE);
					return;
				}
			}
		});
	}
}
