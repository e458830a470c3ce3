/*
 * Shows a paged list of draft goods fetched from the server and lets the user open a draft or
 * publish it. getData posts a signed query with a page number, a page size of 20 and an optional
 * subject key, and its callback adds the rows to the list the adapter shows. Pull-to-refresh,
 * ChangeEvent posts from EventBus and getItemData each reset the page and the search key, and
 * load-more advances the page. Publishing goes through putaway, which on success finishes the host
 * activity and may open a returned link. The EventBus registration made in onCreateView is removed
 * in onDestroyView.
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
import com.draretia.huiyanshihuo.base.ResponseData;
import com.draretia.huiyanshihuo.base.ResponseList;
import com.draretia.huiyanshihuo.home.adapter.DraftListAdapter;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 草稿列表
 */
public class DraftListFragment extends Fragment {
	/**
	 * One-based number sent as pageNo; load-more raises it before each request, and a failed later
	 * page lowers it again.
	 */
	private int page = 1;
	private int PAGE_COUNT = 20;
	@ViewInject(R.id.can_content_view)
	private ListView listview;
	@ViewInject(R.id.pull_to_refresh_layout)
	private PullToRefreshLayout pulltorefreshlayout;
	/**
	 * Backing data of the adapter, created in initView; onEvent and getItemData need onCreateView
	 * to have run first.
	 */
	private List<NewGoodsModel> list;
	private DraftListAdapter adapter;
	/**
	 * Wraps the R.id.nodata view; it is reset before a request and hidden or shown once the result
	 * is known.
	 */
	private NoDataView ndv;
	/**
	 * Id of the draft whose publish button was tapped last, set by putawaylistener.
	 */
	private String recogniseID;
	/** The keyword of the search shown, which later pages are fetched with too; null when unfiltered. */
	private String searchwords;
	/**
	 * The position indexes list directly because list is the adapter's own data.
	 */
	private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, final View view,
				int position, long id) {
			NewGoodsModel item = list.get(position);
			String recogniseID = item.getRecogniseID();
			// 跳到草稿详情
			Intent intent = new Intent(getActivity(),
					DraftDetailActivity.class);
			intent.putExtra("recogniseID", recogniseID);
			startActivity(intent);
		}

	};
	/**
	 * 发布商品
	 */
	private View.OnClickListener putawaylistener = new View.OnClickListener() {
		// The tag the adapter put on the publish button; a null or empty recogniseID sends no
		// request.
		private NewGoodsModel node;

		@Override
		public void onClick(View v) {
			recogniseID = null;
			node = (NewGoodsModel) v.getTag();
			recogniseID = node.getRecogniseID();
			if (!TextUtils.isEmpty(recogniseID)) {
				putaway(recogniseID);
			}
		}
	};

	/**
	 * 上架
	 * 
	 * @param recogniseID
	 */
	private void putaway(final String recogniseID) {
		ndv.reSet();
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		map.put("recogniseID", recogniseID);
		RequestParams params = CommonUtils.getSignRequest(map);
		String url = NetConstant.PUT_AWAY;

		HttpUtils httpUtils = XutilsHttpClient.getInstance(getActivity());
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						CommonUtils.showToast(getActivity(), arg1);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							ResponseData<String> data = ResponseData.fromJson(
									arg0.result, String.class);
							String respCode = data.getRespCode();
							if ("1".equals(respCode)) {
								ndv.hide();
								getActivity().finish();
								CommonUtils.showMyToast(getActivity(), "发布商品成功");
								String url = data.getDataResult();
								if (!TextUtils.isEmpty(url)) {
									try {
										Intent intent = new Intent(
												Intent.ACTION_VIEW,
												Uri.parse(NetConstant
														.getJump1688Link(url)));
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(intent);
									} catch (Exception e) {
										Intent intent = new Intent(
												getActivity(),
												AuthEstoreActivity.class);
										intent.putExtra("isGoodsDetail", true);
										intent.putExtra("url", url);
										startActivity(intent);
									}
								}
							} else if ("-1".equals(respCode)) {
								DownloadUtils.secretLogin(getActivity(),
										new DownloadUtils.OnSecretSuccess() {

											@Override
											public void secretSuccess(
													String result) {
												if ("success".equals(result)) {
													putaway(recogniseID);
												}
											}
										});
							} else if ("-4".equals(respCode)) {
								CommonUtils.logout(getActivity());
							} else {
								CommonUtils.showToast(getActivity(),
										data.getRespMsg());
								ndv.hide();
							}
						} catch (Exception e) {
							ndv.hide();
						}
					}

				});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_draft_list, null);
		// Injection has to come first because NoDataView and initView use the injected views.
		ViewUtils.inject(this, view);
		ndv = new NoDataView(view.findViewById(R.id.nodata));
		initView();
		// The first load asks for page 1 with no subject key.
		getData(null);
		EventBus.getDefault().register(this);
		return view;
	}

	/**
	 * A ChangeEvent reloads page 1 without a filter at once, without the 2-second delay of
	 * pull-to-refresh.
	 */
	@Subscribe
	public void onEvent(ChangeEvent event) {
		searchwords = null;
		page = 1;
		ndv.reSet();
		list.clear();
		adapter.notifyDataSetChanged();
		getData(null);
	}

	@Override
	public void onDestroyView() {
		// EventBus throws when one subscriber is registered twice, so this unregister pairs with
		// the register in onCreateView for each new view.
		EventBus.getDefault().unregister(this);
		super.onDestroyView();
	}

	private void initView() {
		list = new ArrayList<NewGoodsModel>();
		adapter = new DraftListAdapter(getActivity(), list);
		listview.setAdapter(adapter);
		adapter.setPutawaylistener(putawaylistener);
		listview.setOnItemClickListener(onItemClick);

		pulltorefreshlayout.setRefreshListener(new BaseRefreshListener() {
			@Override
			public void refresh() {
				// getData only starts an asynchronous request, so finishRefresh stops the
				// indicator before the new rows arrive.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// The list is emptied before the request, so it stays blank until the
						// response arrives or the no-data view is shown. No search key is sent,
						// also for the pages after it.
						searchwords = null;
						page = 1;
						list.clear();
						adapter.notifyDataSetChanged();
						getData(null);
						pulltorefreshlayout.finishRefresh();
					}
				}, 2000);
			}

			@Override
			public void loadMore() {
				// The page is raised before the request: after page 1 is shown, this asks for
				// pageNo 2.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// Load-more passes the key of the search shown, so later pages keep its
						// filter.
						page++;
						getData(searchwords);
						pulltorefreshlayout.finishLoadMore();
					}
				}, 0);
			}
		});

	}

	/**
	 * 搜索
	 * 
	 * @param searchwords
	 */
	public void getItemData(String searchwords) {
		this.searchwords = searchwords;
		this.page = 1;
		ndv.reSet();
		list.clear();
		adapter.notifyDataSetChanged();
		getData(searchwords);
	}

	/**
	 * Builds the query from the current page field, so callers set page first. For example, page 3
	 * gives pageNo "3" and pageSize "20".
	 */
	private void getData(final String subjectKey) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		map.put("pageNo", "" + page);
		map.put("pageSize", "" + PAGE_COUNT);
		if (!TextUtils.isEmpty(subjectKey)) {
			map.put("subjectKey", subjectKey);
		}
		RequestParams params = CommonUtils.getSignRequest(map);
		String url = NetConstant.QUERY_DRAFT_LIST;

		HttpUtils httpUtils = XutilsHttpClient.getInstance(getActivity());
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// A network failure shows the no-data view only on page 1. On later pages
						// the rows already loaded stay visible, and page is rolled back so the
						// next load-more asks for the failed page again.
						if (page == 1) {
							ndv.showNoData();
						} else {
							page--;
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							ResponseList<NewGoodsModel> data = ResponseList
									.fromJson(arg0.result, NewGoodsModel.class);
							String respCode = data.getRespCode();
							if ("1".equals(respCode)) {
								List<NewGoodsModel> dataResult = data
										.getDataResult();
								// Clearing again on page 1 means that if two page-1 replies
								// overlap, the later one replaces the rows instead of doubling
								// them.
								if (page == 1) {
									list.clear();
								}
								list.addAll(dataResult);
								// An empty later page leaves the rows and the advanced page as
								// they are; only an empty page 1 shows the no-data view.
								if (list.size() > 0) {
									ndv.hide();
									adapter.notifyDataSetChanged();
								} else if (list.size() == 0 && page == 1) {
									ndv.showNoData();
								}
							} else if ("-1".equals(respCode)) {
								DownloadUtils.secretLogin(getActivity(),
										new DownloadUtils.OnSecretSuccess() {

											@Override
											public void secretSuccess(
													String result) {
												if ("success".equals(result)) {
													// The retry reuses the same key and the current
													// page.
													getData(subjectKey);
												}
											}
										});

							} else if ("-4".equals(respCode)) {
								CommonUtils.logout(getActivity());
							} else {
								CommonUtils.showToast(getActivity(),
										data.getRespMsg());
								// Unlike onFailure, this path calls showNoData whatever the page
								// number is, and it does not lower page.
								ndv.showNoData();
							}
						} catch (Exception e) {
							ndv.showNoData();
						}
					}

				});
	}

}
