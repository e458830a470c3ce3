/*
 * Shows a paged list of goods fetched by signed POST requests, which can be filtered by a search
 * keyword. onCreateView injects the views, builds the list and adapter in initView and loads page
 * 1 with no filter; getItemData starts a keyword search. Pull-to-refresh and load-more wait 2
 * seconds, change the shared page field and call getData, whose callbacks add rows to the shared
 * list or step page back. Tapping a row opens SaleDetailActivity, and a button inside a row opens
 * the product's external page through a jump link.
 */
package com.draretia.huiyanshihuo.home.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.base.ResponseList;
import com.draretia.huiyanshihuo.home.adapter.SaleListAdapter;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SaleListFragment extends Fragment {

	@ViewInject(R.id.can_content_view) private ListView listview;
	@ViewInject(R.id.pull_to_refresh_layout) private PullToRefreshLayout pulltorefreshlayout;
	/**
	 * page is the 1-based number sent as pageNo and PAGE_COUNT is sent as pageSize, so the third
	 * page sends pageNo=3 and pageSize=20.
	 */
	private int page = 1, PAGE_COUNT = 20;
	private List<NewGoodsModel> list;
	private SaleListAdapter adapter;
	private NoDataView ndv;
	/** The keyword of the search shown, which later pages are fetched with too; null when unfiltered. */
	private String keyword;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sale_list, null);
		ViewUtils.inject(this, view);
		ndv = new NoDataView(view.findViewById(R.id.nodata));

		initView();
		// This has to run after initView, because the response callback writes into list and
		// adapter, which initView creates.
		getData(null);
		return view;
	}

	/**
	 * Starts a new search from page 1. Rows are cleared before the request so that old and new
	 * results never mix. It can only be called after onCreateView, which creates ndv, list and
	 * adapter.
	 */
	public void getItemData(String keyword) {
		this.keyword = keyword;
		page = 1;
		ndv.reSet();
		list.clear();
		adapter.notifyDataSetChanged();
		getData(keyword);
	}

	private void initView() {
		list = new ArrayList<>();
		adapter = new SaleListAdapter(getActivity(), list);
		listview.setAdapter(adapter);
		// The row-button listener casts the clicked view's tag to NewGoodsModel, so each row's
		// button must carry its item as its tag.
		adapter.setSyncToAlilistener(check1688Detail);

		listview.setOnItemClickListener(onItemClick);
		pulltorefreshlayout.setRefreshListener(new BaseRefreshListener() {
			@Override
			public void refresh() {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						page = 1;
						list.clear();
						adapter.notifyDataSetChanged();
						// A pull-refresh always reloads with no keyword, so an active search
						// filter is dropped, also for the pages after it.
						keyword = null;
						getData(null);
						pulltorefreshlayout.finishRefresh();
					}
				}, 2000);
			}

			@Override
			public void loadMore() {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						// page is raised before the request, and lowered again when it fails. The
						// callbacks read the shared page field, so a reply that arrives after
						// another refresh sees the newer value.
						page++;
						// The next page is fetched with the keyword of the search shown, if any.
						getData(keyword);
						pulltorefreshlayout.finishLoadMore();
					}
				}, 2000);
			}
		});
	}

	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// The position is used directly as an index into list, so the rows must map one-to-one
			// onto list entries.
			NewGoodsModel item = list.get(arg2);
			String aliProductId = item.getAliProductId();
			Intent i = new Intent(getActivity(), SaleDetailActivity.class);
			i.putExtra("aliProductId", aliProductId);
			startActivity(i);
		}
	};

	private View.OnClickListener check1688Detail = new View.OnClickListener() {
		private NewGoodsModel node;

		@Override
		public void onClick(View v) {
			node = (NewGoodsModel) v.getTag();
			String aliProductId = node.getAliProductId();
			// A product with an empty id does nothing when clicked.
			if (!TextUtils.isEmpty(aliProductId)) {
				String detailUrl = "https://m.1688.com/offer/" + aliProductId + ".html";
				if (!TextUtils.isEmpty(detailUrl)) {
					try {
						// The detail URL is wrapped by NetConstant and opened with an ACTION_VIEW
						// intent in a new task.
						Uri uri = Uri.parse(NetConstant.getJump1688Link(detailUrl));
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					} catch (Exception e) {
						// If starting the view intent throws, for example because no app handles
						// the URI, the raw detail URL is shown in AuthEstoreActivity instead.
						Intent intent = new Intent(getActivity(), AuthEstoreActivity.class);
						intent.putExtra("isGoodsDetail", true);
						intent.putExtra("url", detailUrl);
						startActivity(intent);
					}
				}
			}
		}
	};

	private void getData(final String keyword) {
		// The request carries version, pageNo and pageSize, plus subjectKey when a keyword is
		// present. The map is then signed into RequestParams.
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		map.put("pageNo", page + "");
		map.put("pageSize", PAGE_COUNT + "");
		// A null or empty keyword sends no subjectKey, so the server returns the unfiltered list.
		if (!TextUtils.isEmpty(keyword)) {
			map.put("subjectKey", keyword);
		}
		RequestParams params = CommonUtils.getSignRequest(map);
		String url = NetConstant.QUERY_PRODUCT_LIST;
		HttpUtils util = XutilsHttpClient.getInstance(getActivity());
		util.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			//访问失败
			@Override
			public void onFailure(HttpException arg0, String msg) {
				// A network failure only shows the empty view on the first page. Rows already
				// loaded stay on screen, and the failed page is asked for again next time.
				if(page == 1)
					ndv.showNoData();
				else
					page--;
			}
			//访问成功
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(ResponseInfo<String> rs) {
				try {
					ResponseList<NewGoodsModel> data = ResponseList.fromJson(rs.result, NewGoodsModel.class);
					String code = data.getRespCode();
					if ("1".equals(code)) {
						List<NewGoodsModel> dataResult = data.getDataResult();
						// A page-1 reply clears the list again, so a refresh replaces the rows
						// instead of adding to whatever arrived before it.
						if (page == 1) {
							list.clear();
						}
						list.addAll(dataResult);
						if (list.size() > 0) {
							adapter.notifyDataSetChanged();
							ndv.hide();
							// With 20 rows per page, a full page of 20 reaches this empty branch
							// and a short page of, say, 7 does not. No action is taken in either
							// case.
							if (dataResult.size() == PAGE_COUNT) {
							}
						} else {
							// An empty later page leaves the existing rows and the raised page
							// value as they are. Only an empty first page shows the no-data view.
							if (list.size() == 0 && page == 1) {
								ndv.showNoData();
							}
						}
					} else if ("-1".equals(code)) {
						DownloadUtils.secretLogin(getActivity(), new DownloadUtils.OnSecretSuccess() {
							@Override
							public void secretSuccess(String isLogin) {
								if ("success".equals(isLogin)) {
									// After a successful re-login the same request is repeated. It
									// reads the current page, so an intervening refresh changes
									// which page is fetched.
									getData(keyword);
								}
							}
						});
					} else if ("-4".equals(code)) {
						// 重新登录
						CommonUtils.logout(getActivity());
					} else {
						CommonUtils.showToast(getActivity(), data.getRespMsg());
						ndv.showNoData();
						// page is only stepped back above 1, so it never falls below the first
						// page. A parse failure in the catch below leaves page unchanged.
						if (page > 1)
							page--;
					}
				} catch (Exception e) {
					// 解析异常
					ndv.showNoData();
				}
			}
		});
	}

}
