/*
 * Lets the user pick a value for each attribute of a goods category and hands the picks back to
 * the caller. Rows start from the values passed in and are then completed by a category attribute
 * request. They grow or shrink as picks are made: each pick returns through onActivityResult,
 * removes dependent rows, and asks the server for the attributes that cascade from the new path,
 * inserting them after the picked row. Saving checks required rows and returns one value per row.
 * All these steps share the row list, the picked row index and the response held in big.
 */
package com.draretia.huiyanshihuo.home.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.base.BaseActivity;
import com.draretia.huiyanshihuo.base.ResponseData;
import com.draretia.huiyanshihuo.base.ResponseList;
import com.draretia.huiyanshihuo.home.adapter.PropertyAdapter;
import com.draretia.huiyanshihuo.home.model.AttrValues;
import com.draretia.huiyanshihuo.home.model.FeaIdValue;
import com.draretia.huiyanshihuo.home.model.Feature;
import com.draretia.huiyanshihuo.home.model.LevelAttrRel;
import com.draretia.huiyanshihuo.home.model.Property;
import com.draretia.huiyanshihuo.home.model.PropertyBig;
import com.draretia.huiyanshihuo.network.NetConstant;
import com.draretia.huiyanshihuo.network.XutilsHttpClient;
import com.draretia.huiyanshihuo.util.CommonUtils;
import com.draretia.huiyanshihuo.util.DownloadUtils;
import com.draretia.huiyanshihuo.widget.photoview.NoDataView;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsPropertyActivity extends BaseActivity {

	private PropertyAdapter adapter;
	@ViewInject(R.id.listview)
	private ListView listview;
	/**
	 * Rows shown by the adapter. The adapter holds this same list object, so every step mutates it
	 * in place and then refreshes the adapter; assigning a new list would leave the adapter
	 * showing the old one.
	 */
	private List<Property> list;
	private String categoryId;
	private boolean isEdit;
	/**
	 * Category attribute response from getData; its level relations decide which rows are removed
	 * on a pick and whether a cascade request is sent. It is only set once that request succeeds.
	 */
	private PropertyBig big;
	/**
	 * Barcode passed in by the caller, used as the value of the two barcode attributes.
	 */
	private String goodTiaoMa;
	private NoDataView ndv;
	/**
	 * Values already chosen for this category, passed in by the caller; a missing extra becomes an
	 * empty list.
	 */
	private List<AttrValues> attrlist;
	/**
	 * Set on the first returned pick; that pick prunes rows by level relations, and later picks
	 * prune by key path instead.
	 */
	private boolean firstPickHandled;// 是否已处理过第一次选择
	/**
	 * Position of the row whose picker was last opened. It is set by the row listener, read when
	 * the pick comes back, and also used as the insertion point for cascaded rows.
	 */
	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_property);
		ViewUtils.inject(this);
		isEdit = getIntent().getBooleanExtra("isEdit", false);
		categoryId = getIntent().getStringExtra("categoryId");
		attrlist = getIntent().getParcelableArrayListExtra("");
		if (attrlist == null) {
			attrlist = new ArrayList<AttrValues>();
		}
		goodTiaoMa = getIntent().getStringExtra("goodTiaoMa");
		ndv = new NoDataView(findViewById(R.id.nodata));
		list = new ArrayList<Property>();
		// Builds one row per passed-in value so earlier picks show before the network data
		// arrives; getData later fills in required flags and choices by attribute ID.
		for (int i = 0; i < attrlist.size(); i++) {
			AttrValues av = attrlist.get(i);
			Property p = new Property();
			p.setAttrID(av.getAttributeID());
			p.setName(av.getAttributeName());
			// 商品条形码、国际条码使用传入的条码
			AttrValues checkAttrValues = null;
			// When no barcode was passed, these rows start with no pick at all rather than the
			// stored value.
			if (p.getName().equals("商品条形码") || p.getName().equals("国际条码")) {
				if (!TextUtils.isEmpty(goodTiaoMa)) {
					checkAttrValues = new AttrValues(av.getAttrValueID(), goodTiaoMa);
				}
			} else {
				// Other rows prefer the stored name and fall back to the value when the name is
				// empty.
				if (!TextUtils.isEmpty(av.getName())) {
					checkAttrValues = new AttrValues(av.getAttrValueID(), av
							.getName());
				} else {
					checkAttrValues = new AttrValues(av.getAttrValueID(), av
							.getValue());
				}
			}

			p.setCheckAttrValues(checkAttrValues);
			list.add(p);
		}
		adapter = new PropertyAdapter(this, list, listener);
		adapter.setEdit(isEdit);
		listview.setAdapter(adapter);
		// Requested after the adapter is set, so the response handler only has to refresh it after
		// merging.
		getData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Request code 5 is the one used by the row listener, and result code 4 is the
			// picker's answer with a value; any other result, such as a cancelled picker, leaves
			// the rows unchanged.
			if (requestCode == 5 && resultCode == 4) {
				AttrValues values = data.getParcelableExtra("");
				if (values != null) {
					// index still points at the row that opened the picker, because nothing
					// changes it while the picker is open.
					Property pro = list.get(index);
					pro.setCheckAttrValues(values);
					adapter.notifyDataSetChanged();
					String key = pro.getKey();
					String attrID = pro.getAttrID();
					String attrValueID = values.getAttrValueID();

					// The path is the row's own key with this pick appended: key "3:7", attribute
					// "5" and value "9" give "3:7>5:9", while a row without a key gives just
					// "5:9".
					String pathValues = null;
					if (!TextUtils.isEmpty(key)) {
						pathValues = key + ">" + attrID + ":" + attrValueID;
					} else {
						pathValues = attrID + ":" + attrValueID;
					}
                    // Later picks drop rows whose key path already passes through this attribute,
                    // since they were cascaded from an older value of it.
                    if(firstPickHandled){
                    	List<Property> delete = new ArrayList<Property>();
                        for (int i = 0; i < list.size(); i++) {
    						Property p = list.get(i);
    						// Matches the attrID as a step of the key's path, so an attrID of
    						// "1" matches "1:5" and not "12:5". The row that was just picked is
    						// kept.
    						if(!TextUtils.isEmpty(p.getKey())&&(">"+p.getKey()).contains(">"+attrID+":")){
    							if(!pro.equals(p)){
    								delete.add(p);
    							}
    							
    						}
    					}
                        list.removeAll(delete);
                        adapter.notifyDataSetChanged();
                    }else{
                        // The first pick instead drops every row listed as a sub-attribute of any
                        // relation whose parent is the picked attribute, keeping the picked row
                        // itself.
                        firstPickHandled=true;
                        List<String> delete = new ArrayList<String>();
                        List<LevelAttrRel> levelList = big.getLevelAttrRelList();
                        if (levelList != null) {
    						for (int j = 0; j < levelList.size(); j++) {
    							LevelAttrRel level = levelList.get(j);
    							if(pro.getAttrID().equals(level.getFid())){
    								delete.addAll(level.getSubFids());
    							}
    						}

    					}
                        List<Property> deleteP = new ArrayList<Property>();
    					for (int i = 0; i < list.size(); i++) {
    						Property p = list.get(i);
    						for (int j = 0; j < delete.size(); j++) {
    							if(p.getAttrID().equals(delete.get(j))&&!pro.getAttrID().equals(p.getAttrID())){
    								deleteP.add(p);
    							}
    						}
    					}
    					
    					list.removeAll(deleteP);
    					adapter.notifyDataSetChanged();
                    }

					
					// The cascade request is sent only when the picked attribute is the parent or
					// a sub-attribute of some relation. The first matching relation sends it and
					// returns, so at most one request goes out per pick; an attribute outside
					// every relation triggers none.
					List<LevelAttrRel> levelList = big.getLevelAttrRelList();
					if (levelList != null) {
						for (int i = 0; i < levelList.size(); i++) {
							LevelAttrRel rel = levelList.get(i);
							if (attrID.equals(rel.getFid())) {
								// 主属性
								if (!TextUtils.isEmpty(key)) {
									// 说明之前的已经添加了并且不是第一项了
									getAttr(pathValues);
									return;
								} else {
									// 说明是第一项并且之前没有此属性
									getAttr(pathValues);
									return;
								}
							} else {
								// 非主属性
								List<String> sub = rel.getSubFids();
								for (int j = 0; j < sub.size(); j++) {
									if (attrID.equals(sub.get(j))) {
										if (!TextUtils.isEmpty(key)) {
											// 说明之前的已经添加了并且不是第一项了
											getAttr(pathValues);
											return;
										} else {
											// 说明是第一项并且之前没有此属性
											getAttr(pathValues);
											return;
										}
									}
								}
							}
						}
					}

				}

			}
		} catch (Exception e) {
			// Any exception while handling the pick is printed and otherwise ignored, leaving the
			// rows as they were when it was thrown.
			e.printStackTrace();
		}

	}

	/**
	 * Asks the server for the attributes that follow from the given path and inserts them as rows
	 * right after the picked row. The path is captured so that a re-login can repeat the same
	 * request.
	 */
	private void getAttr(final String pathValues) {
		Map<String, String> map = new HashMap<>();
        map.put("version", "1");
        map.put("categoryID", categoryId);
        map.put("pathValues", pathValues);
        RequestParams params = CommonUtils.getSignRequest(map);
        String url = NetConstant.QUERY_CASCADE_ATTR;
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // A network failure shows a toast and the no-data view and leaves the rows as they
                // are.
                CommonUtils.showToast(activity, checkNetword);
                ndv.showNoData();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    ResponseList<Feature> data = ResponseList.fromJson(arg0.result, Feature.class);
                    String code = data.getRespCode();
                    if ("1".equals(code)) {
                       List<Feature> categoryFeatures = data.getDataResult();
                       for (int i = 0; i < categoryFeatures.size(); i++) {
						   Feature fea = categoryFeatures.get(i);
						   Property p = new Property();
						   p.setName(fea.getName());
						   p.setAttrID(fea.getFid());
						   // Only "N" makes a row optional; any other value, including none, makes
						   // it required.
						   if ("N".equals(fea.getIsNeeded())) {
							   p.setRequired(false);
						   } else {
							   p.setRequired(true);
						   }
						   List<FeaIdValue> featureIdValues = fea.getFeatureIdValues();
						   ArrayList<AttrValues> attrValues = new ArrayList<AttrValues>();
						   for (int j = 0; j < featureIdValues.size(); j++) {
							   FeaIdValue fv = featureIdValues.get(j);
							   // Values stop at the first one with ID "-1", so that value and
							   // every value after it are left out.
							   if ("-1".equals(fv.getVid())) {
								   break;
							   }
							   AttrValues av = new AttrValues(fv.getVid(), fv.getValue());

							   attrValues.add(av);
						   }
						   p.setAttrValues(attrValues);
						   // The key records the path this row was cascaded from; later picks
						   // match on it to remove the row.
						   p.setKey(pathValues);
						   // Rows already present per Property.equals are skipped. Each new row
						   // goes to index + 1, so several new rows end up reversed: features A
						   // then B give the order picked row, B, A.
						   if (!list.contains(p)) {
							   // 插入到当前属性之后
							   list.add(index + 1, p);
						   }

					   }

                        adapter.notifyDataSetChanged();
                        
                    } else if ("-1".equals(code)) {
                        // Code "-1" logs in again and repeats the request with the same path once
                        // login reports success.
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String loginStatus) {
                                if ("success".equals(loginStatus)){
                                    getAttr(pathValues);
                                }
                            }
                        });
                    } else if("-4".equals(code)) {
                        // Code "-4" logs the user out.
                        CommonUtils.logout(activity);
                    } else {
                        CommonUtils.showMyToast(activity, data.getRespMsg());
                        ndv.showNoData();
                    }
                } catch (Exception e) {
                    ndv.showNoData();
                }
            }
        });
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The row position comes from the view tag, which must be an Integer.
			index = (Integer) v.getTag();
			// 跳到详情界面
			Intent intent = new Intent(activity, PropertyDetailActivity.class);
			// The picker gets this row's choices and answers under request code 5, which
			// onActivityResult handles.
			intent.putParcelableArrayListExtra("", list.get(index).getAttrValues());
			startActivityForResult(intent, 5);

		}
	};

	@OnClick({ R.id.back, R.id.btn_save })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		// 保存
		case R.id.btn_save:
			// 必填属性未选择时提示
			for (int i = 0; i < list.size(); i++) {
				Property item = list.get(i);
				AttrValues checkAv = item.getCheckAttrValues();
				if (item.isRequired()&&checkAv==null) {
					CommonUtils.showMyToast(activity, "请输入" + item.getName());
					return;
				}
				if (item.isRequired()&&checkAv!=null&&TextUtils.isEmpty(checkAv.getName())) {
					CommonUtils.showMyToast(activity, "请输入" + item.getName());
					return;
				}
			}

			// 未赋值的属性默认值为“”
			ArrayList<AttrValues> valuelist = new ArrayList<AttrValues>();
			// Each row yields one value, in list order. A picked value object is stamped in place
			// with the row's attribute ID and name, and an unpicked row gets a new value with an
			// empty name.
			for (int i = 0; i < list.size(); i++) {
				Property item = list.get(i);
				
				AttrValues check = item.getCheckAttrValues();
				if (check != null) {
					check.setAttributeID(item.getAttrID());
					check.setAttributeName(item.getName());
					valuelist.add(check);
				} else {
					check = new AttrValues();
					check.setName("");
					
					check.setAttributeID(item.getAttrID());
					check.setAttributeName(item.getName());
					valuelist.add(check);
					

				}

			}
			Intent intent = new Intent();
			intent.putExtra("attr", valuelist);
			// Result code 1 carries the values under "attr".
			this.setResult(1, intent);
			finish();
			break;
		default:
			break;
		}

	}

	// 请求接口数据
	private void getData() {
		// Loads the category's attributes, merges them into the rows, and sorts required rows
		// first.
		Map<String, String> map = new HashMap<>();
        map.put("version", "1");
        map.put("categoryID", categoryId);
        RequestParams params = CommonUtils.getSignRequest(map);
        String url = NetConstant.QUERY_ATTR_DETAIL;
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                CommonUtils.showToast(activity, checkNetword);
                ndv.showNoData();
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    ResponseData<PropertyBig> data = ResponseData.fromJson(arg0.result, PropertyBig.class);
                    String code = data.getRespCode();
                    if ("1".equals(code)) {
                        // Kept for onActivityResult, which reads its level relations.
                        big = data.getDataResult();
                        List<Property> show = big.getShow();
                        // An empty shown list shows the no-data view and skips the merge, leaving
                        // only the passed-in rows.
                        if (show.size() != 0) {
                            ndv.hide();
                            for (int i = 0; i < show.size(); i++) {
                                Property p = show.get(i);
                                // Rows with a matching attribute ID take the server's required
                                // flag and choices. The server row is then appended unless the
                                // list already holds an equal one.
                                for (int j = 0; j < list.size(); j++) {
                                    Property pro = list.get(j);
                                    if (p.getAttrID().equals(pro.getAttrID())) {
                                        pro.setRequired(p.isRequired());
                                        // 显示列表
                                        pro.setAttrValues(p.getAttrValues());
                                    }

                                }
                                if (!list.contains(p)) {
                                    list.add(p);
                                }

                            }
                            List<Property> hide = big.getHide();
                            // Hidden attributes only update rows already present and are never
                            // added.
                            for (int i = 0; i < hide.size(); i++) {
                                Property p = hide.get(i);
                                for (int j = 0; j < list.size(); j++) {
                                    Property pro = list.get(j);
                                    if (p.getAttrID().equals(pro.getAttrID())) {
                                        pro.setRequired(p.isRequired());
                                        // 显示列表
                                        pro.setAttrValues(p.getAttrValues());
                                    }

                                }
                            }
                            // Required rows go before optional ones. Collections.sort is stable,
                            // so each group keeps its order: required A, optional B, required C
                            // become A, C, B.
                            Collections.sort(list, new Comparator<Property>() {
                                @Override
                                public int compare(Property property, Property t1) {
                                    if (property.isRequired() != t1.isRequired()) {
                                        if (property.isRequired() == false && t1.isRequired() == true) {
                                            //非必填项排在必填项之后
                                            return 1;
                                        }
                                        if (property.isRequired() == true && t1.isRequired() == false) {
                                            return -1;
                                        }

                                    }

                                    return 0;
                                }
                            });
                            adapter.notifyDataSetChanged();
                        } else {
                            ndv.showNoData();
                        }
                    } else if ("-1".equals(code)) {
                        // Code "-1" logs in again and reloads the attributes once login reports
                        // success.
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String loginStatus) {
                                if ("success".equals(loginStatus)){
                                    getData();
                                }
                            }
                        });
                    } else if("-4".equals(code)) {
                        CommonUtils.logout(activity);
                    } else {
                        CommonUtils.showMyToast(activity, data.getRespMsg());
                        ndv.showNoData();
                    }
                } catch (Exception e) {
                    ndv.showNoData();
                }
            }

        });
	}

}
