/*
 * Shows the seller's goods from one of two server listings, on-sale products or drafts, with
 * paging, keyword search and pull-to-refresh. onCreate wires the views and listeners, then
 * reloadList resets the state and calls getPayList, which posts a signed request and appends the
 * parsed page to the list the adapter renders. The fields page, list and showOnSale are shared by
 * every path, so each request reads whatever page and tab are current when it is sent. Row buttons
 * either publish a draft through putaway or open an external product page. Item clicks open a
 * detail screen, and any ChangeEvent posted on EventBus reloads the list.
 */
package com.draretia.huiyanshihuo.home.view;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.base.BaseActivity;
import com.draretia.huiyanshihuo.base.ResponseList;
import com.draretia.huiyanshihuo.home.adapter.GoodsManageAdapter;
import com.draretia.huiyanshihuo.home.model.ChangeEvent;
import com.draretia.huiyanshihuo.home.model.NewGoodsModel;
import com.draretia.huiyanshihuo.network.NetConstant;
import com.draretia.huiyanshihuo.network.XutilsHttpClient;
import com.draretia.huiyanshihuo.util.CommonUtils;
import com.draretia.huiyanshihuo.util.DownloadUtils;
import com.draretia.huiyanshihuo.widget.photoview.NoDataView;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsManageActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.can_content_view)
	private ListView listview;
	@ViewInject(R.id.pull_to_refresh_layout)
	private PullToRefreshLayout pulltorefreshlayout;
	@ViewInject(R.id.et_searchGoods)
	private EditText et_searchGoods;
	@ViewInject(R.id.tv_on_sale)
	private TextView tvOnSale;
	@ViewInject(R.id.tv_drafts)
	private TextView tvDrafts;
	@ViewInject(R.id.btn_clear)
	private TextView btn_clear;
	
	/**
	 * One-based page number sent as pageNo. Paths that restart the list set it to 1, and loadMore
	 * increments it.
	 */
	private int page = 1;
	/**
	 * Sent as pageSize, so each request asks for at most 20 rows.
	 */
	private int PAGE_COUNT = 20;
	private GoodsManageAdapter adapter;
	/**
	 * Backing list owned by this activity and handed to the adapter. It is cleared and refilled in
	 * place so the adapter keeps the same reference.
	 */
	private List<NewGoodsModel> list;
	private NoDataView ndv;
	/**
	 * True selects the on-sale listing and false the drafts listing. It starts true, so the first
	 * load fetches on-sale products.
	 */
	private boolean showOnSale = true;
	/**
	 * Written only by the publish button listener, which clears it before reading the clicked row.
	 */
	private String recogniseID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_manage);
		ViewUtils.inject(this);
		et_searchGoods.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action starts a search. Other editor actions return
				// false so default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String keyword = et_searchGoods.getText().toString();
					// A search restarts from page 1 with an empty list, so results for the new
					// keyword are not appended to rows from the old one.
					page = 1;
					list.clear();
					adapter.notifyDataSetChanged();
					getPayList(keyword);
					return true;
				}
				return false;
			}
		});
		et_searchGoods.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear button is shown only while the box has text. Clearing the box in code
				// also fires this and hides the button.
				if (!TextUtils.isEmpty(s)) {
					btn_clear.setVisibility(View.VISIBLE);
				} else {
					btn_clear.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// 没有数据时显示的View
		ndv = new NoDataView(findViewById(R.id.nodata));
		ndv.hide();
		list = new ArrayList<NewGoodsModel>();
		adapter = new GoodsManageAdapter(this, list, showOnSale);
		adapter.setSyncToAlilistener(check1688Detail);
		adapter.setPutawaylistener(putawaylistener);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(onItemClick);
		pulltorefreshlayout.setRefreshListener(new BaseRefreshListener() {
			@Override
			public void refresh() {
				// Resets the list and reloads after a fixed two-second delay. finishRefresh runs
				// right after the request is sent, not when the response arrives.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						page = 1;
						list.clear();
						adapter.notifyDataSetChanged();
						reloadList();
						pulltorefreshlayout.finishRefresh();
					}

				}, 2000);
			}

			@Override
			public void loadMore() {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						// Advances one page and keeps the current search text, so a search on page
						// 1 continues as page 2 with the same keyword.
						page++;
						getPayList(et_searchGoods.getText().toString());
						pulltorefreshlayout.finishLoadMore();
					}

				}, 0);
			}
		});
		reloadList();
		// Registered last, after the adapter and list exist, because a ChangeEvent calls
		// reloadList, which needs them.
		EventBus.getDefault().register(this);
	}
	
	/**
	 * Publishes one draft by its recogniseID. The response codes are handled like getPayList's,
	 * but success reloads the list instead of appending data.
	 */
	private void putaway(final String recogniseID){
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		map.put("recogniseID", recogniseID);
		RequestParams params = CommonUtils.getSignRequest(map);
		String url = NetConstant.PUT_AWAY;
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				CommonUtils.showToast(activity, checkNetword);
				// The no-data view is shown only when the current page is the first, so a failure
				// while later pages are loaded leaves the existing rows visible.
				if (page == 1) {
					ndv.showNoData();
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					ResponseList<NewGoodsModel> data = ResponseList.fromJson(arg0.result, NewGoodsModel.class);
					String code = data.getRespCode();
					// A respCode of "1" means the draft was published; the list is reloaded, so
					// the published item leaves it.
					if ("1".equals(code)) {
						reloadList();
					} else if ("-1".equals(code)) {
						// Code -1 runs the login step, and only a "success" result retries the
						// same publish call with the same recogniseID.
						DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
							@Override
							public void secretSuccess(String result) {
								if ("success".equals(result)) {
									putaway(recogniseID);
								}
							}
						});
					} else if ("-4".equals(code)) {
						// Code -4 logs the user out of the app.
						CommonUtils.logout(activity);
					} else {
						CommonUtils.showToast(activity, data.getRespMsg());
						ndv.showNoData();
					}
				} catch (Exception e) {
					ndv.showNoData();
				}
			}
		});
	}
	
	@OnClick({ R.id.back, R.id.tv_on_sale, R.id.tv_drafts, R.id.btn_clear  })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_clear:
			// This clears only the box. The list keeps its current rows until a search or reload
			// runs.
			et_searchGoods.setText("");
			break;
		// These colours mark the active tab in blue and the other in grey. The adapter's show mode
		// is kept in step with showOnSale.
		case R.id.tv_on_sale:
			showOnSale = true;
			adapter.setShow(showOnSale);
			tvOnSale.setTextColor(Color.parseColor("#32B0DF"));
			tvDrafts.setTextColor(Color.parseColor("#949494"));
			reloadList();
			break;
		case R.id.tv_drafts:
			showOnSale = false;
			adapter.setShow(showOnSale);
			tvOnSale.setTextColor(Color.parseColor("#949494"));
			tvDrafts.setTextColor(Color.parseColor("#32B0DF"));
			reloadList();
			break;
		default:
			break;
		}
	}

	/**
	 * This resets to page 1 and clears the list before fetching, so no rows are shown while the
	 * request is in flight. No keyword is sent, and the search box is cleared, so the box, the list
	 * and the next page agree.
	 */
	private void reloadList() {
		page = 1;
		et_searchGoods.setText("");
		list.clear();
		adapter.notifyDataSetChanged();
		getPayList(null);
	}

	// 请求网络数据
	private void getPayList(final String keyword) {
		// Resets the no-data view before each request so a previous empty state does not persist
		// while the new page loads.
		ndv.reSet();
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		map.put("pageNo", page + "");
		map.put("pageSize", PAGE_COUNT + "");
		// A null or empty keyword leaves subjectKey out of the request, which is how reloadList
		// fetches the unfiltered list.
		if(!TextUtils.isEmpty(keyword)){
			map.put("subjectKey", keyword);
		}
		RequestParams params = CommonUtils.getSignRequest(map);
		String url;
		// showOnSale chooses the listing. true uses the on-sale product endpoint, false uses the
		// draft endpoint. The tab handlers must set showOnSale before calling reloadList().
		if (showOnSale) {
			url = NetConstant.QUERY_PRODUCT_LIST;
		} else {
			url = NetConstant.QUERY_DRAFT_LIST;
		}
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				CommonUtils.showToast(activity, checkNetword);
				if (page == 1) {
					ndv.showNoData();
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					ResponseList<NewGoodsModel> data = ResponseList.fromJson(arg0.result, NewGoodsModel.class);
					String code = data.getRespCode();
					if ("1".equals(code)) {
						List<NewGoodsModel> dataResult = data.getDataResult();
						// On page 1 the list is cleared again, so it holds only the first page
						// even if rows were added after the reset. For later pages rows are
						// appended, so with 20 rows per page, two full pages give 40 rows.
						if (page == 1) {
							list.clear();
						}
						list.addAll(dataResult);
						if (list.size() > 0) {
							adapter.notifyDataSetChanged();
							ndv.hide();
							if (dataResult.size() == PAGE_COUNT) {
							} else {
							}
						} else if (list.size() == 0 && page == 1) {
							ndv.showNoData();
						}
					} else if ("-1".equals(code)) {
						DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
							@Override
							public void secretSuccess(String result) {
								if ("success".equals(result)) {
									// After a successful login the request is sent again at the
									// current page value.
									getPayList(null);
								}
							}
						});
					} else if ("-4".equals(code)) {
						CommonUtils.logout(activity);
					} else {
						CommonUtils.showToast(activity, data.getRespMsg());
						ndv.showNoData();
					}
				} catch (Exception e) {
					ndv.showNoData();
				}
			}
		});
	}
	
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			// The clicked position is used directly as an index into the backing list.
			NewGoodsModel node = list.get(position);
			String recogniseID = node.getRecogniseID();
			String aliProductId = node.getAliProductId();
			// A row with a recogniseID opens the draft detail screen. Otherwise a row with
			// aliProductId opens the sale detail screen, and a row with neither does nothing.
			if(!TextUtils.isEmpty(recogniseID)){
				Intent intent = new Intent(activity, DraftDetailActivity.class);
				intent.putExtra("recogniseID", recogniseID);
				startActivity(intent);
			}else if(!TextUtils.isEmpty(aliProductId)){
				Intent intent = new Intent(activity, SaleDetailActivity.class);
				intent.putExtra("aliProductId", aliProductId);
				startActivity(intent);
			}
		}
	};
	
	private View.OnClickListener putawaylistener = new View.OnClickListener() {
		private NewGoodsModel node;
		@Override
		public void onClick(View v) {
			recogniseID = null;
			// The clicked view's tag must hold the row's NewGoodsModel. Otherwise the cast fails.
			node = (NewGoodsModel)v.getTag();
			recogniseID = node.getRecogniseID();
			// Rows without a recogniseID send no publish request.
			if(!TextUtils.isEmpty(recogniseID)){
				putaway(recogniseID);
			}
        }
	};
	
	private View.OnClickListener check1688Detail = new View.OnClickListener() {
		private NewGoodsModel node;
		@Override
		public void onClick(View v) {
			node = (NewGoodsModel)v.getTag();
			String aliProductId = node.getAliProductId();
			if(!TextUtils.isEmpty(aliProductId)){
				// Builds the mobile offer page URL from the row's product id, then passes it
				// through NetConstant.getJump1688Link before viewing it.
				String url = "https://m.1688.com/offer/" + aliProductId + ".html";
				if(!TextUtils.isEmpty(url)){
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(NetConstant.getJump1688Link(url)));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					} catch (Exception e) {
						Intent intent = new Intent(activity, AuthEstoreActivity.class);
						intent.putExtra("isGoodsDetail", true);
						intent.putExtra("url", url);
						startActivity(intent);
					}
				}
			}
		}
	};

	/**
	 * Any ChangeEvent posted on the default bus resets and reloads the current tab, and clears any
	 * search text.
	 */
	@Subscribe
	public void onEvent(ChangeEvent event) {
		reloadList();
	}

	@Override
	public void onDestroy() {
		// Unregisters before super.onDestroy so no event reaches the activity after it is torn
		// down.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
