/*
 * Shows the home screen: a banner of news items loaded from the server, plus three tiles that open
 * other screens. The banner request starts each time the view is created. The banner's paging,
 * touch and looping are then set from how many items come back, and a single blank page is shown
 * when none do.
 */
package com.draretia.huiyanshihuo.home.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.banner.AdverHolderView;
import com.draretia.huiyanshihuo.banner.CBViewHolderCreator;
import com.draretia.huiyanshihuo.banner.ConvenientBanner;
import com.draretia.huiyanshihuo.banner.OnItemClickListener;
import com.draretia.huiyanshihuo.banner.model.News;
import com.draretia.huiyanshihuo.base.ResponseData;
import com.draretia.huiyanshihuo.home.model.BigNews;
import com.draretia.huiyanshihuo.home.model.DefaultTransformer;
import com.draretia.huiyanshihuo.network.NetConstant;
import com.draretia.huiyanshihuo.network.XutilsHttpClient;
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
import java.util.List;

/**
 * 首页
 */

public class HomeFragment extends Fragment {
    /**
     * Injected from the inflated view in onCreateView before getAdver runs, so the response
     * callback can use it.
     */
    @ViewInject(R.id.convenientBanner)
    private ConvenientBanner convenientBanner;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, null);
        ViewUtils.inject(this, view);
        getAdver();
        return view;
    }

    /**
     * Each tile opens its own screen; the record tile goes through that screen's open helper
     * rather than a plain intent.
     */
    @OnClick({R.id.fl_huiyanshihuo, R.id.fl_shangpinguanli, R.id.fl_shihuojilu})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_huiyanshihuo:
                startActivity(new Intent(getActivity(), HuiYanShiHuoActivity.class));
                break;
            case R.id.fl_shangpinguanli:
                // 商品管理
                startActivity(new Intent(getActivity(), GoodsManageActivity.class));
                break;
            case R.id.fl_shihuojilu:// 试货记录
                ShiHuoJiLuActivity.open(getActivity());
                break;
            default:
                break;

        }
    }

    /**
     * 获取首页轮播广告
     */
    private void getAdver() {
        // Built directly rather than through CommonUtils.getSignRequest, and carries only a
        // version body parameter.
        RequestParams params = new RequestParams();
        params.addBodyParameter("version", "1");
        String url = NetConstant.QUERY_NEWS_LIST;
        HttpUtils httpUtils = XutilsHttpClient.getInstance(getActivity());
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            // Failures are ignored, so the banner stays unset.
            @Override
            public void onFailure(HttpException arg0, String arg1) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                // Parse or view errors, such as a response without a result, are swallowed, and
                // the fragment keeps its layout.
                try {
                    ResponseData<BigNews> data = ResponseData.fromJson(arg0.result, BigNews.class);
                    final List<News> list = data.getDataResult().getRows();
                    // A null or empty list falls through to the placeholder branch below.
                    if (list != null && list.size() > 0) {
                        convenientBanner.setPages(new CBViewHolderCreator<AdverHolderView>() {

                            @Override
                            public AdverHolderView createHolder() {
                                return new AdverHolderView();
                            }
                        }, list).setPageIndicator(new int[]{R.drawable.a_check_no, R.drawable.a_check_yes});
                        // With one item, the dots, swiping and looping are turned off. With more,
                        // pages turn automatically with an interval of 4000 and move with the
                        // default transformer.
                        if (list.size() == 1) {
                            convenientBanner.setPointViewVisible(false);
                            convenientBanner.setCanTouch(false);
                            convenientBanner.setCanLoop(false);
                        } else {
                            convenientBanner.setCanTouch(true);
                            convenientBanner.setCanLoop(true);
                            convenientBanner.startTurning(4000);
                            convenientBanner.setPageTransformer(new DefaultTransformer());
                        }
                        convenientBanner.setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                // 跳转到广告页面
                                Intent intent = new Intent(getActivity(), TempNewsDetailActivity.class);
                                // The captured final list supplies the clicked item's ID and title
                                // to the detail screen.
                                intent.putExtra("id", list.get(position).getId());
                                intent.putExtra("title", list.get(position).getTitle());
                                startActivity(intent);
                            }
                        });
                    } else {
                        // One empty News item keeps the banner showing a single still page instead
                        // of nothing.
                        List<News> listAdv = new ArrayList<>();
                        listAdv.add(new News());
                        convenientBanner.setPages(new CBViewHolderCreator<AdverHolderView>() {

                            @Override
                            public AdverHolderView createHolder() {
                                return new AdverHolderView();
                            }
                        }, listAdv).setPageIndicator(new int[]{R.drawable.a_check_no, R.drawable.a_check_yes});
                        convenientBanner.setCanTouch(false);
                        convenientBanner.setCanLoop(false);
                        convenientBanner.setPointViewVisible(false);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    public void onResume() {
        // Only calls through; nothing reloads on resume, so the banner is fetched once per created
        // view.
        super.onResume();
    }
}
