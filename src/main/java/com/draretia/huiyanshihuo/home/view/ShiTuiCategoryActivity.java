/*
 * Lists the categories for the type given in the launching intent and opens the next screen when a
 * row is tapped. The rows come page by page from one of three endpoints. onResume empties the list
 * and loads page 1, pull-down refresh does the same after two seconds, and pull-up moves to the
 * next page and appends. All three call getData, whose callback adds rows to the list the adapter
 * is backed by. A tap first probes the camera; if that fails, permissions are requested and
 * onRequestPermissionsResult finishes the navigation using the saved clickedPosition.
 */
package com.draretia.huiyanshihuo.home.view;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.base.BaseActivity;
import com.draretia.huiyanshihuo.base.CommonAdapter;
import com.draretia.huiyanshihuo.base.ResponseList;
import com.draretia.huiyanshihuo.base.ViewHolder;
import com.draretia.huiyanshihuo.home.model.ShiTuCategory;
import com.draretia.huiyanshihuo.home.model.ShiTuType;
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

public class ShiTuiCategoryActivity extends BaseActivity {
    @ViewInject(R.id.pull_to_refresh_layout)
    private PullToRefreshLayout pulltorefreshlayout;
    @ViewInject(R.id.can_content_view)
    private ListView listview;
    private CommonAdapter<ShiTuCategory> adapter;
    private List<ShiTuCategory> list;
    /**
     * Read once from the "type" extra; it selects both the query endpoint in getData and the
     * screen a tap opens, so the extra must be present, since switching on a null enum throws
     * NullPointerException.
     */
    private ShiTuType type;
    private NoDataView ndv;

    /**
     * Pages are 1-based; loadMore requests the next one.
     */
    private int page = 1;
    /**
     * Sent as pageSize, so page 2 sends pageNo "2" and pageSize "20"; a reply with exactly this
     * many rows counts as a full page.
     */
    private int PAGE_COUNT = 20;
    /**
     * Set to the newest instance in onCreate and used as the Context for intents, toasts and login
     * calls made from callbacks.
     */
    public  static  BaseActivity activity;

    /**
     * Kept so the row tapped before a permission prompt can still be opened when the permission
     * result arrives.
     */
    private int clickedPosition;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shitu_category);
        ViewUtils.inject(this);
        activity = this;
        type= (ShiTuType) getIntent().getSerializableExtra("type");

        ndv=new NoDataView(findViewById(R.id.nodata));

        list=new ArrayList<ShiTuCategory>();
        adapter=new CommonAdapter<ShiTuCategory>(this,list,R.layout.item_tv) {
            @Override
            public void convert(ViewHolder helper, ShiTuCategory item) {
                helper.setText(R.id.tv,item.getCategoryName());
            }
        };
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clickedPosition=position;
                // The probe really opens and releases the camera, so a busy camera is handled the
                // same as a missing permission; request code 33 ties the reply to
                // onRequestPermissionsResult.
                if(!booleanisCameraUseable()){
                    ActivityCompat.requestPermissions(ShiTuiCategoryActivity.this,
                            new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 33);
                    return;
                }
            // BASIC and STANDARD open photographing with the type and the category ID; ELEGANT
            // opens 3D-model selection with the category ID only; any other type does nothing.
            switch (type){
            case BASIC:
            case STANDARD:
                Intent intent=new Intent(activity, PhotographActivity.class);
                intent.putExtra("type",type);
                intent.putExtra("categoryID", list.get(clickedPosition).getCategoryID());
                startActivity(intent);
                break;
                case ELEGANT:
                    Intent i=new Intent(activity,Select3DModelActivity.class);
                    i.putExtra("categoryID",list.get(position).getCategoryID());
                    startActivity(i);
                    break;
            }
            }
        });
        pulltorefreshlayout.setRefreshListener(new BaseRefreshListener() {

            @Override
            public void refresh() {
                // After 2000 ms the page goes back to 1 and the list is emptied before refetching;
                // finishRefresh runs as soon as getData has sent the request, not when the reply
                // comes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page=1;
                        list.clear();
                        adapter.notifyDataSetChanged();
                        getData();
                        pulltorefreshlayout.finishRefresh();
                    }
                }, 2000);


            }

            @Override
            public void loadMore() {
                // Fetches the next page, whose rows are appended, and closes the load-more indicator.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page++;
                        getData();
                        pulltorefreshlayout.finishLoadMore();

                    }
                }, 0);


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
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first permission, CAMERA, decides the outcome; the storage result is ignored. An
        // interrupted request answers no results and counts as refused.
        if(requestCode==33){
            if(grantResults.length==0||!permissions[0].equals(Manifest.permission.CAMERA)||grantResults[0]!= PackageManager.PERMISSION_GRANTED){
                CommonUtils.showMyToast(this,"请先授权摄像头权限");
            }else if(type==ShiTuType.ELEGANT){
                Intent i=new Intent(activity,Select3DModelActivity.class);
                i.putExtra("categoryID",list.get(clickedPosition).getCategoryID());
                startActivity(i);
            }else{
                Intent intent=new Intent(activity, PhotographActivity.class);
                intent.putExtra("type",type);
                intent.putExtra("categoryID", list.get(clickedPosition).getCategoryID());
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        page=1;
        list.clear();
        adapter.notifyDataSetChanged();
        getData();
    }

    /**
     * Sends a signed POST with version 1, pageNo and pageSize. Reply codes: "1" appends rows, "-1"
     * runs secret login and retries the same page if it succeeds, "-4" logs out, and any other
     * code shows the server message and the no-data view.
     */
    private void getData(){
        String url=null;
        switch (type){
            case BASIC:
                url=NetConstant.BASIC_QUERY_CATEGORY;
                break;
            case STANDARD:
                url=NetConstant.STANDARD_QUERY_CATEGORY;
                break;
            case ELEGANT:
                url=NetConstant.ELEGANT_QUERY_CATEGORY;
                break;
        }
        // A type with no endpoint sends nothing.
        if(url==null)
            return;
        Map<String,String> map=new HashMap<String, String>();
        map.put("version", "1");
        map.put("pageNo", page+"");
        map.put("pageSize", PAGE_COUNT+"");
        RequestParams params= CommonUtils.getSignRequest(map);
        HttpUtils httpUtils= XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String message) {
                // A failed request shows the network toast, but the no-data view appears only on
                // page 1, so a failed load-more keeps the rows already shown.
                CommonUtils.showToast(activity,checkNetword);
                if(page==1){
                    ndv.showNoData();
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                try {
                    ResponseList<ShiTuCategory> data=ResponseList.fromJson(response.result, ShiTuCategory.class);
                    String respCode=data.getRespCode();
                    if("1".equals(respCode)){
                        List<ShiTuCategory> local;
                        local = data.getDataResult();
                        // An empty page after the first leaves the list as it is; an empty first
                        // page shows the no-data view.
                        if(local.size()>0){
                            list.addAll(local);
                            adapter.notifyDataSetChanged();
                            ndv.hide();
                            // A full page of PAGE_COUNT (20) rows means more data may exist; a
                            // pull-up loads it.
                            if(local.size()==PAGE_COUNT){
                            }
                        }else if(local.size()==0&&page==1){
                            ndv.showNoData();
                        }
                    }else if ("-1".equals(respCode)) {
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {

                            @Override
                            public void secretSuccess(String secretLogin) {
                                if ("success".equals(secretLogin)) {
                                    getData();
                                }
                            }
                        });
                    } else if ("-4".equals(respCode)) {
                        CommonUtils.logout(activity);
                    }else{
                        CommonUtils.showMyToast(activity, data.getRespMsg());
                        ndv.showNoData();
                    }
                }catch (Exception e){
                    // Any error while reading the reply ends in the no-data view, even when rows
                    // are already listed.
                    ndv.showNoData();
                }
            }
        });
    }
    /**
     * Reports whether the camera can be opened and its parameters set; the camera is released
     * whenever it was opened, even if a later step throws, so the probe does not keep it from the
     * next screen.
     */
    public static boolean booleanisCameraUseable() {
        boolean canUse = true;
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
            Camera.Parameters mParameters;
            mParameters = mCamera.getParameters();
            mCamera.setParameters(mParameters);
        } catch (Exception e) {

            canUse = false;
        }
        if (mCamera != null) {
            mCamera.release();
        }
        return canUse;
    }
}
