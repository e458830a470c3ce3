/*
 * Shows a paged history list of NewGoodsModel records with pull-to-refresh and load-more. The page
 * field is the state these share. getData always asks for the current page with a page size of
 * PAGE_COUNT. Refresh resets page to 1 and clears the rows, and load-more raises it by one. The
 * request callback appends each page's rows to mList, which the adapter displays. NoDataView
 * covers the list when there is nothing to show. Other screens start this activity through the
 * static open helper.
 */
package com.draretia.huiyanshihuo.home.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.base.BaseActivity;
import com.draretia.huiyanshihuo.base.ResponseList;
import com.draretia.huiyanshihuo.home.adapter.ShiHuoJiLuAdapter;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShiHuoJiLuActivity extends BaseActivity {
    @ViewInject(R.id.can_content_view)
    private ListView lv;
    @ViewInject(R.id.pull_to_refresh_layout)
    private PullToRefreshLayout pulltorefreshlayout;
    /**
     * Wraps the nodata view. showNoData and hide switch the empty state on and off over the list.
     */
    private NoDataView ndv;

    private ShiHuoJiLuAdapter adapter;
    private List<NewGoodsModel> mList;

    /**
     * One-based page number sent as pageNo. For example, page 3 is sent as pageNo=3 with
     * pageSize=20.
     */
    private int page = 1;
    private int PAGE_COUNT = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shi_huo_ji_lu);
        ViewUtils.inject(this);
        ndv = new NoDataView(findViewById(R.id.nodata));
        mList = new ArrayList<NewGoodsModel>();
        adapter = new ShiHuoJiLuAdapter(this, mList);

        pulltorefreshlayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                // Refresh waits 2000 ms on the main thread before it resets. mList is cleared and
                // the adapter notified before the request, so old rows disappear at once rather
                // than mixing with page 1.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page = 1;
                        mList.clear();
                        adapter.notifyDataSetChanged();
                        getData();

                        // finishRefresh runs right after the request is sent, so the refresh
                        // indicator stops before the new rows arrive.
                        pulltorefreshlayout.finishRefresh();
                    }
                }, 2000);
            }

            @Override
            public void loadMore() {
                // Posted with no delay, so it runs on a later pass of the main message loop.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // page is raised before the request and lowered again when it fails, so the
                        // next load-more asks for the same page. An empty page keeps it raised.
                        page++;
                        getData();

                        // finishLoadMore likewise runs as soon as the request is sent, not when
                        // the page returns.
                        pulltorefreshlayout.finishLoadMore();
                    }
                }, 0);

            }
        });
        lv.setAdapter(adapter);
        getData();
    }

    private void getData() {
        Map<String, String> map = new HashMap<>();

        map.put("version", "1");
        // The numbers are sent as strings because the signing helper takes a map of strings.
        map.put("pageNo", page + "");
        map.put("pageSize", PAGE_COUNT + "");
        RequestParams params = CommonUtils.getSignRequest(map);
        String url = NetConstant.GET_RECOGNISE;
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String msg) {
                CommonUtils.showToast(activity, checkNetword);
                // The empty view is shown only when the first page fails. A later page failing
                // keeps the rows already shown, and is asked for again on the next load-more.
                if (page == 1) {
                    ndv.showNoData();
                } else {
                    page--;
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                try {
                    ResponseList<NewGoodsModel> data = ResponseList.fromJson(response.result, NewGoodsModel.class);
                    String respCode = data.getRespCode();
                    if ("1".equals(respCode)) {
                        mList.addAll(data.getDataResult());
                        // This checks the whole list, not just this page. An empty page 3 after
                        // two full pages still leaves 40 rows shown and hides the empty view.
                        if (mList.size() > 0) {
                            adapter.notifyDataSetChanged();
                            ndv.hide();
                        } else {
                            ndv.showNoData();
                        }
                    } else if ("-1".equals(respCode)) {
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String loginStatus) {
                                if ("success".equals(loginStatus)) {
                                    getData();
                                }
                            }
                        });
                    } else if ("-4".equals(respCode)) {
                        // "-4" logs the user out.
                        CommonUtils.logout(activity);
                    } else {
                        // Other codes show the server message in a toast and the empty view, even
                        // when rows from earlier pages are present.
                        CommonUtils.showToast(activity, data.getRespMsg());
                        ndv.showNoData();
                    }
                } catch (Exception e) {
                    // A parse failure shows the empty view but, unlike a network failure, does not
                    // lower page.
                    ndv.showNoData();
                }
            }
        });
    }

    @OnClick({R.id.back})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * Starts this screen from any activity. No extras are passed.
     */
    public static void open(Activity activity){
        Intent intent=new Intent(activity,ShiHuoJiLuActivity.class);
        activity.startActivity(intent);
    }
}
