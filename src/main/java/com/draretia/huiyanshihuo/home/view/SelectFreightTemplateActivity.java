/*
 * Fetches the seller's freight templates, lists them by name and returns the tapped one to the
 * caller. The adapter is built on the field list, and the POST callback appends rows to it and
 * notifies the adapter. A tap finishes the activity with RESULT_OK and the chosen YunfeiModel
 * under the "data" extra. An empty result still counts as success, but a notice toast is shown
 * first.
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
import com.draretia.huiyanshihuo.home.model.YunfeiModel;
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

public class SelectFreightTemplateActivity extends BaseActivity {

    @ViewInject(R.id.listView)
    ListView listView;

    private List<YunfeiModel> list;
    private CommonAdapter<YunfeiModel> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_freight_template);
        ViewUtils.inject(this);

        list = new ArrayList<>();
        // Reuses the item_fahuo_address row layout and fills tv_name with the template name.
        adapter = new CommonAdapter<YunfeiModel>(this,list,R.layout.item_fahuo_address) {
            @Override
            public void convert(ViewHolder helper, YunfeiModel item) {
                helper.setText(R.id.tv_name, item.getName());
            }
        };

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // list and the adapter share one instance, so the tap position maps straight to
                // the model.
                YunfeiModel curYunfeiModel = list.get(position);

                Intent intent = new Intent();
                // This compiles only if YunfeiModel is Serializable or Parcelable. The caller
                // reads it back under "data".
                intent.putExtra("data",curYunfeiModel);
                setResult(RESULT_OK,intent);
                finish();
            }
        });

        getYunfeiType();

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
     * 获取运费模板
     */
    private void getYunfeiType() {
        Map<String, String> map = new HashMap<>();
        map.put("version", "1");

        // Only a version field is sent. The signing helper builds the parameters from the map.
        RequestParams params = CommonUtils.getSignRequest(map);
        String url = NetConstant.QUERY_FREIGHT_TEMPLATE_LIST;
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String msg) {
                // A transport failure only shows a toast. The list stays as it was and the request
                // is not retried.
                CommonUtils.showToast(activity, checkNetword);
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                try {
                    // If parsing or any step below throws, the catch ends the callback with no
                    // message and the list unchanged.
                    ResponseList<YunfeiModel> data = ResponseList.fromJson(response.result, YunfeiModel.class);
                    String respCode = data.getRespCode();
                    if ("1".equals(respCode)) {
                        // An empty template list is not treated as an error. The notice is shown,
                        // addAll adds nothing, and the screen stays empty.
                        if (data.getDataResult().size()==0) {
                            CommonUtils.showMyToast(activity,"暂无运费模板，请前往1688后台添加。若未填写运费信息，商品发布成功后默认商家包邮。");
                        }
                        list.addAll(data.getDataResult());

                        adapter.notifyDataSetChanged();
                    } else if ("-1".equals(respCode)) {
                        // On "-1" the secret login runs. Only when it reports "success" is
                        // getYunfeiType called again from the start.
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String loginStatus) {
                                if ("success".equals(loginStatus)) {
                                    getYunfeiType();
                                }
                            }
                        });
                    } else if ("-4".equals(respCode)) {
                        // "-4" logs the user out. Other codes show the server message in a toast.
                        CommonUtils.logout(activity);
                    } else {
                        CommonUtils.showToast(activity, data.getRespMsg());
                    }
                } catch (Exception e) {
                }
            }
        });
    }

}
