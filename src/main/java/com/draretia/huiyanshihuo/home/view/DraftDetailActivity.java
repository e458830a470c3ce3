/*
 * Loads one saved product draft, keyed by the recognise ID passed in the launching intent, lets
 * the user edit it, and then either saves it back as a draft or submits it for listing. onCreate
 * builds the adapters and then calls getData; when the fetch succeeds, setData fills the fields,
 * the spec grids, the SKU rows, the price ranges and the shared static Bimp.drr image list. Each
 * button in onClick opens a sub-screen, and onActivityResult writes the returned values back into
 * this activity's fields. Save and list first upload every image that exists as a local file, all
 * in parallel, and collect the returned URLs in numlist. Only when every upload has answered do
 * they call commitDraft or putaway, and each of those builds one JSON body from the current field
 * state. Every request handles reply code "1" as success, "-1" as a silent re-login followed by a
 * retry of the same call, and "-4" as a logout.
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
import com.draretia.huiyanshihuo.home.model.ChangeEvent;
import com.draretia.huiyanshihuo.home.model.CreateEntity;
import com.draretia.huiyanshihuo.home.model.NumStr;
import com.draretia.huiyanshihuo.home.model.PriceRanges;
import com.draretia.huiyanshihuo.home.model.SaleInfo;
import com.draretia.huiyanshihuo.home.model.ShiTuImgBig;
import com.draretia.huiyanshihuo.home.model.ShippingInfo;
import com.draretia.huiyanshihuo.home.model.ShituAttr;
import com.draretia.huiyanshihuo.home.model.ShituImage;
import com.draretia.huiyanshihuo.home.model.ShituImg;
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
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Function:草稿箱详情
 */

public class DraftDetailActivity extends BaseActivity {
    @ViewInject(R.id.et_goodName)
    private EditText et_goodName;
    @ViewInject(R.id.tv_category)
    private TextView tv_category;
    @ViewInject(R.id.text1)
    private TextView text1;
    @ViewInject(R.id.t1)
    private TextView t1;
    @ViewInject(R.id.tv_oriStockCount)
    private TextView tv_oriStockCount;
    @ViewInject(R.id.tuwenText)
    private TextView tuwenText;
    @ViewInject(R.id.productText)
    private TextView productText;
    @ViewInject(R.id.dealMsg)
    private TextView dealMsg;
    @ViewInject(R.id.tv_wuliuYunfei)
    private TextView tv_wuliuYunfei;
    @ViewInject(R.id.categoryText)
    private TextView categoryText;
    @ViewInject(R.id.proCountlv1)
    private ListView proCountlv;
    @ViewInject(R.id.stockCountlv1)
    private GoodsListView stockCountlv;
    @ViewInject(R.id.gv_color)
    private GridView specGv;
    @ViewInject(R.id.gv_size)
    private GridView specGv2;
    @ViewInject(R.id.tv_count)
    private TextView tv_count;
    @ViewInject(R.id.attachGv)
    private GridView gridview;
    @ViewInject(R.id.tv_getStandard)
    private TextView tv_getStandard;
    @ViewInject(R.id.colorlayout)
    private RelativeLayout colorlayout;
    @ViewInject(R.id.sizelayout)
    private RelativeLayout sizelayout;
    @ViewInject(R.id.colorText1)
    private TextView tv_text1;
    @ViewInject(R.id.sizeText)
    private TextView tv_text2;
    @ViewInject(R.id.btn_save)
    private TextView btn_save;
    /**
     * Shows the static Bimp.drr list, which holds both remote URLs and local file paths. It is
     * refreshed through the handler or by calling notifyDataSetChanged directly.
     */
    private GridPicAdapter attachAdapter;
    /**
     * specAdapter backs the first spec grid from speclist, and specAdapter2 backs the second from
     * speclist2. Both show only each value's name.
     */
    private CommonAdapter<AttrValues> specAdapter, specAdapter2;
    /**
     * Shows naturelist as per-SKU stock and price rows. It is used when quotation is 1.
     */
    private EditStockAdapter editAdapter;
    /**
     * Sent as a form parameter when fetching, deleting and listing the draft. commitDraft sends it
     * inside the JSON body instead.
     */
    private String recogniseID;
    /**
     * Holds the thumbnail file made from the most recent camera shot. Its path is what gets added
     * to Bimp.drr.
     */
    private File uploadPictureFile;
    /**
     * Holds one StockCountEntity per SKU combination. setData fills it, setSku(true) rebuilds it,
     * and the stock editor result replaces it. Both submit paths send it as skuInfos, with each
     * entry's attributes built by addToJson.
     */
    private ArrayList<StockCountEntity> naturelist;
    private EditCountAdapter editAdapter2;
    /**
     * Holds the quantity price ranges. They are sent as priceRanges and shown in proCountlv only
     * when quotation is 2.
     */
    private ArrayList<AutoGe> editlist1;
    /**
     * speclist holds the distinct values of the first SKU attribute, and speclist2 those of the
     * second. attrlist holds the product attributes that both submit paths serialize.
     */
    private ArrayList<AttrValues> speclist, speclist2, attrlist, deletelist;
    private CreateEntity createEntity;
    private String description;
    /**
     * A support value of "1" sends supportOnlineTrade true and "2" sends false. Any other value
     * leaves the key out. The shipping strings are passed to the freight screen and replaced by
     * what it returns.
     */
    private String support = "1", freightTemplateId, sendGoodsAddressId, sendGoodsAddressName, unitWeight;
    private String productId;
    private String unit;
    /**
     * Starts as the draft's minimum order quantity, or 0 when the draft has no sale info. Each
     * stock editor result replaces it only if that result carries a minCount extra.
     */
    private int miniCount;
    /**
     * 1 means prices are set per SKU, and 2 means prices come from the quantity ranges. It keeps
     * the default 1 when the loaded draft has no sale info.
     */
    private int quotation = 1;
    /**
     * Collects index and URL pairs from the parallel uploads. The upload whose answer brings its
     * size up to the file count is the one that triggers submission.
     */
    private List<NumStr> numlist = new ArrayList<>();
    /**
     * Rebuilt on every save or list click. Only putaway and commitDraft read it, after the uploads
     * finish.
     */
    private List<String> imagePaths;
    private String aliProductId;
    private ProgressDialog pdDialog;
    /**
     * These request codes route the camera and gallery results in onActivityResult.
     */
    private final int HEAD1_RESULT_FOR_CAMERA = 22, HEAD1_RESULT_FOR_GALLERY = 2;
    /**
     * The time is read once, when the activity is constructed. Every camera shot during this
     * activity's life therefore writes to this same path, and the camera-permission path reuses it
     * too.
     */
    private final String filePath = Environment.getExternalStorageDirectory() + "/" + String.valueOf(System.currentTimeMillis()) + "cirlce.jpg";
    private File tempPictureFile = new File(filePath);
    /**
     * Both are ints returned by the special service screen and default to 0. Only priceAuth is
     * sent, as true when it equals 1 and false otherwise. pictureAuth is only passed back to that
     * screen.
     */
    private int priceAuth, pictureAuth;
    /**
     * A message with what 1 refreshes the image grid. loadingBitmap posts this message, so the
     * refresh runs on a later pass of the main loop rather than inside the result callback.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    attachAdapter.notifyDataSetChanged();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Injection comes before initView because initView uses the injected views. initView comes
     * before getData because setData fills the lists and adapters that initView creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draft_detail);
        ViewUtils.inject(this);
        recogniseID = getIntent().getStringExtra("recogniseID");
        initView();
        getData(recogniseID);
    }

    private void initView() {
        // Bimp is static and shared with the picture adapter and picker screens, so this sets the
        // limit of 5 images for every screen using it while this one is open.
        Bimp.maxSize = 5;
        attachAdapter = new GridPicAdapter(this);
        gridview.setAdapter(attachAdapter);
        //设置图片选择监听器
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only a tap on the position equal to the image count opens the picker. When the
                // count is already 5, it only shows the limit toast. Taps on existing images are
                // ignored here.
                if (position == Bimp.drr.size()) {
                    if (Bimp.drr.size() == Bimp.maxSize)
                        CommonUtils.showToast(activity, "最多只能选择" + Bimp.maxSize + "张");
                    else
                        getPictureDialog();
                }
            }
        });
        attachAdapter.setEdit(true);
        //颜色
        speclist = new ArrayList<>();
        // Each cell shows only the value's name. The attribute IDs kept in the same AttrValues are
        // read later by setSku and addToJson.
        specAdapter = new CommonAdapter<AttrValues>(this, speclist, R.layout.item_guige_xuxian) {
            @Override
            public void convert(ViewHolder helper, AttrValues item) {
                helper.setText(R.id.tv, item.getName());
            }
        };
        specGv.setAdapter(specAdapter);

        //尺码
        speclist2 = new ArrayList<>();
        specAdapter2 = new CommonAdapter<AttrValues>(this, speclist2, R.layout.item_guige_xuxian) {
            @Override
            public void convert(ViewHolder helper, AttrValues item) {
                helper.setText(R.id.tv, item.getName());
            }
        };
        specGv2.setAdapter(specAdapter2);

        //文字突出显示
        categoryText.setText(CommonUtils.change("类目*", 0, 2, "#5E5E5E"));
        text1.setText(CommonUtils.change("名称*", 0, 2, "#5E5E5E"));
        t1.setText(CommonUtils.change("规格*", 0, 2, "#5E5E5E"));
        // In each call the end index equals the label length without the trailing asterisk. For
        // example, this 7-character label uses end 6, so the span covers the words and leaves the
        // asterisk out.
        tv_oriStockCount.setText(CommonUtils.change("初始库存数量*", 0, 6, "#5E5E5E"));
        tuwenText.setText(CommonUtils.change("图文详情*", 0, 4, "#5E5E5E"));
        productText.setText(CommonUtils.change("产品属性*", 0, 4, "#5E5E5E"));
        dealMsg.setText(CommonUtils.change("现货交易信息*", 0, 6, "#5E5E5E"));
        tv_wuliuYunfei.setText(CommonUtils.change("物流运费*", 0, 4, "#5E5E5E"));

        // Created empty here because setData and the stock editor result both fill this same list
        // instance that the adapter holds.
        editlist1 = new ArrayList<>();
        //价格区间
        editAdapter2 = new EditCountAdapter(editlist1, this);
        proCountlv.setAdapter(editAdapter2);

        //批量编辑规格 数量 价格
        naturelist = new ArrayList<>();
        // The adapter keeps this list instance, which is why later code clears and refills
        // naturelist instead of assigning a new list.
        editAdapter = new EditStockAdapter(this, naturelist);
        stockCountlv.setAdapter(editAdapter);

        // attrlist starts empty and is filled from the draft in setData. The property screen
        // result can replace it with a new list.
        attrlist = new ArrayList<>();
        deletelist = new ArrayList<>();
    }

    /**
     * Posts the signed request and calls setData only for reply code "1". On "-1" it re-logs in
     * and calls itself again with the same ID if that succeeds. On "-4" it logs out.
     */
    private void getData(final String id) {
        Map<String, String> map = new HashMap<>();
        map.put("version", "1");
        map.put("recogniseID", id);
        // CommonUtils.getSignRequest turns the map into request parameters. Every request in this
        // activity builds its parameters this way.
        RequestParams params = CommonUtils.getSignRequest(map);
        String url = NetConstant.PRODUCT_DRAFT;


        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // A network failure only shows a toast, and the screen keeps its empty initial
                // state.
                CommonUtils.showToast(activity, checkNetword);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    ResponseData<CreateEntity> result = ResponseData.fromJson(responseInfo.result, CreateEntity.class);
                    // Any other reply code is ignored, so nothing is filled in.
                    if ("1".equals(result.getRespCode())) {
                        createEntity = result.getDataResult();
                        setData();
                    } else if ("-1".equals(result.getRespCode())) {
                        // The retry runs only when the re-login reports "success". Otherwise the
                        // screen stays empty.
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String loginStatus) {
                                if ("success".equals(loginStatus)) {
                                    getData(id);
                                }
                            }
                        });
                    } else if ("-4".equals(result.getRespCode())) {
                        CommonUtils.logout(activity);
                    }
                } catch (Exception e) {
                    // A parse failure is only logged, so the screen is left unfilled.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Does nothing while createEntity is null. Otherwise it copies shipping, sale and attribute
     * data into fields, builds the price range rows and SKU rows, and fills the spec grids and the
     * shared image list. It ends by refreshing the grid.
     */
    private void setData() {
        if (createEntity != null) {
            // These shipping values seed the freight screen. Both submit paths send them back
            // unchanged unless that screen returns new ones.
            ShippingInfo shippingInfo = createEntity.getShippingInfo();
            if (shippingInfo != null) {
                sendGoodsAddressId = shippingInfo.getSendGoodsAddressId();
                freightTemplateId = shippingInfo.getFreightTemplateID();
                sendGoodsAddressName = shippingInfo.getSendGoodsAddressText();
                unitWeight = shippingInfo.getUnitWeight();
            }

            // The attributes are appended, not replaced, so this relies on attrlist still being
            // empty from initView.
            if (createEntity.getAttributes().size() > 0) {
                attrlist.addAll(createEntity.getAttributes());
            }
            // The quote type, unit, product ID and minimum order quantity are read only when sale
            // info is present. Without it, quotation stays 1, unit stays null and miniCount stays
            // 0.
            SaleInfo saleInfo = createEntity.getSaleInfo();
            if (saleInfo != null) {
                quotation = saleInfo.getQuoteType();
                unit = saleInfo.getUnit();
                productId = createEntity.getProductID();
                miniCount = saleInfo.getMinOrderQuantity();
            }
            // Each price range becomes one AutoGe with its display text, price and start quantity.
            // These rows are what quotation 2 validates and sends.
            List<PriceRanges> priceRangesList = saleInfo != null ? saleInfo.getPriceRanges() : null;
            if (priceRangesList != null && priceRangesList.size() > 0) {
                for (int i = 0; i < priceRangesList.size(); i++) {
                    PriceRanges priceRanges = priceRangesList.get(i);
                    AutoGe autoGe = new AutoGe();
                    // For example, a start quantity of 10 with unit "kg" gives text beginning
                    // "≥10kg：", followed by the price and "元/kg".
                    String autoText = "≥" + priceRanges.getStartQuantity() + unit + "：" + priceRanges.getPrice() + "元/" + unit;
                    autoGe.setAutoText(autoText);
                    autoGe.setPrice(priceRanges.getPrice());
                    autoGe.setStartQuantity(priceRanges.getStartQuantity());
                    editlist1.add(autoGe);
                }
            }
            // Each SKU becomes one StockCountEntity that carries its count, its price and a list
            // of one or two AttrValues. This code reads attribute 0 of every SKU, so each SKU must
            // have at least one attribute.
            List<ShituSkuInfo> shituSkuInfos = createEntity.getSkuInfos();
            if (shituSkuInfos.size() > 0) {
                for (int i = 0; i < shituSkuInfos.size(); i++) {
                    ArrayList<AttrValues> attrValuesList = new ArrayList<>();
                    StockCountEntity stockCountEntity = new StockCountEntity();
                    ShituSkuInfo shituSkuInfo = shituSkuInfos.get(i);
                    List<ShituAttr> attributes = shituSkuInfo.getAttributes();
                    // The first attribute becomes type2. When a second attribute exists, it
                    // becomes type1 and leads the label. For example, attributes red then L give
                    // the type "L-red", type1 "L", type2 "red" and attrValues [red, L].
                    ShituAttr shituAttr = attributes.get(0);
                    AttrValues attrValues = new AttrValues();
                    attrValues.setAttributeID(shituAttr.getAttributeID());
                    attrValues.setName(shituAttr.getAttributeValue());
                    attrValuesList.add(attrValues);
                    if (attributes.size() > 1) {
                        ShituAttr shituAttr1 = attributes.get(1);
                        stockCountEntity.setType(shituAttr1.getAttributeValue() + "-" + shituAttr.getAttributeValue());
                        stockCountEntity.setType1(shituAttr1.getAttributeValue());
                        stockCountEntity.setType1Id(shituAttr1.getAttributeID());
                        AttrValues attrValues1 = new AttrValues();
                        attrValues1.setAttributeID(shituAttr1.getAttributeID());
                        attrValues1.setName(shituAttr1.getAttributeValue());
                        attrValuesList.add(attrValues1);
                    }
                    // The cast drops any fractional part of the amount on sale.
                    stockCountEntity.setCount((int) shituSkuInfo.getAmountOnSale());
                    stockCountEntity.setPifaPrice(shituSkuInfo.getConsignPrice());
                    stockCountEntity.setType2(shituAttr.getAttributeValue());
                    stockCountEntity.setType2Id(shituAttr.getAttributeID());
                    stockCountEntity.setAttrValues(attrValuesList);
                    naturelist.add(stockCountEntity);
                }

                // The HashSets remove duplicate values. Their iteration order is not the SKU
                // order, so the spec grids may list values in a different order than the SKUs.
                Set<String> color = new HashSet<>();
                Set<String> size = new HashSet<>();
                // The two grid titles come from the attribute names of the first SKU only. text2
                // stays null when that SKU has a single attribute.
                String text1 = shituSkuInfos.get(0).getAttributes().get(0).getAttributeName();
                String text2 = null;
                if (shituSkuInfos.get(0).getAttributes().size() > 1)
                    text2 = shituSkuInfos.get(0).getAttributes().get(1).getAttributeName();

                for (int i = 0; i < shituSkuInfos.size(); i++) {
                    ShituSkuInfo shituSkuInfo = shituSkuInfos.get(i);
                    ShituAttr shituAttr = shituSkuInfo.getAttributes().get(0);
                    color.add(shituAttr.getAttributeValue());
                    if (shituSkuInfo.getAttributes().size() > 1) {
                        ShituAttr shituAttr1 = shituSkuInfo.getAttributes().get(1);
                        size.add(shituAttr1.getAttributeValue());
                    }
                }

                // Every first-grid value is given the first SKU's first attribute ID.
                for (String s : color) {
                    AttrValues attrValues = new AttrValues();
                    attrValues.setAttributeName(s);
                    attrValues.setAttributeID(shituSkuInfos.get(0).getAttributes().get(0).getAttributeID());
                    attrValues.setName(s);
                    speclist.add(attrValues);
                }
                // size is non-empty only if some SKU has a second attribute. Each value here is
                // given the ID of the first SKU's second attribute.
                for (String s : size) {
                    AttrValues attrValues = new AttrValues();
                    attrValues.setAttributeName(s);
                    attrValues.setAttributeID(shituSkuInfos.get(0).getAttributes().get(1).getAttributeID());
                    attrValues.setName(s);
                    speclist2.add(attrValues);
                }
                // With add false, setSku updates only titles, visibility and the spec adapters and
                // does not rebuild naturelist. The counts and prices loaded above are therefore
                // kept.
                if (speclist.size() > 0 || speclist2.size() > 0) {
                    setSku(false, text1, text2);
                }
            }
            // The category name and subject are shown only when non-empty. description is set only
            // when non-empty, so the rich editor and putaway see null for an empty one.
            if (!TextUtils.isEmpty(createEntity.getCategoryName()))
                tv_category.setText(createEntity.getCategoryName());
            if (!TextUtils.isEmpty(createEntity.getSubject()))
                et_goodName.setText(createEntity.getSubject());
            if (!TextUtils.isEmpty(createEntity.getDescription()))
                description = createEntity.getDescription();
            // The shared list is cleared first so that images from a screen opened earlier do not
            // carry over. Each stored name is prefixed with the picture-host constant so the grid
            // can load it.
            Bimp.drr.clear();
            ShituImage createEntityImage = createEntity.getImage();
            if (createEntityImage != null) {
                // The prefixed URLs exist as no local file, so save and list put them straight
                // into imagePaths. The submit methods then strip the prefix again.
                if (createEntityImage.getImages() != null && createEntityImage.getImages().size() > 0) {
                    List<String> images = createEntityImage.getImages();
                    List<String> image = new ArrayList<>();
                    for (int i = 0; i < images.size(); i++) {
                        image.add(NetConstant.ALI_PICTURE_HOST + images.get(i));
                    }
                    Bimp.drr.addAll(image);
                }
            }
            attachAdapter.notifyDataSetChanged();
        }
    }

    /**
     * With add true, naturelist is rebuilt from the current spec lists, which discards any counts
     * and prices already entered. With add false, only the display is updated. Blank titles leave
     * the current grid titles unchanged.
     */
    private void setSku(boolean add, String text1, String text2) {
        if (add) {
            // When only one grid has values, each value becomes one SKU named after it. When both
            // lists are empty, naturelist is left unchanged.
            if (speclist.size() > 0 && speclist2.size() == 0) {
                naturelist.clear();
                for (int i = 0; i < speclist.size(); i++) {
                    AttrValues attr = speclist.get(i);
                    ArrayList<AttrValues> avlist = new ArrayList<>();
                    avlist.add(attr);
                    StockCountEntity item = new StockCountEntity(attr.getName(), avlist);
                    // The contains check uses StockCountEntity's own equality, so a row that
                    // equals one already added is skipped.
                    if (!naturelist.contains(item)) {
                        naturelist.add(item);
                    }
                }
            } else if (speclist.size() == 0 && speclist2.size() > 0) {
                naturelist.clear();
                for (int i = 0; i < speclist2.size(); i++) {
                    AttrValues attr = speclist2.get(i);
                    ArrayList<AttrValues> avlist = new ArrayList<>();
                    avlist.add(attr);
                    StockCountEntity item = new StockCountEntity(attr.getName(), avlist);
                    if (!naturelist.contains(item)) {
                        naturelist.add(item);
                    }
                }
            } else if (speclist.size() > 0 && speclist2.size() > 0) {
                // Both grids together give the cross product, with the first grid's value leading.
                // For example, [red, blue] × [S, M] gives "red-S", "red-M", "blue-S" and "blue-M",
                // each carrying both AttrValues.
                naturelist.clear();
                for (int i = 0; i < speclist.size(); i++) {
                    AttrValues big = speclist.get(i);
                    for (int j = 0; j < speclist2.size(); j++) {
                        AttrValues small = speclist2.get(j);
                        // This label is "first-second", while setData builds loaded labels as
                        // "second-first". Rows therefore read differently depending on whether
                        // they were loaded or rebuilt.
                        String type = speclist.get(i).getName() + "-" + speclist2.get(j).getName();
                        ArrayList<AttrValues> avlist = new ArrayList<>();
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
        // Titles are set only when non-empty, so a missing second title keeps whatever the grid
        // showed before.
        if (!TextUtils.isEmpty(text1)) {
            tv_text1.setText(text1);
        }
        if (!TextUtils.isEmpty(text2)) {
            tv_text2.setText(text2);
        }
        // A grid whose list is empty is hidden. The placeholder text is cleared as soon as either
        // list has values.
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

        // The current quote type picks which list is shown. If that type's list is empty, both
        // lists keep their current visibility.
        if (quotation == 1 && naturelist.size() > 0) {
            proCountlv.setVisibility(View.GONE);
            getTotalHeightofListView(stockCountlv);
            stockCountlv.setVisibility(View.VISIBLE);
        } else if (quotation == 2 && editlist1.size() > 0) {
            // Unlike the quotation 1 branch, this one does not resize the shown list.
            proCountlv.setVisibility(View.VISIBLE);
            stockCountlv.setVisibility(View.GONE);
        }
    }


    /**
     * The injection framework routes clicks on all the listed IDs to this one method.
     */
    @OnClick({R.id.back, R.id.btn_save, R.id.btn_dealMsgEdt, R.id.btn_addStockCount, R.id.btn_more, R.id.btn_wuliuFeeEdt, R.id.tv_picText, R.id.btn_productMore, R.id.btn_specServiceEdt, R.id.tv_delete, R.id.tv_put_away})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            // The spec screen needs the draft's category ID, so this button does nothing until the
            // draft has loaded. A 1001 result rebuilds the SKUs through setSku(true).
            case R.id.btn_more:
                if (createEntity != null) {
                    Intent intent = new Intent(this, GoodsDetailEditSetStandradActivity.class);
                    intent.putExtra("categoryId", createEntity.getCategoryID());
                    intent.putParcelableArrayListExtra("speclist", speclist);
                    intent.putParcelableArrayListExtra("speclist2", speclist2);
                    startActivityForResult(intent, 1000);
                }
                break;
            // The stock editor receives the current price ranges, the SKU rows and miniCount. Its
            // two result codes set quotation to 2 or to 1 in onActivityResult.
            case R.id.btn_addStockCount:
                Intent edit1 = new Intent(this, EditStockCountActivity.class);
                edit1.putParcelableArrayListExtra("priceQujian", editlist1);
                edit1.putExtra("standard", naturelist);
                // The returned minCount replaces miniCount only when it is present.
                edit1.putExtra("minCount", miniCount);
                startActivityForResult(edit1, KeyConstant.EDIT_STOCK_COUNT_REQUEST_CODE);
                break;
            // Request 1004 with result 1005 replaces description with the edited text.
            case R.id.tv_picText:
                Intent picIntent = new Intent(activity, RukuRichEditorActivity.class);
                picIntent.putExtra("description", description);
                startActivityForResult(picIntent, 1004);
                break;
            // This opens only when a category ID is known. Result code 1 on request 20 replaces
            // attrlist with the returned "attr" list.
            case R.id.btn_productMore:
                if (createEntity != null) {
                    if (!TextUtils.isEmpty(createEntity.getCategoryID())) {
                        Intent properIntent = new Intent(activity, GoodsPropertyActivity.class);
                        properIntent.putExtra("isEdit", false);
                        properIntent.putExtra("categoryId", createEntity.getCategoryID());
                        properIntent.putParcelableArrayListExtra("", attrlist);
                        startActivityForResult(properIntent, 20);
                    }
                }
                break;
            // The deal screen returns both support and unit, and both overwrite the current values
            // on its result code.
            case R.id.btn_dealMsgEdt:
                Intent dealIntent = new Intent(activity, DealMsgActivity.class);
                dealIntent.putExtra("unit", unit);
                dealIntent.putExtra("support", support);
                startActivityForResult(dealIntent, KeyConstant.DEAL_SERVICE_REQUEST_CODE);
                break;
            // Result 1101 on request 1100 overwrites all four shipping fields, even with null when
            // an extra is absent.
            case R.id.btn_wuliuFeeEdt:
                Intent wuliu = new Intent(this, WuliuYunfeiActivity.class);
                wuliu.putExtra("sendGoodsAddressId", sendGoodsAddressId);
                wuliu.putExtra("freightTemplateId", freightTemplateId);
                wuliu.putExtra("sendGoodsAddressName", sendGoodsAddressName);
                wuliu.putExtra("unitWeight", unitWeight);
                startActivityForResult(wuliu, 1100);
                break;
            // The screen's result overwrites both auth values, which default to 0 when an extra is
            // absent.
            case R.id.btn_specServiceEdt:
                Intent special = new Intent(this, SpecialServiceActivity.class);
                special.putExtra("pictureAuth", pictureAuth);
                special.putExtra("priceAuth", priceAuth);
                startActivityForResult(special, KeyConstant.SPECIAL_SERVICE_REQUEST_CODE);
                break;
            // Only the confirm button deletes. The cancel button's listener is empty, so it just
            // closes the dialog.
            case R.id.tv_delete:
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("是否删除草稿箱？");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteDraft();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
                    builder.show();
                break;
            // The dialog cannot be cancelled by the user. Every path that ends the request
            // dismisses it.
            case R.id.btn_save:
                pdDialog = ProgressDialog.show(this, "",
                        "正在上传附件，请稍后……", true, false);
                List<File> filelist1 = new ArrayList<>();
                imagePaths = new ArrayList<>();
                // The images are split by whether a local file exists. For example, Bimp.drr
                // [host+"a.jpg", "/sdcard/x.jpg"] puts host+"a.jpg" into imagePaths and x.jpg into
                // the upload list.
                if (Bimp.drr.size() > 0) {
                    for (int i = 0; i < Bimp.drr.size(); i++) {
                        String path = Bimp.drr.get(i);
                        File file = new File(path);
                        if (file.exists()) {
                            filelist1.add(file);
                        } else {
                            imagePaths.add(path);
                        }
                    }
                }
                // With no local files, nothing is uploaded and the draft is committed at once with
                // the remote paths only.
                if (filelist1.size() > 0) {
                    uploadPics(filelist1, false);
                } else {
                    commitDraft();
                }
                break;
            // This is the same image split as save, but it ends in putaway. putaway validates the
            // form first, so the uploads may finish before a validation message appears.
            case R.id.tv_put_away:
                pdDialog = ProgressDialog.show(this, "",
                        "正在上传附件，请稍后……", true, false);
                List<File> filelist = new ArrayList<>();
                imagePaths = new ArrayList<>();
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
                if (filelist.size() > 0) {
                    uploadPics(filelist, true);
                } else {
                    putaway();
                }
                break;
        }
    }

    /**
     * On "1" it posts a ChangeEvent for EventBus subscribers and closes the screen. On "-1" it
     * re-logs in and repeats the delete. On "-4" it logs out.
     */
    private void deleteDraft() {
        Map<String, String> map = new HashMap<>();
        map.put("version", "1");
        map.put("recogniseID", recogniseID);
        RequestParams params = CommonUtils.getSignRequest(map);
        String url = NetConstant.DELETE_DRAFT;
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                CommonUtils.showToast(activity, checkNetword);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    ResponseData<String> result = ResponseData.fromJson(responseInfo.result, String.class);
                    // Other reply codes and parse failures leave the screen open with no message.
                    if ("1".equals(result.getRespCode())) {
                        CommonUtils.showMyToast(DraftDetailActivity.this,"删除成功");
                        // The event is posted before finish so that subscribers can reload while
                        // this screen closes.
                        EventBus.getDefault().post(new ChangeEvent());
                        finish();
                    } else if ("-1".equals(result.getRespCode())) {
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String loginStatus) {
                                if ("success".equals(loginStatus)) {
                                    deleteDraft();
                                }
                            }
                        });
                    } else if ("-4".equals(result.getRespCode())) {
                        CommonUtils.logout(activity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * numlist is cleared first so that the completion count starts from zero for this batch. One
     * request per file is sent without waiting, and each carries its list index and the batch
     * size.
     */
    private void uploadPics(List<File> list, boolean putaway) {
        numlist.clear();
        for (int i = 0; i < list.size(); i++) {
            uploadPics(list.get(i), i, list.size(), putaway);
        }

    }

    /**
     * Uploads one file as the "image" body part. On success it records the file's index with the
     * returned URL. The answer that brings numlist up to size sorts it, appends the URLs, and runs
     * putaway or commitDraft.
     */
    private void uploadPics(final File file, final int i, final int size, final boolean putaway) {
        Map<String, String> map = new HashMap<>();
        map.put("version", "1");
        RequestParams params = CommonUtils.getSignRequest(map);
        // Only "version" is signed through the map. The file is added afterwards as a body part.
        params.addBodyParameter("image", file);

        String url = NetConstant.UPLOAD_GOODS_IMAGE;

        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // A failed upload adds nothing to numlist. The count then never reaches size, so
                // neither submit method runs for this batch.
                CommonUtils.showToast(activity, checkNetword);
                pdDialog.dismiss();
                btn_save.setEnabled(true);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    ResponseData<ShiTuImgBig> data = ResponseData.fromJson(responseInfo.result, ShiTuImgBig.class);
                    // Answers arrive in any order, which is why each URL is stored with its index
                    // rather than appended directly.
                    if ("1".equals(data.getRespCode())) {
                        ShituImg img = data.getDataResult().getImage();
                        numlist.add(new NumStr(i, img.getUrl()));
                        // Only the answer that brings the count exactly to size triggers
                        // submission, so the submit runs at most once per batch.
                        if (numlist.size() == size) {
                            // Sorted with NumStr's own ordering before the URLs are appended to
                            // imagePaths.
                            Collections.sort(numlist);
                            for (int i = 0; i < numlist.size(); i++) {
                                // At this point `imagePaths` holds the paths to submit. Entries with
                                // no local file were added first in onClick, and the newly
                                // uploaded URLs follow in gallery order.
                                imagePaths.add(numlist.get(i).getUrl());
                            }
                            // The putaway flag passed from onClick decides which request runs.
                            if (putaway)
                                putaway();
                            else
                                commitDraft();
                        }
                    } else if ("-1".equals(data.getRespCode())) {
                        // The retry resends the same file with the same index and size. A
                        // successful retry therefore still counts toward completing the batch.
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String loginStatus) {
                                if ("success".equals(loginStatus)) {
                                    uploadPics(file, i, size, putaway);
                                }
                            }
                        });
                    } else if ("-4".equals(data.getRespCode())) {
                        // Dismissing the dialog here does not stop the other uploads still in
                        // flight.
                        pdDialog.dismiss();
                        btn_save.setEnabled(true);
                        CommonUtils.logout(activity);
                    } else {
                        // Any other reply code shows the server's message and stops this batch.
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
     * 上架
     */
    private void putaway() {
        // The checks run in this order: name, name length, images, description, support, then the
        // quote-type data. The first failure dismisses the dialog, re-enables the save button,
        // shows a toast and returns without sending anything.
        JSONObject jsonStr = new JSONObject();
        Map<String, String> map = new HashMap<>();
        map.put("version", "1");
        // The name comes from the text field, not from the loaded draft, so edits are picked up
        // here.
        String goodName = et_goodName.getText().toString();
        if (TextUtils.isEmpty(goodName)) {
            pdDialog.dismiss();
            btn_save.setEnabled(true);
            CommonUtils.showToast(this, "请输入商品名称");
            return;
        } else {
            int length = 0;
            try {
                // The limit counts GBK bytes, where a Chinese character takes two. For example, 31
                // Chinese characters make 62 bytes and are rejected, while 60 ASCII letters pass.
                // If GBK is unsupported, the length stays 0 and the check passes.
                length = goodName.getBytes("GBK").length;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The limit is 60 bytes.
            if (length > 60) {
                pdDialog.dismiss();
                btn_save.setEnabled(true);
                CommonUtils.showToast(this, "商品名称超过限制");
                return;
            }
        }

        // imagePaths holds both the kept remote URLs and the freshly uploaded ones, so this check
        // fails only when the gallery had no images at all.
        if (imagePaths.size() == 0) {
            pdDialog.dismiss();
            btn_save.setEnabled(true);
            CommonUtils.showMyToast(activity, "请添加图片附件");
            return;
        }

        // A draft whose description was empty leaves this null until the rich editor returns text.
        if (TextUtils.isEmpty(description)) {
            pdDialog.dismiss();
            btn_save.setEnabled(true);
            CommonUtils.showMyToast(activity, "请添加图文详情");
            return;
        }

        // support starts as "1" but becomes whatever the deal screen returns, including null.
        if (TextUtils.isEmpty(support)) {
            pdDialog.dismiss();
            btn_save.setEnabled(true);
            CommonUtils.showMyToast(activity, "请选择网上订购类型");
            return;
        }

        // Each path that contains the host constant is sent without it. replaceAll treats the
        // constant as a regular expression. For example, host+"a.jpg" is sent as "a.jpg", and an
        // uploaded URL without that prefix passes through unchanged.
        List<String> uploadImgPaths = new ArrayList<>();
        for (int i = 0; i < imagePaths.size(); i++) {
            String text = imagePaths.get(i);
            // contains matches the constant literally, while the replacement matches it as a
            // pattern.
            if (text.contains(NetConstant.ALI_PICTURE_HOST)) {
                uploadImgPaths.add(text.replaceAll(NetConstant.ALI_PICTURE_HOST, ""));
            } else {
                uploadImgPaths.add(text);
            }
        }
        // A JSONException here would leave imagejson without "images", and the request would still
        // be sent.
        JSONObject imagejson = new JSONObject();
        try {
            imagejson.put("images", new JSONArray(uploadImgPaths));
        } catch (Exception e) {
            e.printStackTrace();
        }


        //right designate price
        if (quotation == 1) {
            // Per-SKU pricing needs at least one SKU row.
            if (naturelist.size() == 0) {
                pdDialog.dismiss();
                btn_save.setEnabled(true);
                CommonUtils.showToast(this, "请选择规格和数量");
                return;
            } else {
                for (int i = 0; i < naturelist.size(); i++) {
                    StockCountEntity item = naturelist.get(i);
                    // Every SKU needs a nonzero count and a nonzero price. A single zero in any
                    // row blocks the listing.
                    if (item.getCount() == 0 || item.getPifaPrice() == 0) {
                        pdDialog.dismiss();
                        btn_save.setEnabled(true);
                        CommonUtils.showToast(activity, "请完善初始库存数量");
                        return;
                    }
                }
            }
            //right designate sale
        } else if (quotation == 2) {
            // Range pricing needs at least one price range. Its empty-list message is the same one
            // used for incomplete stock.
            if (editlist1.size() == 0) {
                pdDialog.dismiss();
                btn_save.setEnabled(true);
                CommonUtils.showToast(this, "请完善初始库存数量");
                return;
            } else {
                for (int i = 0; i < editlist1.size(); i++) {
                    AutoGe auto = editlist1.get(i);
                    // Each range needs a nonzero start quantity and a nonzero price. The message
                    // names the row counted from 1, so the third range is reported as row 3.
                    if (auto.getStartQuantity() == 0 || auto.getPrice() == 0) {
                        pdDialog.dismiss();
                        btn_save.setEnabled(true);
                        CommonUtils.showMyToast(this, "价格区间第" + (i + 1) + "行数量或价格未完整");
                        return;
                    }
                }
                // In range mode, SKU prices are not checked; only each SKU count must be nonzero.
                for (int i = 0; i < naturelist.size(); i++) {
                    if (naturelist.get(i).getCount() == 0) {
                        pdDialog.dismiss();
                        btn_save.setEnabled(true);
                        CommonUtils.showMyToast(this, "库存明细第" + (i + 1) + "数据未完整");
                        return;
                    }
                }
            }
        }
        // amountOnSale, mixWholeSale and saleType come from the loaded draft's sale info. Every
        // other sale field comes from this screen's current state.
        JSONObject jsonSaleInfo = new JSONObject();
        // A draft loaded without sale info is sent with the sale fields this screen holds.
        SaleInfo saleInfo = createEntity.getSaleInfo() != null ? createEntity.getSaleInfo() : new SaleInfo();
        try {
            // This is the draft's overall amount on sale, not the sum of the SKU counts entered on
            // this screen.
            jsonSaleInfo.put("amountOnSale", saleInfo.getAmountOnSale());
            jsonSaleInfo.put("minOrderQuantity", miniCount);
            jsonSaleInfo.put("mixWholeSale", saleInfo.isMixWholeSale());
            // Only a priceAuth of exactly 1 is sent as true. The default 0 and any other value are
            // sent as false.
            if (priceAuth == 1)
                jsonSaleInfo.put("priceAuth", true);
            else
                jsonSaleInfo.put("priceAuth", false);
            jsonSaleInfo.put("quoteType", quotation);
            jsonSaleInfo.put("saleType", saleInfo.getSaleType());
            // A support value other than "1" or "2" leaves supportOnlineTrade out of the JSON
            // entirely.
            if ("1".equals(support)) {
                jsonSaleInfo.put("supportOnlineTrade", true);
            } else if ("2".equals(support)) {
                jsonSaleInfo.put("supportOnlineTrade", false);
            }
            // unit may still be null if the draft had no sale info and the deal screen was never
            // opened. JSONObject.put with null drops the key.
            jsonSaleInfo.put("unit", this.unit);
            // Price ranges are sent only in range mode. In per-SKU mode the prices travel inside
            // each skuInfos entry.
            if (quotation == 2) {
                JSONArray firstArr = new JSONArray();
                for (int i = 0; i < editlist1.size(); i++) {
                    AutoGe item = editlist1.get(i);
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
        } catch (Exception e) {
            e.printStackTrace();
        }

        // For each attribute the value falls back to the name when the value is empty. This
        // listing request also sends canCancel and isCheck, while commitDraft sends valueID
        // instead.
        JSONArray attrArr = new JSONArray();
        for (int i = 0; i < attrlist.size(); i++) {
            AttrValues item = attrlist.get(i);
            try {
                JSONObject jb = new JSONObject();
                jb.put("attributeID", item.getAttributeID());
                jb.put("attributeName", item.getAttributeName());
                jb.put("isCustom", item.isCustom());
                // For example, an attribute with an empty value and the name "cotton" is sent with
                // value "cotton".
                jb.put("value", TextUtils.isEmpty(item.getValue()) ? item.getName() : item.getValue());
                jb.put("canCancel", item.getCanCancel());
                jb.put("isCheck", item.getIsCheck());

                attrArr.put(jb);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // The shipping fields are sent exactly as held. A null field drops its key, because
        // JSONObject.put removes a name mapped to null.
        JSONObject shippingInfo = new JSONObject();
        try {
            shippingInfo.put("freightTemplateID", freightTemplateId);
            shippingInfo.put("sendGoodsAddressId", sendGoodsAddressId);
            shippingInfo.put("sendGoodsAddressText", sendGoodsAddressName);
            // Unlike commitDraft, this sends unitWeight even when it is an empty string.
            shippingInfo.put("unitWeight", unitWeight);


        } catch (Exception e) {
            e.printStackTrace();
        }


        // Each SKU row becomes price, count, cargo number, retail price and the attribute array
        // from addToJson. A row that fails to serialize is skipped, and the others are still sent.
        try {
            JSONArray bigAttr = new JSONArray();
            for (int i = 0; i < naturelist.size(); i++) {
                StockCountEntity sku = naturelist.get(i);
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("cargoNumber", sku.getCargoNumber());
                    obj.put("retailPrice", sku.getRetailPrice());
                    obj.put("amountOnSale", sku.getCount());
                    obj.put("attributes", addToJson(sku));
                    obj.put("price", sku.getPifaPrice());
                    bigAttr.put(obj);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // If any put below throws, the fields already added are kept and the request is still
            // sent.
            jsonStr.put("image", imagejson);
            jsonStr.put("description", description);
            jsonStr.put("attributes", attrArr);
            jsonStr.put("skuInfos", bigAttr);
            // The category name here comes from the loaded draft, while commitDraft reads it from
            // the category text view.
            jsonStr.put("categoryID", createEntity.getCategoryID());
            jsonStr.put("subject", goodName);
            jsonStr.put("categoryName", createEntity.getCategoryName());
            jsonStr.put("qualityLevel", createEntity.getQualityLevel());
            jsonStr.put("shippingInfo", shippingInfo);
            jsonStr.put("saleInfo", jsonSaleInfo);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The recogniseID is added to the map before signing so that it is part of the signed
        // parameters.
        map.put("recogniseID", recogniseID);
        RequestParams params = CommonUtils.getSignRequest(map);
        // The whole listing goes in one "jsonStr" body parameter, added after signing.
        params.addBodyParameter("jsonStr", jsonStr.toString());
        String url = NetConstant.PUT_AWAY;
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        // On "1" it closes the screen and opens the returned listing in a browser. On "-1" it
        // re-logs in and runs the whole of putaway again, including validation.
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                CommonUtils.showToast(activity, checkNetword);
                pdDialog.dismiss();
                btn_save.setEnabled(true);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    ResponseData<String> data = ResponseData.fromJson(responseInfo.result, String.class);
                    String respCode = data.getRespCode();
                    // The "1" branch does not dismiss the progress dialog or re-enable the button
                    // before the screen finishes.
                    if ("1".equals(respCode)) {
                        CommonUtils.showMyToast(activity, "编辑商品成功");
                        // The ChangeEvent lets EventBus subscribers reload, since this draft is
                        // now listed.
                        EventBus.getDefault().post(new ChangeEvent());
                        finish();
                        // The reply's data result is the new offer ID, which is used to build the
                        // page URL.
                        String id = data.getDataResult();
                        // This URL is wrapped by NetConstant's jump-link helper and opened with
                        // ACTION_VIEW in a new task, because the activity is already finishing.
                        String url = "https://m.1688.com/offer/" + id + ".html";
                        if (!TextUtils.isEmpty(url)) {
                            try {
                                // FLAG_ACTIVITY_NEW_TASK is set because the activity has already
                                // called finish.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(NetConstant.getJump1688Link(url)));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } catch (Exception e) {
                                // If starting the view intent throws, for example when no app can
                                // handle it, the same URL opens inside the app's own web screen
                                // instead.
                                Intent intent = new Intent(activity, AuthEstoreActivity.class);
                                intent.putExtra("isGoodsDetail", true);
                                intent.putExtra("url", url);
                                startActivity(intent);
                            }
                        }
                    } else if ("-1".equals(respCode)) {
                        // The retry repeats validation and rebuilds the JSON from the current
                        // fields, not from the previously built body.
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String loginStatus) {
                                if ("success".equals(loginStatus)) {
                                    putaway();
                                }
                            }
                        });
                    } else if ("-4".equals(respCode)) {
                        // A "-4" reply dismisses the dialog and re-enables the button before
                        // logging out.
                        pdDialog.dismiss();
                        btn_save.setEnabled(true);
                        CommonUtils.logout(activity);
                    } else {
                        pdDialog.dismiss();
                        btn_save.setEnabled(true);
                        CommonUtils.showMyToast(activity, data.getRespMsg());
                    }
                } catch (Exception e) {
                    // A reply that fails to parse only restores the UI and shows no message.
                    pdDialog.dismiss();
                    btn_save.setEnabled(true);
                }
            }
        });
    }

    /**
     * Builds one JSON entry per AttrValues of the SKU, holding its attribute ID and its name as
     * the value. A SKU with a null list gives an empty array, and an entry that throws is skipped.
     */
    private JSONArray addToJson(StockCountEntity node) {
        JSONArray array = new JSONArray();
        List<AttrValues> list = node.getAttrValues();
        // The list is read straight from the SKU row, so rows built by setData, by setSku or by
        // the stock editor are all handled the same way.
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                AttrValues item = list.get(i);
                try {
                    JSONObject jb = new JSONObject();
                    // A value named 常规规格 is sent with an empty attribute ID and the value 默认
                    // instead of its own ID and name.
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
     * Item 0 takes a photo and any other item opens the in-app gallery picker. The camera opens
     * only after CommonUtils reports it usable; otherwise the permissions are requested with code
     * 33.
     */
    private void getPictureDialog() {
        AlertDialog.Builder d = new AlertDialog.Builder(this);
        d.setTitle("选择照片来源");
        d.setItems(new String[]{"拍照", "相册中选"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item 0 is the camera entry in the two-item list.
                if (which == 0) {
                    // The camera and storage permissions are requested together.
                    // onRequestPermissionsResult then opens the camera using the same fixed
                    // filePath.
                    if (!CommonUtils.booleanisCameraUseable()) {
                        ActivityCompat.requestPermissions(DraftDetailActivity.this,
                                new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 33);
                    } else {
                        CameraUtils.openCamera(activity, tempPictureFile, filePath, HEAD1_RESULT_FOR_CAMERA);
                    }
                } else {
                    // The gallery result comes back with request code 2, and onActivityResult then
                    // only refreshes the grid.
                    Intent intent = new Intent(activity, TempChoosePicActivity.class);
                    startActivityForResult(intent, HEAD1_RESULT_FOR_GALLERY);
                }
            }
        }).show();
    }

    /**
     * Code 33 is the camera request sent from getPictureDialog. On a grant, the camera opens
     * straight away without the dialog being shown again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes are left to the superclass call above.
        if (requestCode == 33) {
            // Only the first requested permission, the camera, is checked.
            if (grantResults.length > 0 && permissions[0].equals(Manifest.permission.CAMERA) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                CameraUtils.openCamera(activity, tempPictureFile, filePath, HEAD1_RESULT_FOR_CAMERA);
            } else {
                CommonUtils.showMyToast(this, "请先授权摄像头权限");
            }
        }
    }

    /**
     * Each request code maps to the screen that was opened for it. Most cases check a specific
     * result code before reading extras, so a back press or cancel leaves the state unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request 1 and the gallery code only refresh the grid through loadingBitmap. This
            // method adds nothing to Bimp.drr for them.
            case 1:
                loadingBitmap();
                break;
            // Any resultCode, including a cancel, still runs loadingBitmap here.
            case HEAD1_RESULT_FOR_GALLERY:
                loadingBitmap();
                break;
            case 20:
                if (resultCode == 1) {
                    // The returned list replaces attrlist as a new instance, and both submit paths
                    // read it from the field.
                    attrlist = data.getParcelableArrayListExtra("attr");
                }
                break;
            // The camera writes to filePath, and a thumbnail of that file is what gets added and
            // later uploaded. A cancelled camera wrote nothing, so nothing is added.
            case HEAD1_RESULT_FOR_CAMERA:
                if (resultCode == RESULT_OK) {
                    uploadPictureFile = CommonUtils.getThumbUploadPath(filePath, this);
                    Bimp.drr.add(uploadPictureFile.getAbsolutePath());
                    loadingBitmap();
                }
                break;
            case KeyConstant.EDIT_STOCK_COUNT_REQUEST_CODE:
                // Result code 1 switches to range pricing and result code 2 switches to per-SKU
                // pricing. Each replaces the matching lists and shows the matching list view.
                if (resultCode == KeyConstant.EDIT_STOCK_COUNT_RESULT_CODE) {
                    // Range mode replaces both the price ranges and the SKU rows, so the counts
                    // typed in the editor are what get validated on listing.
                    quotation = 2;
                    proCountlv.setVisibility(View.VISIBLE);
                    stockCountlv.setVisibility(View.GONE);
                    editlist1.clear();
                    editlist1.addAll(data.getParcelableArrayListExtra("priceQujian"));
                    naturelist.clear();
                    naturelist.addAll(data.getParcelableArrayListExtra("stockMingxi"));
                    editAdapter2.notifyDataSetChanged();
                    // A missing minCount extra keeps the current value because it is used as the
                    // default.
                    miniCount = data.getIntExtra("minCount", miniCount);
                } else if (resultCode == KeyConstant.EDIT_STOCK_COUNT_RESULT_CODE2) {
                    // Per-SKU mode takes its rows from the "batch" extra and resizes the list to
                    // fit two rows or fewer.
                    quotation = 1;
                    proCountlv.setVisibility(View.GONE);
                    stockCountlv.setVisibility(View.VISIBLE);
                    naturelist.clear();
                    naturelist.addAll(data.getParcelableArrayListExtra("batch"));
                    getTotalHeightofListView(stockCountlv);
                    editAdapter.notifyDataSetChanged();
                    miniCount = data.getIntExtra("minCount", miniCount);
                }
                break;
            // A missing extra resets the value to 0, which sends priceAuth false.
            case KeyConstant.SPECIAL_SERVICE_REQUEST_CODE:
                if (resultCode == KeyConstant.SPECIAL_SERVICE_RESULT_CODE) {
                    pictureAuth = data.getIntExtra("pictureAuth", 0);
                    priceAuth = data.getIntExtra("priceAuth", 0);
                }
                break;
            // A missing extra sets the value to null. A null support sends no supportOnlineTrade
            // key and blocks putaway at its support check.
            case KeyConstant.DEAL_SERVICE_REQUEST_CODE:
                if (resultCode == KeyConstant.DEAL_SERVICE_RESULT_CODE) {
                    support = data.getStringExtra("support");
                    unit = data.getStringExtra("unit");
                }
                break;
            // The returned spec lists replace the current ones, and setSku(true) then rebuilds
            // every SKU row from them, which clears any counts and prices entered before.
            case 1000:
                if (resultCode == 1001) {
                    String text1 = data.getStringExtra("text1");
                    String text2 = data.getStringExtra("text2");
                    ArrayList<AttrValues> list1 = data.getParcelableArrayListExtra("speclist");
                    ArrayList<AttrValues> list2 = data.getParcelableArrayListExtra("speclist2");
                    speclist.clear();
                    speclist2.clear();
                    speclist.addAll(list1);
                    speclist2.addAll(list2);
                    // The titles returned by the spec screen are shown only when non-empty.
                    setSku(true, text1, text2);
                }
                break;
            // Any other result code keeps the current description.
            case 1004:
                if (resultCode == 1005) {
                    description = data.getStringExtra("description");
                }
                break;
            // All four shipping fields are taken from the result and are sent as returned by both
            // submit paths.
            case 1100:
                if (resultCode == 1101) {
                    sendGoodsAddressId = data.getStringExtra("sendGoodsAddressId");
                    sendGoodsAddressName = data.getStringExtra("sendGoodsAddressName");
                    freightTemplateId = data.getStringExtra("freightTemplateId");
                    unitWeight = data.getStringExtra("unitWeight");

                }
                break;
        }
    }

    /**
     * Measures every row unconstrained and adds up their heights. With more than two SKU rows, the
     * list keeps its current height and stockCountlv.setIntercept(false) is called. With two or
     * fewer rows, its height is set to fit. The total is returned.
     */
    private int getTotalHeightofListView(ListView listView) {
        ListAdapter mAdapter = listView.getAdapter();
        if (mAdapter == null) {
            return 0;
        }
        int totalHeight = 0;
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View mView = mAdapter.getView(i, null, listView);
            // Passing 0, 0 gives both dimensions an unspecified measure spec, so each row reports
            // its natural height.
            mView.measure(0, 0);
            totalHeight += mView.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // The branch checks naturelist and calls stockCountlv no matter which list was passed. It
        // is called only with stockCountlv.
        if (naturelist.size() > 2) {
            stockCountlv.setIntercept(false);
        } else {
            // For example, two rows of 80 px with a 1 px divider give 80 + 80 + 1 × (2 − 1) = 161
            // px.
            params.height = totalHeight + (listView.getDividerHeight() * (mAdapter.getCount() - 1));
        }
        listView.setLayoutParams(params);
        listView.requestLayout();
        return totalHeight;
    }

    /**
     * Moves the shared Bimp.max counter up by one when it differs from the image count, then posts
     * the grid refresh in both cases. For example, max 2 with 3 images becomes 3.
     */
    public void loadingBitmap() {
        // Equal values mean the counter already matches the image list, so only the refresh is
        // posted.
        if (Bimp.max == Bimp.drr.size()) {
            Message message = handler.obtainMessage();
            message.what = 1;
            handler.sendMessage(message);
        } else {
            // Each call moves the counter by only one step, even if several images were added.
            Bimp.max += 1;
            Message message = handler.obtainMessage();
            message.what = 1;
            handler.sendMessage(message);
        }
    }

    /**
     * Saves the current state as a draft without the validation putaway does. It sends the image
     * paths with the host prefix removed, the sale, shipping and attribute data, and the SKU rows.
     * On "1" it posts a ChangeEvent, dismisses the dialog and closes the screen.
     */
    private void commitDraft() {
        Map<String, String> map = new HashMap<>();
        map.put("version", "1");
        RequestParams params = CommonUtils.getSignRequest(map);

        // The host prefix is stripped the same way as in putaway, so stored paths stay relative to
        // the picture host.
        List<String> uploadImgPaths = new ArrayList<>();
        for (int i = 0; i < imagePaths.size(); i++) {
            String text = imagePaths.get(i);
            if (text.contains(NetConstant.ALI_PICTURE_HOST)) {
                uploadImgPaths.add(text.replaceAll(NetConstant.ALI_PICTURE_HOST, ""));
            } else {
                uploadImgPaths.add(text);
            }
        }
        JSONObject imagejson = new JSONObject();
        try {
            imagejson.put("images", new JSONArray(uploadImgPaths));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The sale info is built exactly as in putaway, including the priceAuth and support rules
        // and priceRanges only in range mode.
        JSONObject jsonSaleInfo = new JSONObject();
        // A draft loaded without sale info is sent with the sale fields this screen holds.
        SaleInfo saleInfo = createEntity.getSaleInfo() != null ? createEntity.getSaleInfo() : new SaleInfo();
        try {
            jsonSaleInfo.put("amountOnSale", saleInfo.getAmountOnSale());
            jsonSaleInfo.put("minOrderQuantity", miniCount);
            jsonSaleInfo.put("mixWholeSale", saleInfo.isMixWholeSale());
            if (priceAuth == 1)
                jsonSaleInfo.put("priceAuth", true);
            else
                jsonSaleInfo.put("priceAuth", false);
            jsonSaleInfo.put("quoteType", quotation);
            jsonSaleInfo.put("saleType", saleInfo.getSaleType());
            if ("1".equals(support)) {
                jsonSaleInfo.put("supportOnlineTrade", true);
            } else if ("2".equals(support)) {
                jsonSaleInfo.put("supportOnlineTrade", false);
            }
            jsonSaleInfo.put("unit", this.unit);
            if (quotation == 2) {
                JSONArray firstArr = new JSONArray();
                for (int i = 0; i < editlist1.size(); i++) {
                    AutoGe item = editlist1.get(i);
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
        } catch (Exception e) {
            e.printStackTrace();
        }
        JSONObject shippingInfo = new JSONObject();
        try {
            shippingInfo.put("freightTemplateID", freightTemplateId);
            shippingInfo.put("sendGoodsAddressId", sendGoodsAddressId);
            shippingInfo.put("sendGoodsAddressText", sendGoodsAddressName);
            // Unlike putaway, an empty weight is left out here instead of being sent as an empty
            // string.
            if (!TextUtils.isEmpty(unitWeight))
                shippingInfo.put("unitWeight", unitWeight);


        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each attribute carries valueID here in place of putaway's canCancel and isCheck. The
        // value falls back to the name when it is empty.
        JSONArray jsonAttributes = new JSONArray();
        for (int i = 0; i < attrlist.size(); i++) {
            AttrValues item = attrlist.get(i);
            try {
                JSONObject jb = new JSONObject();
                jb.put("attributeID", item.getAttributeID());
                jb.put("attributeName", item.getAttributeName());
                jb.put("isCustom", item.isCustom());
                jb.put("value", TextUtils.isEmpty(item.getValue()) ? item.getName() : item.getValue());
                // getAttrValueID may be null, and JSONObject.put then leaves the key out.
                jb.put("valueID", item.getAttrValueID());
                jsonAttributes.put(jb);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // An empty naturelist sends an empty skuInfos array, since no count or price is required
        // for a draft.
        JSONArray jsonSkuInfos = new JSONArray();
        if (naturelist.size() > 0) {
            for (int i = 0; i < naturelist.size(); i++) {
                StockCountEntity sku = naturelist.get(i);
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("amountOnSale", sku.getCount());
                    obj.put("cargoNumber", sku.getCargoNumber());
                    obj.put("retailPrice", sku.getRetailPrice());
                    obj.put("attributes", addToJson(sku));
                    obj.put("price", sku.getPifaPrice());
                    jsonSkuInfos.put(obj);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        // recogniseID goes inside this JSON body rather than into the signed form parameters as in
        // putaway.
        JSONObject jsonStr = new JSONObject();
        try {
            jsonStr.put("image", imagejson);
            jsonStr.put("shippingInfo", shippingInfo);
            jsonStr.put("description", description);
            jsonStr.put("saleInfo", jsonSaleInfo);
            jsonStr.put("attributes", jsonAttributes);
            jsonStr.put("categoryID", createEntity.getCategoryID());
            // The recogniseID tells the server which draft this body replaces.
            jsonStr.put("recogniseID", recogniseID);
            jsonStr.put("skuInfos", jsonSkuInfos);
            // The category name comes from the text view. It is empty if the draft had no category
            // name, because setData leaves the view unset then.
            String categoryName = tv_category.getText().toString();
            jsonStr.put("categoryName", categoryName);
            // The subject is sent only when the name field is non-empty, so a blank name does not
            // overwrite anything with an empty string.
            String goodName = et_goodName.getText().toString();
            if (!TextUtils.isEmpty(goodName))
                jsonStr.put("subject", goodName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The whole draft goes in one "jsonStr" body parameter after signing, as in putaway.
        params.addBodyParameter("jsonStr", jsonStr.toString());
        String url = NetConstant.COMMIT_DRAFT;
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        // On "-1" it re-logs in and runs commitDraft again, rebuilding the body from the current
        // fields.
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // Network failure shows a generic message that differs from the toast used by the
                // other requests.
                pdDialog.dismiss();
                btn_save.setEnabled(true);
                CommonUtils.showMyToast(activity, "请检查网络或联系客服");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    ResponseData<String> data = ResponseData.fromJson(responseInfo.result, String.class);

                    // The ChangeEvent lets EventBus subscribers reload the draft list before this
                    // screen finishes.
                    if ("1".equals(data.getRespCode())) {
                        EventBus.getDefault().post(new ChangeEvent());
                        pdDialog.dismiss();
                        CommonUtils.showMyToast(activity, "已保存至草稿箱");
                        finish();
                    } else if ("-1".equals(data.getRespCode())) {
                        // The progress dialog stays up during the re-login and the retried commit.
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {
                            @Override
                            public void secretSuccess(String loginStatus) {
                                if ("success".equals(loginStatus)) {
                                    commitDraft();
                                }
                            }
                        });
                    } else if ("-4".equals(data.getRespCode())) {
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
}
