/*
 * Shows the seller's shipping addresses from the server in a list and hands the one the user taps
 * back to the calling activity. onCreate builds an adapter on the field list and then starts the
 * request. The callback appends the returned rows to that same list, strips "^" from each address
 * and calls notifyDataSetChanged so the view redraws. Tapping a row ends the activity with
 * RESULT_OK and the chosen AliAddress under the "data" extra. The back button ends it without
 * setting a result.
 */
package com.draretia.huiyanshihuo.home.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.base.BaseActivity;
import com.draretia.huiyanshihuo.base.CommonAdapter;
import com.draretia.huiyanshihuo.base.ResponseList;
import com.draretia.huiyanshihuo.base.ViewHolder;
import com.draretia.huiyanshihuo.home.model.AliAddress;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectAddressActivity extends BaseActivity {

    @ViewInject(R.id.listView)
    ListView listView;

    /**
     * Backing data shared with the adapter. Rows are added to this instance and the adapter is
     * only told that its data changed, so it must stay the same list the adapter was built with.
     */
    private List<AliAddress> list;
    private CommonAdapter<AliAddress> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_address);
        ViewUtils.inject(this);

        list = new ArrayList<>();

        // Each row uses the item_fahuo_address layout and shows only the address text in tv_name,
        // after the request callback has removed the "^" characters.
        adapter = new CommonAdapter<AliAddress>(this,list,R.layout.item_fahuo_address) {
            @Override
            public void convert(ViewHolder helper, AliAddress item) {
                helper.setText(R.id.tv_name, item.getFullAddress());
            }
        };

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes list directly, which works because the adapter is built on this
                // same list and the ListView has no header views.
                AliAddress data = list.get(position);

                Intent intent = new Intent();
                // putExtra with a custom type compiles only if AliAddress is Serializable or
                // Parcelable. The caller reads it back under the key "data".
                intent.putExtra("data",data);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // The list is loaded once each time the activity is created. Nothing else in this class
        // reloads it.
        getSendGoodsLsit();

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
     *查询卖家发货地址列表
     */
    private void getSendGoodsLsit() {
        Map<String, String> map = new HashMap<>();
        map.put("version", "1");

        // Only a version field is sent. CommonUtils.getSignRequest turns the map into the request
        // parameters that are posted.
        RequestParams params = CommonUtils.getSignRequest(map);
        String url = NetConstant.QUERY_SENDGOODS_ADDRESS_LIST;
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String msg) {
                CommonUtils.showToast(activity, checkNetword);
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                try {
                    // If parsing or any step below throws, the catch shows the same checkNetword
                    // toast as a transport failure.
                    ResponseList<AliAddress> data = ResponseList.fromJson(response.result, AliAddress.class);
                    String respCode = data.getRespCode();
                    if ("1".equals(respCode)) {
                        //对fullAddress处理，替换^
                        list.addAll(data.getDataResult());

                        // The loop walks the whole list, not just the new rows, so rows already
                        // cleaned are cleaned again. That is harmless because removing "^" a
                        // second time changes nothing. A null fullAddress is left as it is.
                        for (int i = 0; i < list.size(); i++) {
                            AliAddress aliAddress = list.get(i);
                            String address = list.get(i).getFullAddress();
                            if (address != null) {
                                address = address.replace("^","");
                                aliAddress.setFullAddress(address);
                            }
                        }

                        adapter.notifyDataSetChanged();
                    } else if ("-1".equals(respCode)) {
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String loginStatus) {
                                if ("success".equals(loginStatus)) {
                                    getSendGoodsLsit();
                                }
                            }
                        });
                    } else if ("-4".equals(respCode)) {
                        // "-4" logs the user out. Any other code shows the server's own message.
                        CommonUtils.logout(activity);
                    } else {
                        CommonUtils.showToast(activity, data.getRespMsg());
                    }
                } catch (Exception e) {
                    CommonUtils.showToast(activity, checkNetword);
                }
            }
        });
    }
}
