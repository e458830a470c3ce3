/*
 * Loads one existing product by the ID passed in the launching intent, shows it in an edit form,
 * and posts the edited product back to the server. getData fetches the detail, and setData copies
 * it into the fields and lists behind the form: SKU rows, price ranges, spec values, attributes,
 * shipping and images. Each edit button opens a child screen, and onActivityResult writes that
 * screen's result back into the same state. Saving first uploads any local image files, sending
 * each request without waiting for the others; modifyGoods then validates the form, builds one
 * JSON document and submits it. Images are shared through Bimp's static drr list, which both the
 * picture grid and the save step read. In all three requests a -1 reply triggers secretLogin and a
 * retry, and a -4 reply logs out.
 */
package com.draretia.huiyanshihuo.home.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.base.BaseActivity;
import com.draretia.huiyanshihuo.base.CommonAdapter;
import com.draretia.huiyanshihuo.base.ResponseData;
import com.draretia.huiyanshihuo.base.ViewHolder;
import com.draretia.huiyanshihuo.home.adapter.EditCountAdapter;
import com.draretia.huiyanshihuo.home.adapter.EditStockAdapter;
import com.draretia.huiyanshihuo.home.adapter.GridPicAdapter;
import com.draretia.huiyanshihuo.home.model.AttrValues;
import com.draretia.huiyanshihuo.home.model.AutoGe;
import com.draretia.huiyanshihuo.home.model.CreateEntity;
import com.draretia.huiyanshihuo.home.model.NumStr;
import com.draretia.huiyanshihuo.home.model.PriceRanges;
import com.draretia.huiyanshihuo.home.model.ProductDetail;
import com.draretia.huiyanshihuo.home.model.ShiTuImgBig;
import com.draretia.huiyanshihuo.home.model.ShippingInfo;
import com.draretia.huiyanshihuo.home.model.ShituAttr;
import com.draretia.huiyanshihuo.home.model.ShituSkuInfo;
import com.draretia.huiyanshihuo.home.model.StockCountEntity;
import com.draretia.huiyanshihuo.network.NetConstant;
import com.draretia.huiyanshihuo.network.XutilsHttpClient;
import com.draretia.huiyanshihuo.push.KeyConstant;
import com.draretia.huiyanshihuo.util.CameraUtils;
import com.draretia.huiyanshihuo.util.CommonUtils;
import com.draretia.huiyanshihuo.util.DownloadUtils;
import com.draretia.huiyanshihuo.widget.photoview.Bimp;
import com.draretia.huiyanshihuo.widget.photoview.GoodsListView;
import com.draretia.huiyanshihuo.widget.photoview.richeditor.RukuRichEditorActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the whole edit session in fields. The server copy (createEntity) is read once in setData,
 * while the editable values live in separate fields and lists that modifyGoods reads at save time.
 * Changes made in child screens therefore only reach the server through those fields.
 */
public class SaleDetailActivity extends BaseActivity {

	@ViewInject(R.id.dealMsg)
	private TextView dealMsg;
	@ViewInject(R.id.btn_save)
	private TextView btn_save;
	@ViewInject(R.id.et_goodName)
	private EditText et_goodName;
	@ViewInject(R.id.tv_count)
	private TextView tv_count;
	@ViewInject(R.id.t1)
	private TextView t1;
	@ViewInject(R.id.attachGv)
	private GridView gridview;
	@ViewInject(R.id.tv_oriStockCount)
	private TextView tv_oriStockCount;
	@ViewInject(R.id.tuwenText)
	private TextView tuwenText;
	@ViewInject(R.id.productText)
	private TextView productText;
	@ViewInject(R.id.text1)
	private TextView text1;
	@ViewInject(R.id.tv_getStandard)
	private TextView tv_getStandard;
	@ViewInject(R.id.tv_wuliuYunfei)
	private TextView tv_wuliuYunfei;
	@ViewInject(R.id.categoryText)
	private TextView categoryText;
	@ViewInject(R.id.tv_category)
	private TextView tv_category;

	@ViewInject(R.id.colorText1)
	private TextView tv_text1;
	@ViewInject(R.id.sizeText)
	private TextView tv_text2;

	@ViewInject(R.id.gv_color)
	private GridView specGv;
	@ViewInject(R.id.gv_size)
	private GridView specGv2;

	@ViewInject(R.id.stockCountlv1)
	private GoodsListView stockCountlv;// 库存明细（固定一口价）
	@ViewInject(R.id.proCountlv1)
	private ListView proCountlv;// 区间价（批发价）
	@ViewInject(R.id.colorlayout)
	private RelativeLayout colorlayout;
	@ViewInject(R.id.sizelayout)
	private RelativeLayout sizelayout;

	private CommonAdapter<AttrValues> specAdapter;// 规格的adapter
	private CommonAdapter<AttrValues> specAdapter2;// 规格的adapter

	private GridPicAdapter attachAdapter;

	/**
	 * Distinct values of the first SKU attribute, shown in specGv. Filled by setData and replaced
	 * by the spec editor result.
	 */
	private ArrayList<AttrValues> speclist;
	/**
	 * Distinct values of the second SKU attribute, shown in specGv2; empty when SKUs have a single
	 * attribute.
	 */
	private ArrayList<AttrValues> speclist2;

	private EditStockAdapter editAdapter;// 库存明细的adapter
	private EditCountAdapter editAdapter2;// 区间价的adapter
	/**
	 * Price range rows (start quantity and price) used when quotation is 2; editAdapter2 shows
	 * them in proCountlv.
	 */
	private ArrayList<AutoGe> editlist1;

	/**
	 * "1" sends supportOnlineTrade as true and "2" as false. Any other value leaves that key out,
	 * and an empty value blocks saving.
	 */
	private String support = "1";// 拿货方式
	/**
	 * Only 1 is sent as a true priceAuth flag; any other value, including the default 0, is sent
	 * as false.
	 */
	private int priceAuth;// 调价权限

	private String productId;// 产品ID

	/**
	 * Minimum order quantity. It is read from the server in setData, passed to and updated from
	 * the stock editor, and sent as minOrderQuantity.
	 */
	private int miniCount;

	private String unit;// 计量单位

	private String freightTemplateId;
	private String freightTemplateName;
	private String sendGoodsAddressId;// 发货地址ID
	private String sendGoodsAddressName;// 发货地址名称
	private String unitWeight;// 单位重量

	/**
	 * Server copy of the product, null until getData succeeds, which is why the SKU and attribute
	 * buttons check it. modifyGoods reads category, quality level and some sale fields straight
	 * from it.
	 */
	private CreateEntity createEntity;
	private int quotation = 1;// 报价方式 1：单一报价 2：区间批发报价
	private String aliProductId;// 查询详情用的产品ID

	private List<NumStr> numlist = new ArrayList<NumStr>();// 按序号对上传后返回的图片地址排序

	private String description;// 图文详情

	/**
	 * Product attributes sent as the attributes array. Seeded from the server and replaced
	 * wholesale by the property screen result.
	 */
	private ArrayList<AttrValues> attrlist;
	private ArrayList<AttrValues> deletelist;

	/**
	 * Image references for the save in progress: remote paths kept as they are, followed by the
	 * URLs of freshly uploaded files in file order. Rebuilt on every save click.
	 */
	private List<String> imagePaths;// 提交的图片路径

	/**
	 * SKU rows, one per spec value or value pair, each with a count, a price and its attribute
	 * values. modifyGoods sends one skuInfos entry per row.
	 */
	private ArrayList<StockCountEntity> naturelist;

	/**
	 * Request codes for the camera and the picture chooser; onActivityResult tells the two results
	 * apart by them.
	 */
	private final int HEAD1_RESULT_FOR_CAMERA = 22;
	private final int HEAD1_RESULT_FOR_GALLERY = 2;

	private int pictureAuth;
	/**
	 * Built once from the current time when the activity is constructed, so every camera shot in
	 * this instance writes to the same file; tempPictureFile points at it.
	 */
	private final String filePath = Environment.getExternalStorageDirectory() + "/" + String.valueOf(System.currentTimeMillis()) + "cirlce.jpg";
	private File tempPictureFile = new File(filePath);
	/**
	 * Thumbnail copy of the latest camera shot; its path is what goes into Bimp.drr.
	 */
	private File uploadPictureFile;
	/**
	 * Created on each save click and shared by the upload and edit callbacks. Each error path that
	 * ends the save dismisses it.
	 */
	private ProgressDialog pdDialog;

	private int editSart;
	private int editEnd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sale_detail);
		ViewUtils.inject(this);

		aliProductId = getIntent().getStringExtra("aliProductId");
		initView();
		getData(aliProductId);
	}

	/**
	 * Creates the adapters over empty lists. setData and onActivityResult later fill those lists
	 * in place and then notify the adapters.
	 */
	private void initView() {
		// Caps the picture grid at five images; the click handler below compares against this
		// value.
		Bimp.maxSize = 5;

		attachAdapter = new GridPicAdapter(this);
		gridview.setAdapter(attachAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The cell one past the last image is the add cell, for example position 3 when
				// three images are shown. Taps on the images themselves do nothing here.
				if (arg2 == Bimp.drr.size()) {
					if (Bimp.drr.size() == Bimp.maxSize) {
						CommonUtils.showToast(activity, "最多只能选择" + Bimp.maxSize + "张");
					} else {
						getPictureDialog();
					}
				}
			}
		});
		attachAdapter.setEdit(true);

		speclist = new ArrayList<AttrValues>();
		specAdapter = new CommonAdapter<AttrValues>(this, speclist, R.layout.item_guige_xuxian) {

			@Override
			public void convert(ViewHolder helper, AttrValues item) {
				helper.setText(R.id.tv, item.getName());
			}
		};
		specGv.setAdapter(specAdapter);

		speclist2 = new ArrayList<AttrValues>();
		specAdapter2 = new CommonAdapter<AttrValues>(this, speclist2, R.layout.item_guige_xuxian) {
			@Override
			public void convert(ViewHolder helper, AttrValues item) {
				helper.setText(R.id.tv, item.getName());
			}
		};
		specGv2.setAdapter(specAdapter2);

		// Each end index equals the label's length without the trailing asterisk: 2 for the
		// three-character category label, 6 for the seven-character stock label. So the range
		// passed with the grey colour stops just before the asterisk.
		categoryText.setText(CommonUtils.change("类目*", 0, 2, "#5E5E5E"));
		text1.setText(CommonUtils.change("名称*", 0, 2, "#5E5E5E"));
		t1.setText(CommonUtils.change("规格*", 0, 2, "#5E5E5E"));
		tv_oriStockCount.setText(CommonUtils.change("初始库存数量*", 0, 6, "#5E5E5E"));
		tuwenText.setText(CommonUtils.change("图文详情*", 0, 4, "#5E5E5E"));
		productText.setText(CommonUtils.change("产品属性*", 0, 4, "#5E5E5E"));
		dealMsg.setText(CommonUtils.change("现货交易信息*", 0, 6, "#5E5E5E"));
		tv_wuliuYunfei.setText(CommonUtils.change("物流运费*", 0, 4, "#5E5E5E"));

		editlist1 = new ArrayList<AutoGe>();
		editAdapter2 = new EditCountAdapter(editlist1, this);
		proCountlv.setAdapter(editAdapter2);

		naturelist = new ArrayList<StockCountEntity>();
		editAdapter = new EditStockAdapter(this, naturelist);
		stockCountlv.setAdapter(editAdapter);

		attrlist = new ArrayList<AttrValues>();
		deletelist = new ArrayList<AttrValues>();

	}

	/**
	 * Posts a signed request for one product's detail. Code 1 stores the product and fills the
	 * form; -1 calls secretLogin and repeats this same request if it reports success; -4 logs out.
	 * Any other code is ignored without a message, and a parse error shows the network toast.
	 */
	private void getData(String id) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		map.put("productID", id);
		RequestParams params = CommonUtils.getSignRequest(map);
		String url = NetConstant.PRODUCT_DETAIL;
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				CommonUtils.showToast(activity, checkNetword);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					ResponseData<ProductDetail> result = ResponseData.fromJson(arg0.result, ProductDetail.class);
					String respCode = result.getRespCode();
					if ("1".equals(respCode)) {
						createEntity = result.getDataResult().getProductInfo();
						setData();
					} else if ("-1".equals(respCode)) {
						DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {

							@Override
							public void secretSuccess(String loginStatus) {
								if ("success".equals(loginStatus)) {
									getData(aliProductId);
								}
							}
						});

					} else if ("-4".equals(respCode)) {
						CommonUtils.logout(activity);
					}
				} catch (Exception e) {
					e.printStackTrace();
					CommonUtils.showToast(activity, checkNetword);
				}
			}
		});
	}

	/**
	 * Single handler for the injected click IDs. Most buttons open a child screen with the current
	 * values and a request code, which onActivityResult matches to write the returned values back.
	 */
	@OnClick({ R.id.back, R.id.btn_save, R.id.btn_more, R.id.btn_addStockCount, R.id.tv_picText, R.id.btn_productMore, R.id.btn_dealMsgEdt, R.id.btn_wuliuFeeEdt,
			R.id.btn_specServiceEdt, R.id.btn_dealMsgEdt })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_save:// 保存
			// The non-cancelable progress dialog stays up until a failure path or the final edit
			// request ends; every validation failure dismisses it before returning.
			pdDialog = ProgressDialog.show(this, "", "正在上传附件，请稍后……", true, false);
			List<File> filelist = new ArrayList<File>();
			imagePaths = new ArrayList<String>();
			// Splits Bimp.drr by whether each entry names an existing local file. Local files go
			// to upload; anything else, such as the host-prefixed paths setData loaded, is kept as
			// is. For example, [remote A, local x, remote B] gives imagePaths [A, B] and uploads
			// only x, whose URL is appended after them.
			if (Bimp.drr.size() > 0) {
				for (int i = 0; i < Bimp.drr.size(); i++) {
					String path = Bimp.drr.get(i);
					File file = new File(path);
					if (file.exists()) {
						filelist.add(file);
					} else {
						imagePaths.add(path);
					}
				}
			}
			// With nothing to upload, the edit is sent straight away; otherwise modifyGoods runs
			// from the last upload callback.
			if (filelist.size() > 0) {
				uploadPics(filelist);
			} else {
				modifyGoods();
			}
			break;
		case R.id.btn_more:// 产品SKU
			// Needs the loaded product for its category ID, so the tap does nothing before getData
			// succeeds.
			if (createEntity != null) {
				Intent intent = new Intent(this, GoodsDetailEditSetStandradActivity.class);
				intent.putExtra("categoryId", createEntity.getCategoryID());
				intent.putParcelableArrayListExtra("speclist", speclist);
				intent.putParcelableArrayListExtra("speclist2", speclist2);
				startActivityForResult(intent, 1000);
			}
			break;
		case R.id.btn_addStockCount:// 库存明细和区间批发价
			// The stock editor gets the price ranges, the SKU rows and the minimum order quantity.
			// Its result code tells which pricing mode was chosen there and which lists come back.
			Intent edit1 = new Intent(this, EditStockCountActivity.class);
			edit1.putParcelableArrayListExtra("priceQujian", editlist1);
			edit1.putExtra("standard", naturelist);
			edit1.putExtra("minCount", miniCount);
			startActivityForResult(edit1, KeyConstant.EDIT_STOCK_COUNT_REQUEST_CODE);
			break;
		case R.id.tv_picText:
			Intent picIntent = new Intent(activity, RukuRichEditorActivity.class);
			picIntent.putExtra("description", description);
			startActivityForResult(picIntent, 1004);
			break;
		case R.id.btn_productMore:
			// Opens the property screen only when a category ID is known.
			if (createEntity != null && !TextUtils.isEmpty(createEntity.getCategoryID())) {
				Intent properIntent = new Intent(activity, GoodsPropertyActivity.class);
				properIntent.putExtra("isEdit", false);
				properIntent.putExtra("categoryId", createEntity.getCategoryID());
				properIntent.putParcelableArrayListExtra("", attrlist);
				startActivityForResult(properIntent, 20);
			}
			break;
		case R.id.btn_dealMsgEdt:
			Intent dealIntent = new Intent(activity, DealMsgActivity.class);
			dealIntent.putExtra("unit", unit);
			dealIntent.putExtra("support", support);
			startActivityForResult(dealIntent, KeyConstant.DEAL_SERVICE_REQUEST_CODE);
			break;
		case R.id.btn_wuliuFeeEdt:
			Intent wuliu = new Intent(this, WuliuYunfeiActivity.class);
			wuliu.putExtra("sendGoodsAddressId", sendGoodsAddressId);
			wuliu.putExtra("freightTemplateId", freightTemplateId);
			wuliu.putExtra("sendGoodsAddressName", sendGoodsAddressName);
			wuliu.putExtra("unitWeight", unitWeight);
			startActivityForResult(wuliu, 1100);
			break;
		case R.id.btn_specServiceEdt:
			Intent special = new Intent(this, SpecialServiceActivity.class);
			special.putExtra("pictureAuth", pictureAuth);
			special.putExtra("priceAuth", priceAuth);
			startActivityForResult(special, KeyConstant.SPECIAL_SERVICE_REQUEST_CODE);
			break;
		}

	}

	/**
	 * Clears the ordering buffer, then sends one upload per file without waiting. The index passed
	 * with each file is what restores their order later.
	 */
	private void uploadPics(List<File> list) {
		numlist.clear();
		for (int i = 0; i < list.size(); i++) {
			uploadPics(list.get(i), i, list.size());
		}
	}

	/**
	 * Uploads one image file and records its returned URL under index i. When the number of
	 * recorded URLs reaches size, it appends them to imagePaths and calls modifyGoods, so the edit
	 * request is sent once per batch. A -1 reply retries only this file after re-login; -4, other
	 * codes and parse errors end the save.
	 */
	private void uploadPics(final File file, final int i, final int size) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		RequestParams params = CommonUtils.getSignRequest(map);
		params.addBodyParameter("image", file);
		String url = NetConstant.UPLOAD_GOODS_IMAGE;
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				CommonUtils.showToast(activity, checkNetword);
				pdDialog.dismiss();
				btn_save.setEnabled(true);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					ResponseData<ShiTuImgBig> data = ResponseData.fromJson(arg0.result, ShiTuImgBig.class);
					String respCode = data.getRespCode();
					if ("1".equals(respCode)) {
						numlist.add(new NumStr(i, data.getDataResult().getImage().getUrl()));
						// Uploads finish in any order, so each URL is tagged with its file index
						// and the list is sorted once every result is in. For example, with 3
						// files, replies may arrive for indexes 2, 0, 1; only after the third
						// reply are they sorted to 0, 1, 2 and appended. numlist is cleared where
						// each batch starts, so this count check starts from empty.
						if (numlist.size() == size) {
							Collections.sort(numlist);
							for (int j = 0; j < numlist.size(); j++) {
								imagePaths.add(numlist.get(j).getUrl());
							}
							modifyGoods();
						}
					} else if ("-1".equals(respCode)) {
						DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {

							@Override
							public void secretSuccess(String loginStatus) {
								if ("success".equals(loginStatus)) {
									uploadPics(file, i, size);
								}
							}
						});
					} else if ("-4".equals(respCode)) {
						pdDialog.dismiss();
						btn_save.setEnabled(true);
						CommonUtils.logout(activity);
					} else {
						pdDialog.dismiss();
						btn_save.setEnabled(true);
						CommonUtils.showToast(activity, data.getRespMsg());
					}
				} catch (Exception e) {
					pdDialog.dismiss();
					btn_save.setEnabled(true);
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Validates the form, builds the full product JSON from the fields, and posts it with the
	 * product ID. Each failed check dismisses the progress dialog, re-enables the save button and
	 * shows a message before returning, so no request is sent. Checks run in this order: name,
	 * images, description, trade type, then the rows for the current pricing mode.
	 */
	private void modifyGoods() {
		JSONObject jsonStr = new JSONObject();
		Map<String, String> map = new HashMap<String, String>();
		map.put("version", "1");
		String goodName = et_goodName.getText().toString();

		if (TextUtils.isEmpty(goodName)) {
			pdDialog.dismiss();
			btn_save.setEnabled(true);
			CommonUtils.showToast(this, "请输入商品名称");
			return;
		} else {
			int length = 0;
			try {
				// Length is measured in GBK bytes, where a Chinese character counts 2 and an ASCII
				// character 1. So 30 Chinese characters (60 bytes) pass and 31 (62 bytes) fail. If
				// GBK were unsupported, the length would stay 0 and pass.
				length = goodName.getBytes("GBK").length;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (length > 60) {
				pdDialog.dismiss();
				btn_save.setEnabled(true);
				CommonUtils.showToast(this, "商品名称超过限制");
				return;
			}
		}

		// imagePaths is filled by the save click and the upload callbacks, so an empty list means
		// no image was kept or uploaded.
		if (imagePaths.size() == 0) {
			pdDialog.dismiss();
			btn_save.setEnabled(true);
			CommonUtils.showMyToast(activity, "请添加图片附件");
			return;
		}

		if (TextUtils.isEmpty(description)) {
			pdDialog.dismiss();
			btn_save.setEnabled(true);
			CommonUtils.showMyToast(activity, "请添加图文详情");
			return;
		}
		if (TextUtils.isEmpty(support)) {
			pdDialog.dismiss();
			btn_save.setEnabled(true);
			CommonUtils.showMyToast(activity, "请选择网上订购类型");
			return;
		}

		List<String> uploadImgPaths = new ArrayList<String>();
		for (int i = 0; i < imagePaths.size(); i++) {
			String text = imagePaths.get(i);
			// Strips the host that setData prefixed to server paths, giving back their relative
			// form; entries without that host go through unchanged.
			if (text.contains(NetConstant.ALI_PICTURE_HOST)) {
				uploadImgPaths.add(text.replaceAll(NetConstant.ALI_PICTURE_HOST, ""));
			} else {
				uploadImgPaths.add(text);
			}

		}

		JSONObject imagejson = new JSONObject();
		try {
			imagejson.put("images", new JSONArray(uploadImgPaths));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Quotation 1 needs every SKU row to have a nonzero count and price. Quotation 2 needs
		// every price range to have a nonzero start quantity and price, and then checks only the
		// counts of the SKU rows. Any other quotation value skips these checks.
		if (quotation == 1) {
			if (naturelist.size() == 0) {
				pdDialog.dismiss();
				btn_save.setEnabled(true);
				CommonUtils.showToast(this, "请选择规格和数量");
				return;
			} else {
				for (int i = 0; i < naturelist.size(); i++) {
					StockCountEntity sku = naturelist.get(i);
					if (sku.getCount() == 0 || sku.getPifaPrice() == 0) {
						pdDialog.dismiss();
						btn_save.setEnabled(true);
						CommonUtils.showToast(activity, "请完善初始库存数量");
						return;
					}
				}
			}

		} else if (quotation == 2) {
			if (editlist1.size() == 0) {
				pdDialog.dismiss();
				btn_save.setEnabled(true);
				CommonUtils.showToast(this, "请完善初始库存数量");
				return;
			} else {
				for (int j = 0; j < editlist1.size(); j++) {
					AutoGe auto = editlist1.get(j);
					if (auto.getStartQuantity() == 0 || auto.getPrice() == 0) {
						pdDialog.dismiss();
						btn_save.setEnabled(true);
						CommonUtils.showMyToast(this, "价格区间第" + (j + 1) + "行数量或价格未完整");
						return;
					}

				}

				for (int j = 0; j < naturelist.size(); j++) {
					StockCountEntity node = naturelist.get(j);
					if (node.getCount() == 0) {
						pdDialog.dismiss();
						btn_save.setEnabled(true);
						CommonUtils.showMyToast(this, "库存明细第" + (j + 1) + "数据未完整");
						return;
					}
				}
			}
		}

		// Sale fields that this screen does not edit, such as amount on sale, mixed wholesale and
		// sale type, are copied from the server copy.
		JSONObject jsonSaleInfo = new JSONObject();
		try {
			jsonSaleInfo.put("amountOnSale", createEntity.getSaleInfo().getAmountOnSale());
			jsonSaleInfo.put("minOrderQuantity", miniCount);
			jsonSaleInfo.put("mixWholeSale", createEntity.getSaleInfo().isMixWholeSale());
			if (priceAuth == 1) {
				jsonSaleInfo.put("priceAuth", true);
			} else {
				jsonSaleInfo.put("priceAuth", false);
			}
			jsonSaleInfo.put("quoteType", quotation);
			jsonSaleInfo.put("saleType", createEntity.getSaleInfo().getSaleType());
			if ("1".equals(support)) {
				jsonSaleInfo.put("supportOnlineTrade", true);
			} else if ("2".equals(support)) {
				jsonSaleInfo.put("supportOnlineTrade", false);
			}
			jsonSaleInfo.put("unit", unit);
			// Price ranges are sent only in range-pricing mode; in single-price mode the per-SKU
			// prices below carry the price.
			if (quotation == 2) {// 区间批发价
				JSONArray firstArr = new JSONArray();
				for (int j = 0; j < editlist1.size(); j++) {
					AutoGe item = editlist1.get(j);
					try {
						JSONObject obj = new JSONObject();
						obj.put("price", item.getPrice());
						obj.put("startQuantity", item.getStartQuantity());
						firstArr.put(obj);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				jsonSaleInfo.put("priceRanges", firstArr);
			}

		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// Each attribute becomes one object with its ID, name, custom flag, value and the two
		// check flags. A row whose put fails is logged and left out.
		JSONArray attrArr = new JSONArray();

		for (int j = 0; j < attrlist.size(); j++) {
			AttrValues item = attrlist.get(j);
			try {
				JSONObject jb = new JSONObject();
				jb.put("attributeID", item.getAttributeID());
				jb.put("attributeName", item.getAttributeName());
				jb.put("isCustom", item.isCustom());
				jb.put("value", item.getValue());
				jb.put("canCancel", item.getCanCancel());
				jb.put("isCheck", item.getIsCheck());
				attrArr.put(jb);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Shipping values come from setData or from the freight screen result.
		JSONObject shippingInfo = new JSONObject();
		try {
			shippingInfo.put("freightTemplateID", freightTemplateId);
			shippingInfo.put("sendGoodsAddressId", sendGoodsAddressId);
			shippingInfo.put("sendGoodsAddressText", sendGoodsAddressName);
			shippingInfo.put("unitWeight", unitWeight);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// One skuInfos entry per SKU row: the count goes out as amountOnSale, the stored wholesale
		// price as price, and the row's attribute values go through addToJson.
		try {
			JSONArray bigAttr = new JSONArray();
			for (int j = 0; j < naturelist.size(); j++) {
				StockCountEntity sku = naturelist.get(j);
				try {
					JSONObject obj = new JSONObject();
					obj.put("cargoNumber", sku.getCargoNumber());
					obj.put("retailPrice", sku.getRetailPrice());
					obj.put("amountOnSale", sku.getCount());
					obj.put("attributes", addToJson(sku));
					obj.put("price", sku.getPifaPrice());
					bigAttr.put(obj);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// The subject comes from the name field; category and quality level come from the
			// server copy.
			jsonStr.put("image", imagejson);
			jsonStr.put("description", description);
			jsonStr.put("attributes", attrArr);
			jsonStr.put("skuInfos", bigAttr);
			jsonStr.put("categoryID", createEntity.getCategoryID());
			jsonStr.put("subject", goodName);
			jsonStr.put("categoryName", createEntity.getCategoryName());
			jsonStr.put("qualityLevel", createEntity.getQualityLevel());
			jsonStr.put("shippingInfo", shippingInfo);
			jsonStr.put("saleInfo", jsonSaleInfo);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// productId is the ID read back from the loaded product, not the one from the intent. The
		// JSON goes in the body as one string field.
		map.put("productID", productId);
		RequestParams params = CommonUtils.getSignRequest(map);
		params.addBodyParameter("jsonStr", jsonStr.toString());
		String url = NetConstant.EDIT_DETAIL;
		HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				CommonUtils.showToast(activity, checkNetword);
				pdDialog.dismiss();
				btn_save.setEnabled(true);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					ResponseData<String> data = ResponseData.fromJson(arg0.result, String.class);
					String respCode = data.getRespCode();
					// On success, the returned ID builds a product page URL, which is opened with
					// ACTION_VIEW through the link NetConstant builds. If starting that activity
					// throws, the same URL opens in AuthEstoreActivity instead.
					if ("1".equals(respCode)) {
						CommonUtils.showMyToast(activity, "编辑商品成功");
						finish();
						String id = data.getDataResult();
						String url = "https://m.1688.com/offer/" + id + ".html";
						if (!TextUtils.isEmpty(url)) {
							try {
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(NetConstant.getJump1688Link(url)));
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							} catch (Exception e) {
								Intent intent = new Intent(activity, AuthEstoreActivity.class);
								intent.putExtra("isGoodsDetail", true);
								intent.putExtra("url", url);
								startActivity(intent);
							}
						}
					} else if ("-1".equals(respCode)) {
						// -1 repeats the whole of modifyGoods, validation included, once
						// secretLogin reports success.
						DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {

							@Override
							public void secretSuccess(String loginStatus) {
								if ("success".equals(loginStatus)) {
									modifyGoods();
								}
							}
						});
					} else if ("-4".equals(respCode)) {
						pdDialog.dismiss();
						btn_save.setEnabled(true);
						CommonUtils.logout(activity);
					} else {
						pdDialog.dismiss();
						btn_save.setEnabled(true);
						CommonUtils.showMyToast(activity, data.getRespMsg());
					}
				} catch (Exception e) {
					pdDialog.dismiss();
					btn_save.setEnabled(true);
				}

			}
		});
	}

	/**
	 * Turns one SKU row's attribute values into the attributes array of its skuInfos entry. The
	 * fixed placeholder spec name is sent with an empty attribute ID and a fixed default value
	 * instead of its own; a null list gives an empty array.
	 */
	private JSONArray addToJson(StockCountEntity node) {
		JSONArray array = new JSONArray();
		List<AttrValues> list = node.getAttrValues();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				AttrValues item = list.get(i);
				try {
					JSONObject jb = new JSONObject();
					if ("常规规格".equals(item.getName())) {
						jb.put("attributeID", "");
						jb.put("attributeValue", "默认");
					} else {
						jb.put("attributeID", item.getAttributeID());
						jb.put("attributeValue", item.getName());
					}
					array.put(jb);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return array;
	}

	/**
	 * Copies the loaded product into the form state. For each SKU, the first attribute becomes
	 * type2, the second (if any) becomes type1, and the row type is second-first. For example,
	 * attributes [Red, M] give type "M-Red", type2 "Red", type1 "M" and attribute values [Red, M].
	 * It then builds the price range rows, the image list and the distinct spec values, and ends
	 * with setSku(false), which only refreshes the display.
	 */
	private void setData() {
		if (createEntity != null) {
			ShippingInfo shippingInfo = createEntity.getShippingInfo();
			// Unit weight keeps its earlier value when the server sends an empty one.
			sendGoodsAddressId = shippingInfo.getSendGoodsAddressId();
			freightTemplateId = shippingInfo.getFreightTemplateID();
			sendGoodsAddressName = shippingInfo.getSendGoodsAddressText();
			if (!TextUtils.isEmpty(shippingInfo.getUnitWeight())) {
				unitWeight = shippingInfo.getUnitWeight();
			}
			List<AttrValues> attrs = createEntity.getAttributes();
			attrlist.addAll(attrs);
			quotation = createEntity.getSaleInfo().getQuoteType();
			unit = createEntity.getSaleInfo().getUnit();
			productId = createEntity.getProductID();
			miniCount = createEntity.getSaleInfo().getMinOrderQuantity();
			List<ShituSkuInfo> shituSkuInfos = createEntity.getSkuInfos();
			String type2 = null;
			String type1 = null;
			for (int i = 0; i < shituSkuInfos.size(); i++) {
				ArrayList<AttrValues> attrValuesList = new ArrayList<AttrValues>();
				StockCountEntity stockCountEntity = new StockCountEntity();
				ShituSkuInfo shituSkuInfo = shituSkuInfos.get(i);
				List<ShituAttr> attrs2 = shituSkuInfo.getAttributes();
				ShituAttr firstAttr = attrs2.get(0);
				AttrValues attrValues = new AttrValues();
				attrValues.setAttributeID(firstAttr.getAttributeID());
				attrValues.setName(firstAttr.getAttributeValue());
				attrValuesList.add(attrValues);
				if (attrs2.size() > 1) {
					ShituAttr secondAttr = attrs2.get(1);
					stockCountEntity.setType(secondAttr.getAttributeValue() + "-" + firstAttr.getAttributeValue());
					stockCountEntity.setType1(secondAttr.getAttributeValue());
					stockCountEntity.setType1Id(secondAttr.getAttributeID());
					AttrValues attrValues2 = new AttrValues();
					attrValues2.setAttributeID(secondAttr.getAttributeID());
					attrValues2.setName(secondAttr.getAttributeValue());

					attrValuesList.add(attrValues2);
				}
				// The amount on sale is cast to int, dropping any fraction, and the consign price
				// becomes the row's wholesale price.
				stockCountEntity.setCount((int) shituSkuInfo.getAmountOnSale());
				stockCountEntity.setPifaPrice(shituSkuInfo.getConsignPrice());
				stockCountEntity.setType2(firstAttr.getAttributeValue());
				stockCountEntity.setType2Id(firstAttr.getAttributeID());
				stockCountEntity.setAttrValues(attrValuesList);
				naturelist.add(stockCountEntity);
			}

			List<PriceRanges> priceRangesList = createEntity.getSaleInfo().getPriceRanges();
			for (int i = 0; i < priceRangesList.size(); i++) {
				PriceRanges priceRanges = priceRangesList.get(i);
				AutoGe autoGe = new AutoGe();
				// Display text for one range: start quantity 10, unit u and price p give
				// "≥10u：p元/u".
				String autoText = "≥" + priceRanges.getStartQuantity() + unit + "：" + priceRanges.getPrice() + "元/" + unit;
				autoGe.setAutoText(autoText);
				autoGe.setPrice(priceRanges.getPrice());
				autoGe.setStartQuantity(priceRanges.getStartQuantity());
				editlist1.add(autoGe);
			}

			tv_category.setText(createEntity.getCategoryName());
			et_goodName.setText(createEntity.getSubject());
			description = createEntity.getDescription();

			List<String> images = createEntity.getImage().getImages();
			List<String> image = new ArrayList<String>();
			// The host is prefixed to each server path so the grid can load it, and modifyGoods
			// strips it again. The result replaces whatever Bimp.drr held, since that list is
			// static and shared.
			for (int i = 0; i < images.size(); i++) {
				image.add(NetConstant.ALI_PICTURE_HOST + images.get(i));
			}
			Bimp.drr.clear();
			Bimp.drr.addAll(image);
			attachAdapter.notifyDataSetChanged();

			Set<String> set = new HashSet<String>();
			Set<String> set2 = new HashSet<String>();
			// This block reads index 0 of the first SKU and index 1, when there is one, of every
			// SKU's attributes. It therefore assumes at least one SKU.
			List<ShituAttr> attrs1 = shituSkuInfos.get(0).getAttributes();
			type2 = attrs1.get(0).getAttributeName();
			if (attrs1.size() > 1)
				type1 = attrs1.get(1).getAttributeName();
			for (int i = 0; i < shituSkuInfos.size(); i++) {
				ShituSkuInfo shituSkuInfo = shituSkuInfos.get(i);
				ShituAttr shituattr = shituSkuInfo.getAttributes().get(0);
				set.add(shituattr.getAttributeValue());
				if (shituSkuInfo.getAttributes().size() > 1) {
					ShituAttr shituattrs = shituSkuInfo.getAttributes().get(1);
					set2.add(shituattrs.getAttributeValue());
				}
			}

			// The HashSet keeps one entry per value but no order, so spec values may appear in a
			// different order from the SKUs. Every entry takes the attribute ID of the first SKU's
			// first attribute.
			Iterator<String> iterator = set.iterator();
			while (iterator.hasNext()) {
				AttrValues attrValues = new AttrValues();
				String next = iterator.next();
				attrValues.setAttributeName(next);
				attrValues.setAttributeID(shituSkuInfos.get(0).getAttributes().get(0).getAttributeID());
				attrValues.setName(next);
				speclist.add(attrValues);
			}

			// As above, but for second-attribute values; every entry takes the attribute ID of the
			// first SKU's second attribute.
			Iterator<String> iterator2 = set2.iterator();
			while (iterator2.hasNext()) {
				AttrValues attrValues = new AttrValues();
				String next = iterator2.next();
				attrValues.setAttributeName(next);
				attrValues.setAttributeID(shituSkuInfos.get(0).getAttributes().get(1).getAttributeID());
				attrValues.setName(next);
				speclist2.add(attrValues);
			}

			setSku(false, type2, type1);
		}
	}

	/**
	 * With isrevise true, rebuilds the SKU rows from the spec lists: one row per value when only
	 * one list has entries, or one per pair when both do. For example, [Red, Blue] and [S, M] give
	 * Red-S, Red-M, Blue-S and Blue-M. Rows are newly built, so counts and prices entered earlier
	 * are dropped; with both lists empty, the rows stay as they are. In every case it then updates
	 * the labels, the spec sections and which price list is visible.
	 */
	private void setSku(boolean isrevise, String type2, String type1) {
		if (isrevise) {
			if (speclist.size() > 0 && speclist2.size() == 0) {

				naturelist.clear();
				for (int i = 0; i < speclist.size(); i++) {
					AttrValues attr = speclist.get(i);
					ArrayList<AttrValues> avlist = new ArrayList<AttrValues>();
					avlist.add(attr);
					StockCountEntity item = new StockCountEntity(attr.getName(), avlist);
					// contains uses StockCountEntity.equals, which decides whether duplicate spec
					// values collapse into one row.
					if (!naturelist.contains(item)) {
						naturelist.add(item);
					}
				}
			} else if (speclist.size() == 0 && speclist2.size() > 0) {
				naturelist.clear();
				for (int i = 0; i < speclist2.size(); i++) {
					AttrValues attr = speclist2.get(i);
					ArrayList<AttrValues> avlist = new ArrayList<AttrValues>();
					avlist.add(attr);
					StockCountEntity item = new StockCountEntity(attr.getName(), avlist);
					if (!naturelist.contains(item)) {
						naturelist.add(item);
					}
				}
			} else if (speclist.size() > 0 && speclist2.size() > 0) {
				naturelist.clear();
				for (int i = 0; i < speclist.size(); i++) {
					AttrValues big = speclist.get(i);
					for (int j = 0; j < speclist2.size(); j++) {
						AttrValues small = speclist2.get(j);
						String type = speclist.get(i).getName() + "-" + speclist2.get(j).getName();
						ArrayList<AttrValues> avlist = new ArrayList<AttrValues>();
						avlist.add(big);
						avlist.add(small);
						StockCountEntity item = new StockCountEntity(type, avlist);
						if (!naturelist.contains(item)) {
							naturelist.add(item);
						}
					}
				}
			}
		}

		// An empty label keeps the text already shown.
		if (!TextUtils.isEmpty(type2)) {
			tv_text1.setText(type2);
		}

		if (!TextUtils.isEmpty(type1)) {
			tv_text2.setText(type1);
		}

		// An empty list hides its section; a non-empty one also clears the tv_getStandard text.
		if (speclist.size() > 0) {
			tv_getStandard.setText("");
			colorlayout.setVisibility(View.VISIBLE);
		} else {
			speclist.clear();
			colorlayout.setVisibility(View.GONE);
		}
		if (speclist2.size() > 0) {
			tv_getStandard.setText("");
			sizelayout.setVisibility(View.VISIBLE);
		} else {
			speclist2.clear();
			sizelayout.setVisibility(View.GONE);
		}

		specAdapter.notifyDataSetChanged();
		specAdapter2.notifyDataSetChanged();

		// Picks the list for the pricing mode. When the chosen mode has no rows, both lists keep
		// their current visibility.
		if (quotation == 1 && naturelist.size() > 0) {
			proCountlv.setVisibility(View.GONE);
			getTotalHeightofListView(stockCountlv);
			stockCountlv.setVisibility(View.VISIBLE);
		} else if (quotation == 2 && editlist1.size() > 0) {

			proCountlv.setVisibility(View.VISIBLE);
			stockCountlv.setVisibility(View.GONE);
		}
	}

	/**
	 * Offers camera or chooser. The camera opens straight away only if CommonUtils reports it
	 * usable; otherwise camera and storage permission are requested under code 33, which
	 * onRequestPermissionsResult handles.
	 */
	private void getPictureDialog() {
		AlertDialog.Builder d = new AlertDialog.Builder(this);
		d.setTitle("选择照片来源");
		String[] type = { "拍照", "相册中选" };

		d.setItems(type, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					if (CommonUtils.booleanisCameraUseable()) {
						CameraUtils.openCamera(activity, tempPictureFile, filePath, HEAD1_RESULT_FOR_CAMERA);
					} else {
						ActivityCompat.requestPermissions(SaleDetailActivity.this, new String[] { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE }, 33);
					}

				} else if (which == 1) {
					// onActivityResult reads no data from this result; it only refreshes the grid
					// from Bimp.drr.
					Intent intent = new Intent(activity, TempChoosePicActivity.class);
					startActivityForResult(intent, HEAD1_RESULT_FOR_GALLERY);
				}
			}
		}).show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 33) {
			// Only the first requested permission, the camera, is checked.
			if (grantResults.length > 0 && permissions[0].equals(Manifest.permission.CAMERA) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				CameraUtils.openCamera(activity, tempPictureFile, filePath, HEAD1_RESULT_FOR_CAMERA);
			} else {
				CommonUtils.showMyToast(this, "请先授权摄像头权限");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == HEAD1_RESULT_FOR_CAMERA) {

			// The camera writes to filePath, and a thumbnail copy of that file is what gets added
			// and uploaded. A cancelled camera wrote nothing, so nothing is added.
			if (resultCode == RESULT_OK) {
				uploadPictureFile = CommonUtils.getThumbUploadPath(filePath, this);
				Bimp.drr.add(uploadPictureFile.getAbsolutePath());
				loadingBitmap();
			}
		} else if (requestCode == HEAD1_RESULT_FOR_GALLERY) {
			loadingBitmap();
		} else if (requestCode == 1) {
			loadingBitmap();
		} else if (requestCode == 20) {
			if (resultCode == 1) {
				// The returned list replaces attrlist, so the next save sends exactly what the
				// property screen returned.
				attrlist = data.getParcelableArrayListExtra("attr");
			}
		} else if (requestCode == 1004) {
			if (resultCode == 1005) {
				description = data.getStringExtra("description");
			}
		} else if (requestCode == 1100) {
			if (resultCode == 1101) {
				sendGoodsAddressId = data.getStringExtra("sendGoodsAddressId");
				sendGoodsAddressName = data.getStringExtra("sendGoodsAddressName");
				freightTemplateId = data.getStringExtra("freightTemplateId");
				freightTemplateName = data.getStringExtra("freightTemplateName");
				unitWeight = data.getStringExtra("unitWeight");
			}
		} else if (requestCode == KeyConstant.SPECIAL_SERVICE_REQUEST_CODE) {
			if (resultCode == KeyConstant.SPECIAL_SERVICE_RESULT_CODE) {
				pictureAuth = data.getIntExtra("pictureAuth", 0);
				priceAuth = data.getIntExtra("priceAuth", 0);
			}
		} else if (requestCode == KeyConstant.DEAL_SERVICE_REQUEST_CODE) {
			if (resultCode == KeyConstant.DEAL_SERVICE_RESULT_CODE) {
				support = data.getStringExtra("support");
				unit = data.getStringExtra("unit");
			}
		} else if (requestCode == KeyConstant.EDIT_STOCK_COUNT_REQUEST_CODE) {
			// Result 202 (price ranges) sets quotation 2 and 203 (price per spec) sets quotation 1,
			// as in setSku.
			if (resultCode == KeyConstant.EDIT_STOCK_COUNT_RESULT_CODE) {
				quotation = 2;
				proCountlv.setVisibility(View.VISIBLE);
				stockCountlv.setVisibility(View.GONE);
				editlist1.clear();
				// Range mode replaces both the ranges and the SKU rows from the result. Only
				// editAdapter2 is notified, since stockCountlv is hidden.
				editlist1.addAll(data.getParcelableArrayListExtra("priceQujian"));
				naturelist.clear();
				naturelist.addAll(data.getParcelableArrayListExtra("stockMingxi"));
				editAdapter2.notifyDataSetChanged();
				// Keeps the old minimum when the result has no minCount.
				miniCount = data.getIntExtra("minCount", miniCount);
			} else if (resultCode == KeyConstant.EDIT_STOCK_COUNT_RESULT_CODE2) {
				quotation = 1;
				proCountlv.setVisibility(View.GONE);
				stockCountlv.setVisibility(View.VISIBLE);
				naturelist.clear();
				// Single-price mode replaces only the SKU rows; the price ranges stay in memory
				// but are not sent while quotation is 1.
				naturelist.addAll(data.getParcelableArrayListExtra("batch"));
				getTotalHeightofListView(stockCountlv);
				editAdapter.notifyDataSetChanged();
				miniCount = data.getIntExtra("minCount", miniCount);
			}
		} else if (requestCode == 1000) {
			// The spec editor returns both value lists and their labels. The lists are copied into
			// the existing lists the adapters were built on, and then setSku(true) rebuilds the
			// SKU rows.
			if (resultCode == 1001) {
				String type2 = data.getStringExtra("text1");
				String type1 = data.getStringExtra("text2");
				ArrayList<AttrValues> list1 = data.getParcelableArrayListExtra("speclist");
				ArrayList<AttrValues> list2 = data.getParcelableArrayListExtra("speclist2");
				speclist.clear();
				speclist2.clear();
				speclist.addAll(list1);
				speclist2.addAll(list2);
				setSku(true, type2, type1);
			}
		}
	}

	/**
	 * Measures every row with a 0 (unspecified) measure spec and sums their heights. With at most
	 * two SKU rows, it sets the list height to that sum plus dividers: two rows of 80 px and a 1
	 * px divider give 161. With more rows the height is left alone and stockCountlv's intercept
	 * flag is set to false. The size check and that flag use naturelist and stockCountlv whatever
	 * list is passed, and callers here ignore the return value.
	 */
	private int getTotalHeightofListView(ListView listView) {
		ListAdapter mAdapter = listView.getAdapter();
		int totalHeight = 0;
		if (mAdapter == null) {
			return totalHeight;
		}

		for (int i = 0, len = mAdapter.getCount(); i < len; i++) {
			View mView = mAdapter.getView(i, null, listView);
			mView.measure(0, 0);
			totalHeight += mView.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		if (naturelist.size() > 2) {
			stockCountlv.setIntercept(false);
		} else {
			params.height = totalHeight + (listView.getDividerHeight() * (mAdapter.getCount() - 1));
		}
		listView.setLayoutParams(params);
		listView.requestLayout();

		return totalHeight;
	}

	/**
	 * Raises Bimp.max by one when it differs from the image count, for example max 3 with four
	 * images gives 4, and leaves it when they match. In both cases it posts message 1, so the grid
	 * refreshes from the handler.
	 */
	public void loadingBitmap() {
		if (Bimp.max == Bimp.drr.size()) {
			Message message = handler.obtainMessage();
			message.what = 1;
			handler.sendMessage(message);
		} else {
			Bimp.max += 1;
			Message message = handler.obtainMessage();
			message.what = 1;
			handler.sendMessage(message);
		}

	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1:
				attachAdapter.notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		}
	};

}
