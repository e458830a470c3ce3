/*
 * Lets the user pick a 3D model from a grid of thumbnails that is fetched from the server when the
 * activity is created. Tapping a cell opens ModelPreviewActivity with every model URL and the
 * tapped index. A RESULT_OK reply with a valid index then opens PhotographActivity with the
 * ELEGANT type, the passed-through categoryID and the chosen ModelBean. The static activity field
 * serves as the context for toasts, re-login and logout in the network callbacks.
 */
package com.draretia.huiyanshihuo.home.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.base.BaseActivity;
import com.draretia.huiyanshihuo.base.ResponseList;
import com.draretia.huiyanshihuo.home.model.ModelBean;
import com.draretia.huiyanshihuo.home.model.ShiTuType;
import com.draretia.huiyanshihuo.network.NetConstant;
import com.draretia.huiyanshihuo.network.XutilsHttpClient;
import com.draretia.huiyanshihuo.util.CommonUtils;
import com.draretia.huiyanshihuo.util.DownloadUtils;
import com.lidroid.xutils.BitmapUtils;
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

/**
 * 3D模型选择
 *
 */
public class Select3DModelActivity extends BaseActivity {
	// 大图预览页面的请求码
	private static final int REQUEST_CODE_PREVIEW = 10001;
	/**
	 * This is set in onCreate, so each new instance overwrites it, and callbacks use whichever
	 * instance was created last.
	 */
	public static BaseActivity activity;
	@ViewInject(R.id.mGridView) GridView mGridView;
	@ViewInject(R.id.tv_hint)	TextView mTvhint;	

	private List<ModelBean> list;
	private Adapter adapter;
	
	/**
	 * categoryID is taken from the launching intent and only passed on to PhotographActivity.
	 */
	private String categoryID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select3_dmodel);
		ViewUtils.inject(this);
		activity = this;

		categoryID=getIntent().getStringExtra("categoryID");
		list = new ArrayList<>();
		adapter = new Adapter(this, list);

		mGridView.setAdapter(adapter);
		// 设置GridView子项点击事件
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				if(list==null||list.size()==0) return;
				// 大图模式
				String[] data=new String[list.size()];
				for (int i = 0; i < list.size(); i++) {
					data[i]=list.get(i).getUrl();
				}
				
				Intent intent = new Intent(Select3DModelActivity.this, ModelPreviewActivity.class);
				//传递点击的模型条目下标
				intent.putExtra("index", position);
				//传递图片路径
				intent.putExtra("data", data);
				
				startActivityForResult(intent, REQUEST_CODE_PREVIEW);
			}
		});

		
		// 获取模型列表
		getModel();

	}
		
	
	//大图预览页面返回
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if (resultCode == RESULT_OK) {
				switch (requestCode) {
				case REQUEST_CODE_PREVIEW:
					//获取预览页面传递回来的下标值
					if (data != null) {
						// -1 stands for a missing index. The range check also drops an index the
						// current list cannot hold: with 5 models, index 5 is ignored.
						int index = data.getIntExtra("index", -1);
						if (index >= 0 && index < list.size()) {
							Intent intent = new Intent(Select3DModelActivity.this, PhotographActivity.class);
							intent.putExtra("type", ShiTuType.ELEGANT);
							intent.putExtra("categoryID", categoryID);
							intent.putExtra("modelBean", list.get(index));
							startActivity(intent);
						}
					}
					break;
				}
			}
		}

	@OnClick({ R.id.back })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}

	// 获取模型列表
	private void getModel() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		RequestParams params = CommonUtils.getSignRequest(map);
		String url = NetConstant.ELEGANT_QUERY_MODELS;
		HttpUtils util = XutilsHttpClient.getInstance(this);
		util.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				CommonUtils.showToast(activity, "请检查网络或联系客服");
			}

			@Override
			public void onSuccess(ResponseInfo<String> rs) {
				try {
					ResponseList<ModelBean> data = ResponseList.fromJson(rs.result, ModelBean.class);
					String code = data.getRespCode();
					if ("1".equals(code)) {
						// The list is cleared before new results are added, so a retried request
						// replaces the rows rather than duplicating them.
						list.clear();
						if (data.getDataResult() != null && data.getDataResult().size() > 0) {
							
							list.addAll(data.getDataResult());

							// The retention toast is shown only when at least one model is
							// returned. An empty result shows the hint view instead.
							CommonUtils.showMyToastLong(Select3DModelActivity.this, "温馨提示:未进行上传并新建商品的模型系统只保留7天，7天后需重新扫描上传。");
							mTvhint.setVisibility(View.GONE);
							adapter.notifyDataSetChanged();
						} else {
							mTvhint.setVisibility(View.VISIBLE);
						}
					} else if ("-1".equals(code)) {
						// A successful re-login retries the whole fetch. Other login results leave
						// the grid as it is.
						DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
							@Override
							public void secretSuccess(String isLogin) {
								if ("success".equals(isLogin)) {
									getModel();
								}
							}
						});
					} else if ("-4".equals(code)) {
						mTvhint.setVisibility(View.VISIBLE);
						// 重新登录
						CommonUtils.logout(activity);
					} else {
						mTvhint.setVisibility(View.VISIBLE);
						CommonUtils.showToast(activity, data.getRespMsg());
					}
				} catch (Exception e) {
					// 解析异常
				}
			}
		});
	}

	// GridView adapter
	private static class Adapter extends BaseAdapter {
		// 适配器中的Image集合
		private List<ModelBean> list;
		// 视图容器
		private LayoutInflater inflater;
		// 图片缓存管理对象
		private BitmapUtils bitmapUtils;

		/**
		 * The adapter keeps the activity's own list reference, so changes to that list show up
		 * after notifyDataSetChanged.
		 */
		public Adapter(Context context, List<ModelBean> list) {
			this.list = list;
			inflater = LayoutInflater.from(context);
			bitmapUtils = new BitmapUtils(context);
		}

		/**
		 * 配制GridView ViewHolder
		 *
		 */
		public class ViewHolder {
			public ImageView image;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public ModelBean getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		// 设置TAG, 获取引用的组件对象
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 组件初始化
			ViewHolder holder;
			// 如果请求视图为空
			if (convertView == null) {
				// Inflating with the parent but without attaching lets the grid apply the cell
				// layout's parameters.
				convertView = inflater.inflate(R.layout.item_3d_model, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
				// 将tag存储到ConvertView
				convertView.setTag(holder);
			} else {
				// A recycled cell already carries its ViewHolder as its tag, so the ImageView
				// lookup is skipped.
				holder = (ViewHolder) convertView.getTag();
			}

			// 设置Image图片地址
			bitmapUtils.display(holder.image, getItem(position).getUrl());
			return convertView;
		}

	}
}
