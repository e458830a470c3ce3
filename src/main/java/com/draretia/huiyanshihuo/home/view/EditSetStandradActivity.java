/*
 * Lets the user pick values for up to two SKU attributes of a category and returns the choices to
 * the caller. onCreate takes the category id and the lists picked before (speclist, speclist2)
 * from the intent and shows each in a grid through SpecBaseAdapter. getGoodsNature then fetches
 * the category's attributes. update merges their values into the two lists, or adds one "默认" value
 * and sets isRuleSpec when none come back. Saving checks that each list has a selection, then
 * returns the checked values, attribute names and isRuleSpec with result code 1001.
 */
package com.draretia.huiyanshihuo.home.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.base.BaseActivity;
import com.draretia.huiyanshihuo.base.ResponseList;
import com.draretia.huiyanshihuo.home.adapter.SpecBaseAdapter;
import com.draretia.huiyanshihuo.home.model.AttrValues;
import com.draretia.huiyanshihuo.home.model.Property;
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

public class EditSetStandradActivity extends BaseActivity {

	@ViewInject(R.id.gridView1)
	private GridView gridView1;
	@ViewInject(R.id.gridView2)
	private GridView gridView2;
	@ViewInject(R.id.tv1)
	private TextView tv1;
	@ViewInject(R.id.tv2)
	private TextView tv2;
	@ViewInject(R.id.yanseFenge)
	private View yanseFenge;
	@ViewInject(R.id.layout1)
	private LinearLayout layout1;
	@ViewInject(R.id.layout2)
	private LinearLayout layout2;
	private SpecBaseAdapter adapter;
	/**
	 * Values for the first attribute, taken from the speclist extra; the caller must supply it,
	 * because saving reads its size.
	 */
	private List<AttrValues> list;
	private SpecBaseAdapter adapter2;
	/**
	 * Values for the second attribute, from the speclist2 extra.
	 */
	private List<AttrValues> list2;
	/**
	 * Attribute names used in the "请选择" prompts; they stay null until update sets them, so a save
	 * before the reply arrives needs no selection.
	 */
	private String text1;
	private String text2;
	private String categoryId;
	private boolean isRuleSpec;//是否是常规规格
	/**
	 * Attributes as fetched; the names at index 0 and 1 are returned as text1 and text2.
	 */
	private List<Property> data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_set_standrad);
		ViewUtils.inject(this);
		Intent intent = getIntent();
		categoryId = getIntent().getStringExtra("categoryId");
		list = intent.getParcelableArrayListExtra("speclist");
		list2 = intent.getParcelableArrayListExtra("speclist2");
		adapter = new SpecBaseAdapter(this, list);
		gridView1.setAdapter(adapter);
		adapter2 = new SpecBaseAdapter(this, list2);
		gridView2.setAdapter(adapter2);
		data = new ArrayList<Property>();
		getGoodsNature();
	}

	@OnClick({ R.id.back, R.id.tv_save })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tv_save:
			ArrayList<AttrValues> checked1 = adapter.getCheckList();
			ArrayList<AttrValues> checked2 = adapter2.getCheckList();
			// For example, if list holds three values, none is checked and text1 is "颜色", a toast
			// asks for it and the break leaves the switch without returning anything.
			if (list.size() > 0 && checked1.size() == 0 && !TextUtils.isEmpty(text1)) {
				CommonUtils.showMyToast(activity, "请选择" + text1);
				break;
			} else if (list2.size() > 0 && checked2.size() == 0 && !TextUtils.isEmpty(text2)) {
				CommonUtils.showMyToast(activity, "请选择" + text2);
				break;
			}
			// The launching intent is reused as the result, so its other extras go back to the
			// caller as well.
			Intent intent = getIntent();
			// In the default case data is empty, so no text1 is returned even when "默认" is
			// checked.
			if (checked1.size() > 0 && data.size() > 0) {
				intent.putExtra("text1", data.get(0).getName());
			}
			if (checked2.size() > 0 && data.size() > 1) {
				intent.putExtra("text2", data.get(1).getName());
			}
			intent.putParcelableArrayListExtra("speclist", checked1);
			intent.putParcelableArrayListExtra("speclist2", checked2);
			intent.putExtra("isRuleSpec", isRuleSpec);
			setResult(1001, intent);
			finish();
			break;
		default:
			break;
		}

	}

	// 获取商品性状
	private void getGoodsNature() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		map.put("categoryId", categoryId);
		RequestParams params = CommonUtils.getSignRequest(map);
		String url = NetConstant.QUERY_ALIBABA_CATEGORY_SKU_ATTRS;

		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						CommonUtils.showToast(activity, checkNetword);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							ResponseList<Property> result = ResponseList
									.fromJson(arg0.result, Property.class);
							if ("1".equals(result.getRespCode())) {
								data.addAll(result.getDataResult());
								update(result.getDataResult());
							} else if ("-1".equals(result.getRespCode())) {
								DownloadUtils.secretLogin(activity,
										new DownloadUtils.OnSecretSuccess() {

											@Override
											public void secretSuccess(
													String result) {
												if ("success".equals(result)) {
													getGoodsNature();
												}
											}
										});

							} else if ("-4".equals(result.getRespCode())) {
								CommonUtils.logout(activity);
							} else {
								CommonUtils.showMyToast(activity,
										result.getRespMsg());
							}
						} catch (Exception e) {
							CommonUtils.showToast(activity, checkNetword);
						}

					}
				});
	}

	/**
	 * With no attributes, the first grid gets one "默认" value unless list.contains already reports
	 * it, tv1 and the second layout are hidden, and isRuleSpec becomes true. With one attribute
	 * only the second layout is hidden. Each loop pass sets isRuleSpec to false, and only indexes
	 * 0 and 1 are used; further attributes are ignored.
	 */
	private void update(List<Property> data) {
		if(data.size()==0){
			isRuleSpec=true;
			text1="常规规格";
			tv1.setVisibility(View.GONE);
			layout2.setVisibility(View.GONE);
			AttrValues av=new AttrValues("默认");
			av.setAttributeName("默认");
			if(!list.contains(av)){
				list.add(av);
				adapter.notifyDataSetChanged();
			}
		}
		if (data.size() == 1) {
			isRuleSpec = false;
			layout2.setVisibility(View.GONE);

		}
		for (int i = 0; i < data.size(); i++) {
			isRuleSpec = false;
			Property item = data.get(i);
			if (i == 0) {
				text1 = item.getName();
				tv1.setText("请选择" + item.getName());
				List<AttrValues> attrValues = item.getAttrValues();
				for (int j = 0; j < attrValues.size(); j++) {
					AttrValues av = attrValues.get(j);
					// Each value is tagged with its attribute's id and name before the contains
					// check, so values passed in earlier are not added twice.
					av.setAttributeID(item.getAttrID());
					av.setAttributeName(item.getName());
					if (!list.contains(av)) {
						list.add(av);
					}
				}
				// The "自定义" entry is added without a contains check, after the fetched values.
				AttrValues customAv = new AttrValues("自定义");
				list.add(customAv);
				// Gives the adapter the first attribute's id and name.
				adapter.setIdAndName(item.getAttrID(), item.getName());
				adapter.notifyDataSetChanged();

			} else if (i == 1) {
				text2 = item.getName();
				tv2.setText("请选择" + item.getName());
				List<AttrValues> attrValues = item.getAttrValues();
				for (int j = 0; j < attrValues.size(); j++) {
					AttrValues av = attrValues.get(j);
					av.setAttributeID(item.getAttrID());
					av.setAttributeName(item.getName());
					// The same merge for the second attribute, into list2.
					if (!list2.contains(attrValues.get(j))) {
						list2.add(attrValues.get(j));
					}
				}
				AttrValues customAv = new AttrValues("自定义");
				list2.add(customAv);
				adapter2.setIdAndName(item.getAttrID(), item.getName());
				adapter2.notifyDataSetChanged();
			}
		}
	}

}
