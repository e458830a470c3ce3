/*
 * Lets the user pick values for up to two specification attributes of a goods item in two grids,
 * and hands the picks back to the caller. onCreate reads the category ID, the two pre-chosen value
 * lists and an optional cached product JSON from the launching intent, then binds each list to a
 * grid adapter and calls getGoodsNature. That signed POST fetches the category's attributes, and
 * on success update fills the first grid from the first attribute and the second grid from the
 * second. It merges in cached values and re-checks every entry whose value ID appears in the
 * cache. Save validates the choices and returns them with result code 1001.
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
import com.draretia.huiyanshihuo.home.model.AliAttribute;
import com.draretia.huiyanshihuo.home.model.AliProductInfo;
import com.draretia.huiyanshihuo.home.model.AttrValues;
import com.draretia.huiyanshihuo.home.model.Property;
import com.draretia.huiyanshihuo.network.NetConstant;
import com.draretia.huiyanshihuo.network.XutilsHttpClient;
import com.draretia.huiyanshihuo.util.CommonUtils;
import com.draretia.huiyanshihuo.util.DownloadUtils;
import com.draretia.huiyanshihuo.util.GsonUtil;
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

public class GoodsDetailEditSetStandradActivity extends BaseActivity {
	@ViewInject(R.id.tv1)
	private TextView tv1;
	@ViewInject(R.id.tv2)
	private TextView tv2;
	@ViewInject(R.id.gridView1)
	private GridView gridView1;
	@ViewInject(R.id.gridView2)
	private GridView gridView2;
	@ViewInject(R.id.layout1)
	private LinearLayout layout1;
	@ViewInject(R.id.layout2)
	private LinearLayout layout2;
	@ViewInject(R.id.yanseFenge)
	private View yanseFenge;
	/**
	 * Category whose attributes are queried; it is sent as the categoryID parameter.
	 */
	private String categoryId;
	private SpecBaseAdapter adapter, adapter2;
	/**
	 * Backing lists of the two grids, taken from the intent and extended in place by update, so
	 * the adapters show every addition after notifyDataSetChanged.
	 */
	private List<AttrValues> list, list2;
	/**
	 * Attributes received from the server, in response order; index 0 feeds the first grid and
	 * index 1 the second, and save reads their names by these same indexes.
	 */
	private List<Property> data;
	/**
	 * Names of the first and second attributes, used in the "请选择" prompts; text2 stays null when
	 * only one attribute arrives, which turns off the second check on save.
	 */
	private String text1, text2;
	/**
	 * Product parsed from the aliProductInfoCache extra; it stays null when that extra is empty,
	 * and then no cached values are merged or checked.
	 */
	private AliProductInfo aliInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_detail_edit_set_standrad);
		ViewUtils.inject(this);
		Intent intent=getIntent();
		categoryId= getIntent().getStringExtra("categoryId");
		list = intent.getParcelableArrayListExtra("speclist");
		list2=intent.getParcelableArrayListExtra("speclist2");
		adapter = new SpecBaseAdapter(GoodsDetailEditSetStandradActivity.this, list);
		gridView1.setAdapter(adapter);
		adapter2=new SpecBaseAdapter(GoodsDetailEditSetStandradActivity.this, list2);
		gridView2.setAdapter(adapter2);
		data=new ArrayList<Property>();
		String aliProductInfoCache = getIntent().getStringExtra("aliProductInfoCache");
		if (!TextUtils.isEmpty(aliProductInfoCache)) {
			aliInfo = GsonUtil.jsonToBean(aliProductInfoCache, AliProductInfo.class);
		}
		// The grids show only the intent's lists until this asynchronous request returns.
		getGoodsNature();
	}

	@OnClick({ R.id.back, R.id.tv_save })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tv_save:
			ArrayList<AttrValues> checkList1 = adapter.getCheckList();
			ArrayList<AttrValues> checkList2 = adapter2.getCheckList();
			// Blocks saving when a grid has entries but none is checked; e.g. three entries, none
			// checked and text1 "颜色" shows "请选择颜色" and keeps the screen open.
			if(list.size()>0&&checkList1.size()==0&&!TextUtils.isEmpty(text1)){
				CommonUtils.showMyToast(activity, "请选择"+text1);
				return;
			}
			if(list2.size()>0&&checkList2.size()==0&&!TextUtils.isEmpty(text2)){
				CommonUtils.showMyToast(activity, "请选择"+text2);
				return;
			}
			// Reuses the launching intent, so its incoming extras travel back together with the
			// result.
			Intent intent=getIntent();
			// An attribute name is returned only for a grid that has a checked entry and an
			// attribute fetched for it.
			if(checkList1.size()>0&&data.size()>0){
				intent.putExtra("text1", data.get(0).getName());
			}
			if(checkList2.size()>0&&data.size()>1){
				intent.putExtra("text2", data.get(1).getName());
			}
			// The checked lists are returned under the same keys they were read from in onCreate.
			intent.putParcelableArrayListExtra("speclist", checkList1);
			intent.putParcelableArrayListExtra("speclist2", checkList2);
			setResult(1001, intent);
			finish();
			break;
		}
	}
	/**
	 * 获取商品属性 只显示2个
	 */
	private void getGoodsNature() {
		Map<String, String> paramMap = new HashMap<>();
		// The parameters are signed by CommonUtils.getSignRequest before the POST.
		paramMap.put("version", "1");
		paramMap.put("categoryID", categoryId);
		RequestParams params = CommonUtils.getSignRequest(paramMap);
		String url = NetConstant.QUERY_SKU_ATTR;
		HttpUtils utils = XutilsHttpClient.getInstance(this);
		utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				CommonUtils.showToast(activity, checkNetword);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// Any exception from parsing or filling the grids ends in the same network toast
				// as a failed request.
				try {
					ResponseList<Property> result = ResponseList.fromJson(arg0.result, Property.class);
					// Code 1 with a non-empty result appends to data and fills the grids; -1 runs
					// secretLogin and repeats this request once it reports "success"; -4 logs out;
					// any other code shows the server message.
					if ("1".equals(result.getRespCode())) {
						if (result.getDataResult()!=null&&result.getDataResult().size() > 0) {
							data.addAll(result.getDataResult());
							update(result.getDataResult());
						}
					} else if ("-1".equals(result.getRespCode())) {
						DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
							@Override
							public void secretSuccess(String success) {
								if ("success".equals(success)) {
									getGoodsNature();
								}
							}
						});
					} else if ("-4".equals(result.getRespCode())) {
						CommonUtils.logout(activity);
					} else {
						CommonUtils.showMyToast(activity, result.getRespMsg());
					}
				} catch (Exception e) {
					e.getMessage();
					CommonUtils.showToast(activity, checkNetword);
				}

			}
		});
	}
	/**更新数据
	 */
	private void update(List<Property> data) {
		//如果没有参数存在，则设置默认且选中状态数据
		if(data.size()==0){
			text1="常规规格";
			tv1.setVisibility(View.GONE);
			layout2.setVisibility(View.GONE);
			AttrValues attrValues = new AttrValues("常规规格");
			attrValues.setAttributeName("常规规格");
			if(!list.contains(attrValues)){
				list.add(attrValues);
				adapter.notifyDataSetChanged();
			}
		}
		if(data.size() == 1){//如果只有一个属性  只显示一个
			layout2.setVisibility(View.GONE);
		}
		// Only the first two attributes are used; any later ones are skipped.
		for (int i = 0; i < data.size(); i++) {
			final Property property = data.get(i);
			if (i == 0) {
				text1=property.getName();
				tv1.setText("请选择" + property.getName());
				List<AttrValues> values = property.getAttrValues();
				// Cached values whose attribute ID and name both match this property are added
				// first, already checked, so they appear even if the server list lacks them;
				// entries already present by AttrValues.equals are skipped.
				if (aliInfo != null && aliInfo.getAttributes() != null) {
					ArrayList<AliAttribute> aliAttributes = aliInfo.getAttributes();
					for(int m=0;m<aliAttributes.size();m++){
						AliAttribute aliAttribute=aliAttributes.get(m);
						if(aliAttribute.getAttributeID().equals(property.getAttrID())&&aliAttribute.getAttributeName().equals(property.getName())){
							AttrValues attrValues = new AttrValues(aliAttribute.getValueID(), aliAttribute.getValue(), false, aliAttribute.getAttributeID(), aliAttribute.getAttributeName());
							attrValues.setIsCheck(1);
							attrValues.setCanCancel(1);
							if(!list.contains(attrValues)){
								list.add(attrValues);
							}
						}
					}
				}
				// Server values are tagged with their attribute's ID and name before being
				// appended, skipping any already present.
				for(int k=0;k<values.size();k++){
					AttrValues attrValues = values.get(k);
					attrValues.setAttributeID(property.getAttrID());
					attrValues.setAttributeName(property.getName());
					if(!list.contains(attrValues)){
						list.add(attrValues);
					}
				}
				// A "自定义" entry ends the grid and is added without a duplicate check.
				AttrValues attrValues = new AttrValues("自定义");
				list.add(attrValues);
				// Hands this attribute's ID and name to the adapter after the list is complete.
				adapter.setIdAndName(property.getAttrID(), property.getName());
				adapter.notifyDataSetChanged();
			} else if (i == 1) {
				// Same cache merge as for the first grid, applied to list2.
				if (aliInfo != null && aliInfo.getAttributes() != null) {
					ArrayList<AliAttribute> aliAttributes = aliInfo.getAttributes();
					for(int n=0;n<aliAttributes.size();n++){
						AliAttribute aliAttribute=aliAttributes.get(n);
						if(aliAttribute.getAttributeID().equals(property.getAttrID())&&aliAttribute.getAttributeName().equals(property.getName())){
							AttrValues attrValues = new AttrValues(aliAttribute.getValueID(), aliAttribute.getValue(), false, aliAttribute.getAttributeID(), aliAttribute.getAttributeName());
							attrValues.setIsCheck(1);
							attrValues.setCanCancel(1);
							if(!list2.contains(attrValues)){
								list2.add(attrValues);
							}
						}
					}
				}
				text2=property.getName();
				tv2.setText("请选择" + property.getName());
				// Same tagging and de-duplication as for the first grid.
				List<AttrValues> values = property.getAttrValues();
				for(int m=0;m<values.size();m++){
					AttrValues attrValues = values.get(m);
					attrValues.setAttributeID(property.getAttrID());
					attrValues.setAttributeName(property.getName());
					if(!list2.contains(values.get(m))){
						list2.add(values.get(m));
					}
				}
				AttrValues attrValues = new AttrValues("自定义");
				list2.add(attrValues);
				adapter2.setIdAndName(property.getAttrID(), property.getName());
				adapter2.notifyDataSetChanged();
			}
		}
		//更新选中状态
		if(aliInfo != null && aliInfo.getAttributes() != null){
			ArrayList<AliAttribute> aliAttributes = aliInfo.getAttributes();
			for(int j=0;j<aliAttributes.size();j++){
				AliAttribute aliAttribute=aliAttributes.get(j);
				for(int k=0;k<list.size();k++){
					AttrValues attrValues = list.get(k);
					// A cached attribute named "常规规格" checks the default "常规规格" entry of the
					// first grid, not the real values or "自定义".
					if(aliAttribute.getAttributeName().equals("常规规格")&&"常规规格".equals(attrValues.getName())){
						attrValues.setIsCheck(1);
						attrValues.setCanCancel(1);	
					}
					if(aliAttribute.getValueID().equals(attrValues.getAttrValueID())){
						attrValues.setIsCheck(1);
						attrValues.setCanCancel(1);
					}
				}
				for(int m=0;m<list2.size();m++){
					AttrValues attrValues = list2.get(m);
					if(aliAttribute.getValueID().equals(attrValues.getAttrValueID())){
						attrValues.setIsCheck(1);
						attrValues.setCanCancel(1);
					}
				}
			}
			// One refresh per grid after all marks are set.
			adapter.notifyDataSetChanged();
			adapter2.notifyDataSetChanged();
		}
	}
}
