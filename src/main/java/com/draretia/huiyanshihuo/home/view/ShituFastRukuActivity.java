/*
 * Runs a quick product-listing form seeded from a recognition result in the launching Intent: it
 * loads a prefilled template, lets the user edit images, name, specs, stock, prices, shipping and
 * trade options, then publishes the product or saves a draft. onCreate starts two independent
 * requests, a category ID conversion and the template fetch into item; whichever answers second
 * starts the SKU attribute query, whose result update and setSku turn into spec grids and
 * naturelist. Sub-screens hand edits back through onActivityResult into fields that modifyGoods
 * and saveDraft serialize. Saving first uploads local images in Bimp.drr, and only the last
 * successful upload of a batch triggers the submit.
 */
package com.draretia.huiyanshihuo.home.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.base.BaseActivity;
import com.draretia.huiyanshihuo.base.CommonAdapter;
import com.draretia.huiyanshihuo.base.ResponseData;
import com.draretia.huiyanshihuo.base.ResponseList;
import com.draretia.huiyanshihuo.base.ViewHolder;
import com.draretia.huiyanshihuo.home.adapter.GridPicAdapter;
import com.draretia.huiyanshihuo.home.model.AliAttribute;
import com.draretia.huiyanshihuo.home.model.AttrValues;
import com.draretia.huiyanshihuo.home.model.AutoGe;
import com.draretia.huiyanshihuo.home.model.CreateEntity;
import com.draretia.huiyanshihuo.home.model.NumStr;
import com.draretia.huiyanshihuo.home.model.Property;
import com.draretia.huiyanshihuo.home.model.SaleInfo;
import com.draretia.huiyanshihuo.home.model.ShiHuoEntity;
import com.draretia.huiyanshihuo.home.model.ShiTuEditHtmlBean;
import com.draretia.huiyanshihuo.home.model.ShiTuImgBig;
import com.draretia.huiyanshihuo.home.model.ShiTuType;
import com.draretia.huiyanshihuo.home.model.ShippingInfo;
import com.draretia.huiyanshihuo.home.model.ShituAttrValue;
import com.draretia.huiyanshihuo.home.model.ShituImg;
import com.draretia.huiyanshihuo.home.model.StockCountEntity;
import com.draretia.huiyanshihuo.main.view.MainActivity;
import com.draretia.huiyanshihuo.network.GetMessage;
import com.draretia.huiyanshihuo.network.NetConstant;
import com.draretia.huiyanshihuo.network.XutilsHttpClient;
import com.draretia.huiyanshihuo.push.KeyConstant;
import com.draretia.huiyanshihuo.util.CommonUtils;
import com.draretia.huiyanshihuo.util.DownloadUtils;
import com.draretia.huiyanshihuo.widget.photoview.Bimp;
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShituFastRukuActivity extends BaseActivity {
    @ViewInject(R.id.text1)
    private TextView text1;
    @ViewInject(R.id.et_goodName)
    private EditText et_goodName;
    @ViewInject(R.id.tv_count)
    private TextView tv_count;
    @ViewInject(R.id.tv_oriStockCount)
    private TextView tv_oriStockCount;
    @ViewInject(R.id.categoryText)
    private TextView categoryText;
    @ViewInject(R.id.tv_category)
    private TextView tv_category;
    @ViewInject(R.id.productText)
    private TextView productText;
    @ViewInject(R.id.tv_wuliuYunfei)
    private TextView tv_wuliuYunfei;
    @ViewInject(R.id.tuwenText)
    private TextView tuwenText;
    @ViewInject(R.id.tv_picText)
    private TextView tv_picText;
    @ViewInject(R.id.dealMsg)
    private TextView dealMsg;
    /**
     * tv_text1 and tv_text2 show the names of the first and second spec dimensions; setSku
     * overwrites them only with non-empty names, otherwise the layout text stays.
     */
    @ViewInject(R.id.colorText1)
    private TextView tv_text1;
    @ViewInject(R.id.sizeText)
    private TextView tv_text2;
    @ViewInject(R.id.t1)
    private TextView t1;

    @ViewInject(R.id.scrollView)
    private ScrollView scrollView;
    @ViewInject(R.id.attachGv)
    private GridView gridview;

    @ViewInject(R.id.btn_save)
    private TextView btn_save;

    /**
     * Tapping this view opens the web-view popup, which is anchored just below it.
     */
    @ViewInject(R.id.tv_errorInfo)
    private TextView tv_errorInfo;
    @ViewInject(R.id.btn_productMore)
    private TextView btn_productMore;
    @ViewInject(R.id.btn_dealMsgEdt)
    private TextView btn_dealMsgEdt;
    @ViewInject(R.id.btn_wuliuFeeEdt)
    private TextView btn_wuliuFeeEdt;
    @ViewInject(R.id.btn_specServiceEdt)
    private TextView btn_specServiceEdt;


    // 规格----------------------------------------------------------------------
    @ViewInject(R.id.tv_getStandard)
    private TextView tv_getStandard;
    /**
     * Opens the spec editor, but only after getChangeCateId has filled categoryID; until then a
     * tap does nothing.
     */
    @ViewInject(R.id.btn_more)
    private TextView btn_more;
    @ViewInject(R.id.gv_color)
    private GridView specGv;
    @ViewInject(R.id.gv_size)
    private GridView specGv2;
    @ViewInject(R.id.btn_addStockCount)
    private TextView btn_addStockCount;

    /**
     * Handed to the stock editor. setSku stores it: false when specs come from update, otherwise
     * whatever flag the spec editor returned.
     */
    private boolean isRuleSpec;

    /**
     * The two spec dimensions. Every SKU row in naturelist stands for one value of speclist, one
     * value of speclist2, or one pair of both. The adapters below display these same list
     * instances, so they are changed in place with clear and addAll, never reassigned.
     */
    private ArrayList<AttrValues> speclist;
    private ArrayList<AttrValues> speclist2;
    private CommonAdapter<AttrValues> specAdapter; // 规格
    private CommonAdapter<AttrValues> specAdapter2; // 规格

    private PopupWindow popupWindow;

    @ViewInject(R.id.leimulayout)
    private LinearLayout leimulayout;
    @ViewInject(R.id.colorlayout)
    private RelativeLayout colorlayout;
    @ViewInject(R.id.sizelayout)
    private RelativeLayout sizelayout;

    /**
     * Selection bounds read by the name watcher to find which character to remove when the name
     * grows past 60 bytes.
     */
    private int editStart;
    private int editEnd;

    // 图片----------------------------------------------------------------------
    private File tempPictureFile;
    private Uri photoUri;// the camera's media row (SDK 24 and up)
    /**
     * These request codes must match the cases in onActivityResult; both image requests end by
     * refreshing the grid.
     */
    private final int HEAD1_RESULT_FOR_CAMERA = 22;// 拍照
    private final int HEAD1_RESULT_FOR_GALLERY = 2;// 相册
    /**
     * SKU rows, each with stock count, prices, cargo number and the spec values it stands for.
     * setSku rebuilds it; the stock editor's results replace it; both submit paths serialize it as
     * the SKU array.
     */
    private ArrayList<StockCountEntity> naturelist;
    /**
     * Quote type sent as quoteType. With 1 each SKU row carries its own price (pifaPrice); with 2
     * the price ranges in editlist1 apply. setData seeds it from the template and the stock
     * editor's result code switches it.
     */
    private int quotation = 1;
    /**
     * Image URLs to submit, rebuilt by every save or draft: paths that are not local files go in
     * first, and the URLs of freshly uploaded files are appended once their batch completes. It is
     * null until the first save or draft creates it.
     */
    private List<String> delete;
    /**
     * Displays the paths in Bimp.drr; its edit mode is switched on in editStatus.
     */
    private GridPicAdapter attachAdapter;
    /**
     * Attributes derived from the spec values of the SKU rows by prepareNatureAttri, one entry per
     * distinct value; they are sent ahead of attrlist in the attribute array.
     */
    private ArrayList<AliAttribute> deletelist;
    /**
     * Index and URL pairs of the current upload batch; uploadPics clears it at the start of every
     * batch.
     */
    private List<NumStr> numlist = new ArrayList<>();
    private String unit;
    private File uploadPictureFile;
    /**
     * Trade type from the template or DealMsgActivity: "1" sends supportOnlineTrade true, "2"
     * sends false, and any other value leaves the key out. modifyGoods refuses to publish while it
     * is empty.
     */
    private String support;
    /**
     * Both flags hold 1 or 0 so they can go to SpecialServiceActivity as ints; only 1 turns into
     * true in the requests.
     */
    private int pictureAuth;
    private int priceAuth;
    /**
     * The category ID returned by the conversion request. It drives the SKU attribute query and
     * the spec editor, while the submitted category comes from item instead.
     */
    private String categoryID;
    /**
     * Product attributes shown and edited through GoodsPropertyActivity; setData seeds it from the
     * template and adds the article number entry.
     */
    private ArrayList<AttrValues> attrlist;
    /**
     * Recognition entity read from the launching Intent; its recognise ID, category, article
     * number and attributes feed the template request and both submits.
     */
    private ShiHuoEntity shitu;
    /**
     * Minimum order quantity sent as minOrderQuantity; seeded from the template and overwritten by
     * the stock editor.
     */
    private int miniCount;
    /**
     * Template returned by getBasicCreate, null until that response arrives. Both submit paths
     * read category, sale info and site from it, and update reads its attributes, so update must
     * not run before it is set.
     */
    private CreateEntity item;
    /**
     * Price ranges used when quotation is 2. This same instance is kept for the whole screen and
     * only cleared and refilled.
     */
    private ArrayList<AutoGe> editlist1;


    /**
     * Builds the web-view popup on first use and reuses it afterwards; the WebView settings are
     * applied again on every call, then the popup is shown below tv_errorInfo. A background
     * drawable is set because on older Android releases a PopupWindow only closes on outside
     * touches or the back key when it has one.
     */
    @SuppressLint("NewApi")
    private void preWebviewPopup() {
        if (popupWindow == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.popup_webview, null);
            wv = (WebView) view.findViewById(R.id.webView);
            popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());

            // From Lollipop on, a WebView blocks http resources inside https pages by default;
            // this mode lets them load.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
        }
        WebSettings webSettings = wv.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        popupWindow.showAsDropDown(tv_errorInfo);
    }

    /**
     * Assigned only in preWebviewPopup, when the popup is first inflated.
     */
    private WebView wv;

    /**
     * Chooses which of three endpoint sets (BASIC, STANDARD, ELEGANT) the template, upload and
     * publish requests use; BASIC also sends the picture-text button straight to the editor.
     */
    private ShiTuType type;
    /**
     * HTML description, taken from the template in setData and later from the editor's event;
     * publishing refuses an empty one.
     */
    private String description;
    /**
     * Last result of the HTML editor; its template ID and list go back to the editor when it is
     * reopened.
     */
    private ShiTuEditHtmlBean shiTuEditHtmlBean;
    /**
     * Shipping fields seeded from the template and replaced by WuliuYunfeiActivity's result;
     * unitWeight is sent only when it is non-empty.
     */
    private String sendGoodsAddressId;
    private String sendGoodsAddressName;
    private String freightTemplateId;
    private String unitWeight;

    /**
     * deletelist, naturelist, editlist1 and attrlist are created here before any network callback
     * can use them; the callbacks of the two requests started here run only after onCreate has
     * returned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shitu_fast_ruku);
        ViewUtils.inject(this);
        type = (ShiTuType) getIntent().getSerializableExtra("type");
        shitu = (ShiHuoEntity) getIntent().getSerializableExtra("");
        // Starts the category conversion right away. Both its callback and getBasicCreate's check
        // whether the other result is already present, so getGoodsNature starts once both have
        // arrived, whichever answers last.
        getChangeCateId(shitu.getCategoryID());
        deletelist = new ArrayList<>();
        naturelist = new ArrayList<>();
        editlist1 = new ArrayList<>();
        attrlist = new ArrayList<>();

        // Each label goes to CommonUtils.change with the range of its text before the asterisk (0
        // to 2 for 名称*) and a colour.
        text1.setText(CommonUtils.change("名称" + "*", 0, 2, "#5E5E5E"));
        t1.setText(CommonUtils.change("规格" + "*", 0, 2, "#5E5E5E"));

        tv_oriStockCount.setText(CommonUtils.change("初始库存数量*", 0, 6, "#5E5E5E"));

        categoryText.setText(CommonUtils.change("类目*", 0, 2, "#5E5E5E"));


        productText.setText(CommonUtils.change("产品属性*", 0, 4, "#5E5E5E"));

        tv_wuliuYunfei.setText(CommonUtils.change("物流运费*", 0, 4, "#5E5E5E"));

        tuwenText.setText(CommonUtils.change("图文详情*", 0, 4, "#5E5E5E"));

        dealMsg.setText(CommonUtils.change("现货交易信息*", 0, 6, "#5E5E5E"));

        // 规格的适配器
        speclist = new ArrayList<>();
        specAdapter = new CommonAdapter<AttrValues>(this, speclist, R.layout.item_guige_xuxian) {
            @Override
            public void convert(ViewHolder helper, AttrValues item) {
                helper.setText(R.id.tv, item.getName());
            }
        };
        specGv.setAdapter(specAdapter);

        // 规格的适配器
        speclist2 = new ArrayList<>();
        specAdapter2 = new CommonAdapter<AttrValues>(this, speclist2, R.layout.item_guige_xuxian) {
            @Override
            public void convert(ViewHolder helper, AttrValues item) {
                helper.setText(R.id.tv, item.getName());
            }
        };
        specGv2.setAdapter(specAdapter2);

        // The template response is handled after onCreate returns, by which time attachAdapter
        // below exists for setData to refresh.
        getBasicCreate();

        // Bimp.maxSize is static, so this cap of 5 images applies to every screen sharing Bimp
        // while this one is open.
        Bimp.maxSize = 5;
        attachAdapter = new GridPicAdapter(ShituFastRukuActivity.this);
        gridview.setAdapter(attachAdapter);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The grid shows one extra tile after the last image for adding. With 3 paths in
                // Bimp.drr, tapping position 3 opens the source picker; once 5 paths exist that
                // tile only shows the limit toast. Taps on existing images do nothing here.
                if (arg2 == Bimp.drr.size()) {
                    if (Bimp.drr.size() == Bimp.maxSize) {
                        CommonUtils.showToast(activity, "最多只能选择" + Bimp.maxSize + "张");
                    } else {
                        getPictureDialog();
                    }
                }
            }
        });

        // LengthFilter counts characters while the watcher counts GBK bytes, in which ASCII
        // characters take 1 byte and Chinese characters 2. So 60 Latin letters fit and a 61st
        // exceeds the byte limit, while 30 Chinese characters already reach 60 bytes.
        et_goodName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(61)});
        et_goodName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 统计字数
                String name = et_goodName.getText().toString();
                int length = 0;
                try {
                    // If GBK were unsupported the length would stay 0 and no trimming would
                    // happen.
                    length = name.getBytes("GBK").length;
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                tv_count.setText(length + "/60");
                editStart = et_goodName.getSelectionStart();
                editEnd = et_goodName.getSelectionEnd();
                // Once over 60 bytes, the character just before the cursor is removed (the last
                // one when the cursor is at the start, as after a template's name is set) and the
                // text is set again. Setting the text triggers this watcher once more, which then
                // measures the shortened value.
                if (length > 60) {
                    CommonUtils.showToast(activity, "商品名称超过限制");
                    if (editStart == 0) {
                        editStart = editEnd = s.length();
                    }
                    s.delete(editStart - 1, editEnd);
                    int tempSelection = editStart;
                    et_goodName.setText(s);
                    et_goodName.setSelection(tempSelection);
                }
            }
        });

        // Must follow the creation of attachAdapter, since editStatus switches that adapter into
        // edit mode.
        editStatus();
    }

    /**
     * 选择图片的方式
     */
    private void getPictureDialog() {
        // Index 0 opens the camera. Any other choice starts TempChoosePicActivity, whose OK result
        // only calls loadingBitmap; nothing is read from that result's Intent here.
        AlertDialog.Builder d = new AlertDialog.Builder(ShituFastRukuActivity.this);
        // 设置对话框的属性
        d.setTitle("选择照片来源");

        String[] item = new String[]{"拍照", "相册中选"};
        d.setItems(item, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    openCamera();
                } else {
                    Intent intent = new Intent(activity, TempChoosePicActivity.class);
                    startActivityForResult(intent, HEAD1_RESULT_FOR_GALLERY);
                }
            }
        }).show();
    }

    /**
     * Built once, when the activity object is constructed, from the external storage directory and
     * the current time, so every camera shot on this screen targets the same file.
     */
    private final String filePath = Environment.getExternalStorageDirectory() + "/"
            + String.valueOf(System.currentTimeMillis()) + "cirlce.jpg";

    /**
     * 打开照相机
     */
    private void openCamera() {
        // 开启系统照相功能
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        tempPictureFile = new File(filePath);

        Uri uri;
        // Before Android 7.0 the camera gets a file Uri and writes straight into filePath. From
        // 7.0 on, handing a file Uri to another app throws FileUriExposedException, so a
        // MediaStore row is inserted and its content Uri is used; the result handler then copies
        // that row into filePath.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {

            uri = Uri.fromFile(tempPictureFile);

        } else {

            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, tempPictureFile.getName());
            uri = photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

        }

        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);// 照片的输出位置
        startActivityForResult(openCameraIntent, HEAD1_RESULT_FOR_CAMERA);
    }

    /**
     * Message 1 refreshes the image grid; loadingBitmap posts it through this handler so the
     * refresh runs from the main looper's queue.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    attachAdapter.notifyDataSetChanged();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Validates the form and posts the publish request. It is reached from the save button when
     * there are no local images, from the last successful upload of a publish batch, and again
     * after a re-login. Every early return dismisses pdDialog and re-enables btn_save, because the
     * save click disabled the button and showed the dialog; a new early return has to do the same.
     */
    private void modifyGoods() {

        String goodName = et_goodName.getText().toString();
        if (TextUtils.isEmpty(goodName)) {
            pdDialog.dismiss();
            btn_save.setEnabled(true);
            CommonUtils.showToast(activity, "请输入商品名称");
            return;
        }

        int length = 0;
        try {
            length = goodName.getBytes("GBK").length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Same 60-byte GBK limit as the name watcher, checked again at submit time.
        if (length > 60) {
            pdDialog.dismiss();
            btn_save.setEnabled(true);
            CommonUtils.showToast(activity, "商品名称超过限制");
            return;
        }

        Map<String, String> map = new HashMap<>();

        // Range pricing needs at least one range row with non-zero start quantity and price in
        // each, plus a non-zero count in every SKU row; SKU prices are not checked. Rows are
        // numbered from 1 in the messages, so the third range row is reported as 第3行.
        if (quotation == 2) {
            if (editlist1.size() == 0) {
                pdDialog.dismiss();
                btn_save.setEnabled(true);
                CommonUtils.showToast(activity, "请完善初始库存数量");
                return;
            }
            for (int i = 0; i < editlist1.size(); i++) {
                AutoGe auto = editlist1.get(i);
                if (auto.getStartQuantity() == 0 || auto.getPrice() == 0) {
                    pdDialog.dismiss();
                    btn_save.setEnabled(true);
                    CommonUtils.showMyToast(activity, "价格区间第" + (i + 1) + "行数量或价格未完整");
                    return;
                }
            }
            for (int i = 0; i < naturelist.size(); i++) {
                StockCountEntity item = naturelist.get(i);
                if (item.getCount() == 0) {
                    pdDialog.dismiss();
                    btn_save.setEnabled(true);
                    CommonUtils.showMyToast(activity, "库存明细第" + (i + 1) + "数据未完整");
                    return;
                }
            }
        } else if (quotation == 1) {
            // Per-SKU pricing needs at least one SKU row, each with a non-zero count and
            // pifaPrice. Any quotation other than 1 or 2 skips every stock check.
            if (naturelist.size() == 0) {
                pdDialog.dismiss();
                btn_save.setEnabled(true);
                CommonUtils.showToast(activity, "请选择规格和数量");
                return;
            } else {
                for (int i = 0; i < naturelist.size(); i++) {
                    StockCountEntity item = naturelist.get(i);
                    if (item.getCount() == 0 || item.getPifaPrice() == 0) {
                        pdDialog.dismiss();
                        btn_save.setEnabled(true);
                        CommonUtils.showToast(activity, "请完善初始库存数量");
                        return;
                    }
                }
            }

        }

        // By this point delete holds the non-local paths plus any URLs appended by the finished
        // upload batch.
        if (delete.size() == 0) {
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

        // Category ID and name come from the template in item, not from the converted categoryID
        // field.
        map.put("version", "1");
        map.put("categoryID", item.getCategoryID());
        map.put("categoryName", item.getCategoryName());
        map.put("recogniseID", shitu.getRecogniseID());
        // 图片
        List<String> uploadImgPaths = new ArrayList<>();
        // Removes NetConstant.ALI_PICTURE_HOST, which setData prefixed to template images, so the
        // server gets back the relative paths it sent; uploaded URLs that lack the host pass
        // unchanged.
        for (int i = 0; i < delete.size(); i++) {
            String text = delete.get(i);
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
        map.put("image", imagejson.toString());

        // Only 1 maps to "true"; every other value, including the default 0, maps to "false".
        if (pictureAuth == 1) {
            map.put("pictureAuth", "true");
        } else {
            map.put("pictureAuth", "false");
        }

        // Amount on sale, sale type and the mixed wholesale flag come from the template; the other
        // fields come from the form state.
        JSONObject jsonSaleInfo = new JSONObject();
        try {
            jsonSaleInfo.put("amountOnSale", item.getSaleInfo().getAmountOnSale());
            jsonSaleInfo.put("minOrderQuantity", miniCount);
            jsonSaleInfo.put("mixWholeSale", item.getSaleInfo().isMixWholeSale());

            if (priceAuth == 1) {
                jsonSaleInfo.put("priceAuth", true);
            } else {
                jsonSaleInfo.put("priceAuth", false);
            }
            jsonSaleInfo.put("quoteType", quotation);

            jsonSaleInfo.put("saleType", item.getSaleInfo().getSaleType());
            //1:支持网上订购 2:不支持网上订购
            if ("1".equals(support)) {
                jsonSaleInfo.put("supportOnlineTrade", true);
            } else if ("2".equals(support)) {
                jsonSaleInfo.put("supportOnlineTrade", false);
            }
            jsonSaleInfo.put("unit", unit);
            // Price ranges are sent only for quote type 2, in editlist1 order.
            if (quotation == 2) {
                JSONArray firstArr = new JSONArray();
                for (int i = 0; i < editlist1.size(); i++) {
                    AutoGe item = editlist1.get(i);
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("price", item.getPrice());
                        obj.put("startQuantity", item.getStartQuantity());
                        firstArr.put(obj);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                jsonSaleInfo.put("priceRanges", firstArr);
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // Shipping values are sent exactly as the template or WuliuYunfeiActivity left them;
        // unitWeight is omitted when empty.
        JSONObject shippingInfo = new JSONObject();
        try {
            shippingInfo.put("freightTemplateID", freightTemplateId);
            shippingInfo.put("sendGoodsAddressId", sendGoodsAddressId);
            shippingInfo.put("sendGoodsAddressText", sendGoodsAddressName);
            if (!TextUtils.isEmpty(unitWeight)) {
                shippingInfo.put("unitWeight", unitWeight);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        map.put("subject", goodName);
        map.put("webSite", item.getWebSite());

        // SKU-derived attributes from deletelist come first, then product attributes from
        // attrlist; the two are simply concatenated.
        JSONArray attrArr = new JSONArray();
        for (int i = 0; i < deletelist.size(); i++) {
            AliAttribute item = deletelist.get(i);
            try {
                JSONObject jb = new JSONObject();
                jb.put("attributeID", item.getAttributeID());
                jb.put("attributeName", item.getAttributeName());
                jb.put("isCustom", item.isCustom());
                jb.put("value", item.getValue());
                jb.put("valueID", item.getValueID());
                attrArr.put(jb);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        for (int i = 0; i < attrlist.size(); i++) {
            AttrValues item = attrlist.get(i);
            try {
                JSONObject jb = new JSONObject();
                jb.put("attributeID", item.getAttributeID());
                jb.put("attributeName", item.getAttributeName());
                jb.put("isCustom", item.isCustom());
                jb.put("value", item.getName());
                jb.put("valueID", item.getAttrValueID());
                attrArr.put(jb);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        // Each SKU row becomes amountOnSale, cargoNumber, retailPrice, price and its spec values
        // built by addToJson.
        JSONArray bigAttr = new JSONArray();
        try {
            for (int i = 0; i < naturelist.size(); i++) {
                StockCountEntity e1 = naturelist.get(i);
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("amountOnSale", e1.getCount());
                    obj.put("cargoNumber", e1.getCargoNumber());
                    obj.put("retailPrice", e1.getRetailPrice());
                    obj.put("attributes", addToJson(e1));
                    obj.put("price", e1.getPifaPrice());
                    bigAttr.put(obj);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // Only the entries of map go through CommonUtils.getSignRequest; the five JSON body
        // parameters are added to its result afterwards.
        RequestParams params = CommonUtils.getSignRequest(map);

        params.addBodyParameter("jsonAttributes", attrArr.toString());
        params.addBodyParameter("jsonSkuInfos", bigAttr.toString());
        params.addBodyParameter("jsonSaleInfo", jsonSaleInfo.toString());
        params.addBodyParameter("jsonShippingInfo", shippingInfo.toString());
        params.addBodyParameter("jsonDescription", description);

        // type picks the publish endpoint from the same family as the upload and template
        // endpoints.
        String url = null;
        switch (type) {
            case BASIC:
                url = NetConstant.BASIC_TOOL_ADD;
                break;
            case STANDARD:
                url = NetConstant.STANDARD_TOOL_ADD;
                break;
            case ELEGANT:
                url = NetConstant.ELEGANT_TOOL_ADD;
                break;
        }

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
                    // Success closes the earlier screens of this flow through their static
                    // activity fields, closes this screen, and opens the returned value if there
                    // is one.
                    if ("1".equals(respCode)) {
                        if (HuiYanShiHuoActivity.activity != null) {
                            HuiYanShiHuoActivity.activity.finish();
                        }
                        if (ShiTuiCategoryActivity.activity != null) {
                            ShiTuiCategoryActivity.activity.finish();
                        }
                        if (Select3DModelActivity.activity != null) {
                            Select3DModelActivity.activity.finish();
                        }
                        if (PhotographActivity.activity != null) {
                            PhotographActivity.activity.finish();
                        }
                        ShituFastRukuActivity.this.finish();
                        CommonUtils.showMyToast(activity, "发布商品成功");
                        String url = data.getDataResult();
                        if (!TextUtils.isEmpty(url)) {
                            try {
                                // The returned value is turned into a link by NetConstant and
                                // opened with ACTION_VIEW in a new task. If starting it throws,
                                // for example ActivityNotFoundException when no app handles the
                                // link, AuthEstoreActivity opens with the raw value instead.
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
                        // After DownloadUtils.secretLogin reports "success", modifyGoods runs
                        // again from the start, with pdDialog still showing and btn_save still
                        // disabled.
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {

                            @Override
                            public void secretSuccess(String loginStatus) {
                                if ("success".equals(loginStatus)) {
                                    modifyGoods();
                                }
                            }
                        });
                    } else if ("-4".equals(respCode)) {
                        // Code -4 ends the session through CommonUtils.logout after restoring the
                        // button.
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
     * Uploads one local image. index is its position within this batch, size is the batch length,
     * and mode chooses draft (0) or publish (non-zero) once the whole batch is done.
     */
    private void uploadPic(final File file, final int index, final int size, final int mode) {
        // Each image is a separate signed POST carrying the file as body parameter "image", sent
        // to the upload endpoint for the current type.
        Map<String, String> map = new HashMap<>();
        map.put("version", "1");
        RequestParams params = CommonUtils.getSignRequest(map);

        params.addBodyParameter("image", file);

        String url = null;
        switch (type) {
            case BASIC:
                url = NetConstant.BASIC_UPLOAD_IMAGE;
                break;
            case STANDARD:
                url = NetConstant.STANDARD_UPLOAD_IMAGE;
                break;
            case ELEGANT:
                url = NetConstant.ELEGANT_UPLOAD_IMAGE;
                break;
        }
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
                    if ("1".equals(data.getRespCode())) {
                        ShiTuImgBig big = data.getDataResult();
                        ShituImg shituImg = big.getImage();
                        // numlist is shared by every upload in one batch and is cleared where
                        // each batch starts.
                        numlist.add(new NumStr(index, shituImg.getUrl()));
                        // Worked case: three files with indexes 0, 1 and 2 may finish as 2, 0, 1.
                        // Only the third success sees numlist.size() == 3; it sorts the pairs with
                        // NumStr's ordering and appends their URLs to delete, after the non-local
                        // paths already there.
                        if (numlist.size() == size) {
                            Collections.sort(numlist);
                            for (int j = 0; j < numlist.size(); j++) {
                                delete.add(numlist.get(j).getUrl());
                            }
                            // mode selects the follow-up: 0 saves a draft and any other value
                            // publishes. Exactly one of these runs, triggered by whichever upload
                            // completes last.
                            if (mode == 0) {
                                saveDraft();
                            } else {
                                modifyGoods();
                            }

                        }
                    } else if ("-1".equals(data.getRespCode())) {
                        // A re-login retries only this file with its original index, so the batch
                        // can still reach its full size.
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {

                            @Override
                            public void secretSuccess(String loginStatus) {
                                if ("success".equals(loginStatus)) {
                                    uploadPic(file, index, size, mode);
                                }
                            }
                        });
                    } else if ("-4".equals(data.getRespCode())) {
                        // A logout, an error code or an exception stops the batch: numlist never
                        // reaches size, so no submit follows.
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
     * Clears numlist and fires one request per file without waiting for the others. Indexes are
     * positions in list, not in Bimp.drr. Example: Bimp.drr holding [remote A, local B, remote C,
     * local D] gives list [B, D] with indexes 0 and 1, and delete ends as [A, C, url of B, url of
     * D].
     */
    private void uploadPics(final List<File> list, final int mode) {
        numlist.clear();
        for (int i = 0; i < list.size(); i++) {
            File file = list.get(i);
            uploadPic(file, i, list.size(), mode);
        }
    }

    /**
     * Only GetMessage.PICK_TUWEN is handled; a null bean leaves description unchanged but still
     * replaces shiTuEditHtmlBean.
     */
    @Override
    public void onEventMainThread(Message msg) {
        switch (msg.what) {
            case GetMessage.PICK_TUWEN:
                shiTuEditHtmlBean = (ShiTuEditHtmlBean) msg.obj;
                if (shiTuEditHtmlBean != null) {
                    description = shiTuEditHtmlBean.getHtml();
                }
                break;
        }
    }

    /**
     * Shown by the save and draft paths and dismissed by their validation branches and request
     * callbacks.
     */
    private ProgressDialog pdDialog;

    @OnClick({R.id.back, R.id.btn_save, R.id.tv_errorInfo, R.id.btn_more,
            R.id.btn_addStockCount, R.id.tv_picText, R.id.btn_productMore,
            R.id.btn_dealMsgEdt, R.id.btn_wuliuFeeEdt, R.id.btn_specServiceEdt})
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.back:
                showMyDialog();
                break;

            case R.id.btn_save:
                // Disables the button and shows a non-cancelable progress dialog before anything
                // is sent; both stay until a validation failure, a request failure, or success.
                numlist.clear();
                btn_save.setEnabled(false);
                pdDialog = ProgressDialog.show(this, "", "正在上传附件，请稍后……", true, false);
                List<File> filelist = new ArrayList<>();
                // delete is rebuilt from Bimp.drr: paths that exist as local files are queued for
                // upload, and any other path is taken as an already hosted image and kept as it
                // is.
                delete = new ArrayList<>();
                int size = Bimp.drr.size();
                if (size > 0) {
                    for (int i = 0; i < Bimp.drr.size(); i++) {
                        String path = Bimp.drr.get(i);
                        File file = new File(path);
                        if (file.exists()) {
                            filelist.add(file);
                        } else {
                            delete.add(path);
                        }
                    }
                }
                // With no local files the form goes straight to modifyGoods; otherwise the last
                // upload of the batch calls it, since mode 1 means publish.
                if (filelist.size() > 0) {
                    uploadPics(filelist, 1);
                } else {
                    modifyGoods();
                }
                break;

            case R.id.tv_errorInfo:
                preWebviewPopup();
                break;

            case R.id.btn_more:
                // The spec editor needs the converted categoryID, so the button does nothing until
                // getChangeCateId succeeds. The current spec lists go along, and request 1000
                // returns the edited ones with result 1001.
                if (!TextUtils.isEmpty(categoryID)) {
                    Intent intent = new Intent(activity, EditSetStandradActivity.class);
                    intent.putExtra("categoryId", categoryID);
                    intent.putParcelableArrayListExtra("speclist", speclist);
                    intent.putParcelableArrayListExtra("speclist2", speclist2);
                    startActivityForResult(intent, 1000);
                }
                break;

            case R.id.btn_addStockCount:
                // The stock editor gets the current ranges, SKU rows, isRuleSpec and minimum
                // quantity; which of its two result codes it returns decides quotation.
                Intent edit = new Intent(activity, EditStockCountActivity.class);
                edit.putParcelableArrayListExtra("priceQujian", editlist1);
                edit.putExtra("standard", naturelist);
                edit.putExtra("isRuleSpec", isRuleSpec);
                edit.putExtra("minCount", miniCount);
                startActivityForResult(edit, KeyConstant.EDIT_STOCK_COUNT_REQUEST_CODE);
                break;

            case R.id.tv_picText:
                // BASIC products, or any product that already has a description, open the editor
                // directly with the current HTML and, after an earlier edit, its template ID and
                // list; otherwise the template chooser opens first. Neither uses a request code:
                // description changes only through onEventMainThread.
                if (type == ShiTuType.BASIC || !TextUtils.isEmpty(description)) {
                    //进入编辑界面
                    Intent intent = new Intent(activity, TestActivity.class);
                    intent.putExtra("ShiHuoEntity", shitu);
                    intent.putExtra("description", description);
                    if (shiTuEditHtmlBean != null) {
                        intent.putExtra("descriptionTemplateId", shiTuEditHtmlBean.getDescriptionTemplateId());
                        intent.putParcelableArrayListExtra("list", (ArrayList) shiTuEditHtmlBean.getList());
                    }
                    intent.putExtra("type", type);
                    startActivity(intent);
                } else {
                    //选择模板界面
                    Intent intent = new Intent(activity, ShituStandardActivity.class);
                    intent.putExtra("ShiHuoEntity", shitu);
                    intent.putExtra("entrance", 0);
                    intent.putExtra("type", type);
                    startActivity(intent);
                }
                break;

            case R.id.btn_productMore:
                // Needs the template in item with a category ID. Request 20 returns the edited
                // attribute list with result code 1.
                if (item != null && !TextUtils.isEmpty(item.getCategoryID())) {
                    Intent intent = new Intent(activity, GoodsPropertyActivity.class);
                    intent.putExtra("isEdit", false);
                    intent.putExtra("categoryId", item.getCategoryID());
                    intent.putParcelableArrayListExtra("", attrlist);
                    startActivityForResult(intent, 20);
                }
                break;

            // Current unit and trade type go in; the result with DEAL_SERVICE_RESULT_CODE replaces
            // both.
            case R.id.btn_dealMsgEdt: {
                Intent intent = new Intent(activity, DealMsgActivity.class);
                intent.putExtra("unit", unit);
                intent.putExtra("support", support);
                startActivityForResult(intent, KeyConstant.DEAL_SERVICE_REQUEST_CODE);
                break;
            }

            // Current shipping values go in; request 1100 with result 1101 replaces all four.
            case R.id.btn_wuliuFeeEdt: {
                Intent intent = new Intent(this, WuliuYunfeiActivity.class);
                intent.putExtra("sendGoodsAddressId", sendGoodsAddressId);
                intent.putExtra("freightTemplateId", freightTemplateId);
                intent.putExtra("sendGoodsAddressName", sendGoodsAddressName);
                intent.putExtra("unitWeight", unitWeight);
                startActivityForResult(intent, 1100);
                break;
            }

            // Current auth flags go in as 1 or 0; the result with SPECIAL_SERVICE_RESULT_CODE
            // replaces both.
            case R.id.btn_specServiceEdt: {
                Intent intent = new Intent(this, SpecialServiceActivity.class);
                intent.putExtra("pictureAuth", pictureAuth);
                intent.putExtra("priceAuth", priceAuth);
                startActivityForResult(intent, KeyConstant.SPECIAL_SERVICE_REQUEST_CODE);
                break;
            }

            default:
                break;
        }

    }

    /**
     * Shown for the back button and the back key. Confirming uploads local images with mode 0 and
     * then saves a draft; cancelling finishes without saving. Unlike the save button, this path
     * leaves btn_save enabled.
     */
    private void showMyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("是否保存到草稿箱？");
        builder.setPositiveButton("确定", (arg0, arg1) -> {
            pdDialog = ProgressDialog.show(ShituFastRukuActivity.this, "", "正在上传附件，请稍后……", true, false);
            List<File> filelist = new ArrayList<>();
            delete = new ArrayList<>();
            int size = Bimp.drr.size();
            if (size > 0) {
                for (int i = 0; i < Bimp.drr.size(); i++) {
                    String path = Bimp.drr.get(i);
                    File file = new File(path);
                    if (file.exists()) {
                        filelist.add(file);
                    } else {
                        delete.add(path);
                    }

                }
            }
            if (filelist.size() > 0) {
                uploadPics(filelist, 0);
            } else {
                saveDraft();
            }
        });

        builder.setNegativeButton("取消", (dialogInterface, i) -> ShituFastRukuActivity.this.finish());
        builder.show();
    }

    /**
     * Returning true for the back key stops the default handling from finishing the activity; the
     * draft dialog decides instead. Other keys get the normal behaviour.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showMyDialog();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * 保存到草稿箱
     */
    private void saveDraft() {

        // Builds the same image, sale, shipping, attribute and SKU JSON as modifyGoods, but checks
        // nothing and sends it all inside one jsonStr parameter to COMMIT_DRAFT. The endpoint does
        // not depend on type.
        Map<String, String> map = new HashMap<>();
        map.put("version", "1");

        RequestParams params = CommonUtils.getSignRequest(map);

        List<String> uploadImgPaths = new ArrayList<>();
        for (int i = 0; i < delete.size(); i++) {
            String text = delete.get(i);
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

        JSONObject jsonSaleInfo = new JSONObject();
        try {
            jsonSaleInfo.put("amountOnSale", item.getSaleInfo().getAmountOnSale());
            jsonSaleInfo.put("minOrderQuantity", miniCount);
            jsonSaleInfo.put("mixWholeSale", item.getSaleInfo().isMixWholeSale());

            if (priceAuth == 1) {
                jsonSaleInfo.put("priceAuth", true);
            } else {
                jsonSaleInfo.put("priceAuth", false);
            }
            jsonSaleInfo.put("quoteType", quotation);

            jsonSaleInfo.put("saleType", item.getSaleInfo().getSaleType());
            //1:支持网上订购 2:不支持网上订购
            if ("1".equals(support)) {
                jsonSaleInfo.put("supportOnlineTrade", true);
            } else if ("2".equals(support)) {
                jsonSaleInfo.put("supportOnlineTrade", false);
            }
            jsonSaleInfo.put("unit", unit);
            if (quotation == 2) {
                JSONArray firstArr = new JSONArray();
                for (int i = 0; i < editlist1.size(); i++) {
                    AutoGe item = editlist1.get(i);
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("price", item.getPrice());
                        obj.put("startQuantity", item.getStartQuantity());
                        firstArr.put(obj);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                jsonSaleInfo.put("priceRanges", firstArr);
            }

        } catch (Exception e1) {
            e1.printStackTrace();
        }
        JSONObject shippingInfo = new JSONObject();
        try {
            shippingInfo.put("freightTemplateID", freightTemplateId);
            shippingInfo.put("sendGoodsAddressId", sendGoodsAddressId);
            shippingInfo.put("sendGoodsAddressText", sendGoodsAddressName);
            if (!TextUtils.isEmpty(unitWeight)) {
                shippingInfo.put("unitWeight", unitWeight);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        JSONArray jsonAttributes = new JSONArray();
        if (deletelist.size() > 0) {
            for (int i = 0; i < deletelist.size(); i++) {
                AliAttribute item = deletelist.get(i);
                try {
                    JSONObject jb = new JSONObject();
                    jb.put("attributeID", item.getAttributeID());
                    jb.put("attributeName", item.getAttributeName());
                    jb.put("isCustom", item.isCustom());
                    jb.put("value", item.getValue());
                    jb.put("valueID", item.getValueID());
                    jsonAttributes.put(jb);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        if (attrlist.size() > 0) {
            for (int i = 0; i < attrlist.size(); i++) {
                AttrValues item = attrlist.get(i);
                try {
                    JSONObject jb = new JSONObject();
                    jb.put("attributeID", item.getAttributeID());
                    jb.put("attributeName", item.getAttributeName());
                    jb.put("isCustom", item.isCustom());
                    jb.put("value", item.getName());
                    jb.put("valueID", item.getAttrValueID());
                    jsonAttributes.put(jb);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }

        JSONArray jsonSkuInfos = new JSONArray();
        try {
            for (int i = 0; i < naturelist.size(); i++) {
                StockCountEntity e1 = naturelist.get(i);
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("amountOnSale", e1.getCount());
                    obj.put("cargoNumber", e1.getCargoNumber());
                    obj.put("retailPrice", e1.getRetailPrice());
                    obj.put("attributes", addToJson(e1));
                    obj.put("price", e1.getPifaPrice());
                    jsonSkuInfos.put(obj);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        JSONObject jsonStr = new JSONObject();

        try {
            jsonStr.put("image", imagejson);
            jsonStr.put("shippingInfo", shippingInfo);
            jsonStr.put("description", description);
            jsonStr.put("skuInfos", jsonSkuInfos);
            jsonStr.put("saleInfo", jsonSaleInfo);
            jsonStr.put("attributes", jsonAttributes);

            jsonStr.put("categoryID", item.getCategoryID());
            jsonStr.put("recogniseID", shitu.getRecogniseID());
            // The category name is read from tv_category, which setData filled from the template.
            String categoryName = tv_category.getText().toString();
            jsonStr.put("categoryName", categoryName);
            String goodName = et_goodName.getText().toString();
            // An empty name is left out of the draft instead of blocking the save.
            if (!TextUtils.isEmpty(goodName)) {
                jsonStr.put("subject", goodName);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        params.addBodyParameter("jsonStr", jsonStr.toString());
        String url = NetConstant.COMMIT_DRAFT;
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        // The draft callbacks never touch btn_save, as the draft path never disabled it.
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                pdDialog.dismiss();
                CommonUtils.showMyToast(activity, "请检查网络或联系客服");
            }

            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    ResponseData<String> data = ResponseData.fromJson(arg0.result, String.class);
                    // A saved draft closes this screen and opens MainActivity.
                    if ("1".equals(data.getRespCode())) {
                        pdDialog.dismiss();
                        CommonUtils.showMyToast(activity, "已保存至草稿箱");
                        finish();
                        MainActivity.open(ShituFastRukuActivity.this);
                    } else if ("-1".equals(data.getRespCode())) {
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {

                            @Override
                            public void secretSuccess(String loginStatus) {
                                if ("success".equals(loginStatus)) {
                                    saveDraft();
                                }
                            }
                        });
                    } else {
                        pdDialog.dismiss();
                        CommonUtils.showMyToast(activity, data.getRespMsg());
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Converts the recognition category ID through CATEGORYID_TRANSFER and stores the answer in
     * categoryID. The SKU query needs both this and item: when the template has already arrived
     * this callback starts getGoodsNature, otherwise getBasicCreate's callback does, finding
     * categoryID set. After a re-login it retries with the same ID.
     */
    private void getChangeCateId(String categoryId) {
        Map<String, String> map = new HashMap<>();
        map.put("version", "1");
        map.put("categoryID", categoryId);
        RequestParams params = CommonUtils.getSignRequest(map);
        // 网址加签名
        String url = NetConstant.CATEGORYID_TRANSFER;
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);

        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                CommonUtils.showMyToast(activity, "请检查网络或联系客服");
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    ResponseData<String> data = ResponseData.fromJson(arg0.result, String.class);
                    if ("1".equals(data.getRespCode())) {
                        categoryID = data.getDataResult();
                        if (item != null) {
                            getGoodsNature();
                        }
                    } else if ("-1".equals(data.getRespCode())) {
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {

                            @Override
                            public void secretSuccess(String loginStatus) {
                                if ("success".equals(loginStatus)) {
                                    getChangeCateId(categoryId);
                                }
                            }
                        });
                    } else {
                        CommonUtils.showMyToast(activity, data.getRespMsg());
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Puts every edit control and the image grid into edit mode and labels the button 保存.
     */
    private void editStatus() {
        btn_save.setText("保存");
        et_goodName.setEnabled(true);

        btn_more.setEnabled(true);
        btn_addStockCount.setEnabled(true);
        attachAdapter.setEdit(true);

        btn_specServiceEdt.setEnabled(true);
        btn_wuliuFeeEdt.setEnabled(true);
        btn_dealMsgEdt.setEnabled(true);
        btn_productMore.setEnabled(true);
        tv_picText.setEnabled(true);
    }

    /**
     * Moves Bimp.max one step toward Bimp.drr.size() unless they are already equal, and always
     * posts message 1 so the grid refreshes. Example: max 2 with 4 paths becomes 3 after one call
     * and 4 after the next.
     */
    public void loadingBitmap() {
        if (Bimp.max == Bimp.drr.size()) {
            Message message = handler.obtainMessage();
            message.what = 1;
            handler.sendMessage(message);
        } else {
            Bimp.max++;
            Message message = handler.obtainMessage();
            message.what = 1;
            handler.sendMessage(message);
        }
    }

    /**
     * Two passes. The first handles the image requests and only on RESULT_OK; the second matches
     * each request code against the custom result code its screen replies with, so those screens
     * must answer with their own codes rather than RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Request 1 and the gallery request only refresh the grid.
                case 1:
                    loadingBitmap();
                    break;
                case HEAD1_RESULT_FOR_GALLERY:
                    loadingBitmap();
                    break;

                case HEAD1_RESULT_FOR_CAMERA:
                    // The photo in the media row is read into filePath first.
                    if (photoUri != null) {
                        try {
                            // Copies the MediaStore row into filePath in 8 KB chunks until read
                            // returns no more bytes. Before Android 7.0 photoUri stays null,
                            // because the camera already wrote filePath directly.
                            InputStream in = getContentResolver().openInputStream(photoUri);
                            FileOutputStream out = new FileOutputStream(filePath);
                            byte[] buffer = new byte[8192];
                            for (int n; (n = in.read(buffer)) > 0; ) {
                                out.write(buffer, 0, n);
                            }
                            in.close();
                            out.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // The file from CommonUtils.getThumbUploadPath, not the raw photo, is added to
                    // Bimp.drr; it is kept in uploadPictureFile so onDestroy can delete it.
                    uploadPictureFile = CommonUtils.getThumbUploadPath(filePath, this);
                    Bimp.drr.add(uploadPictureFile.getAbsolutePath());
                    loadingBitmap();
                    break;

                default:
                    break;
            }
        }

        switch (requestCode) {
            case 20:
                // Result 1 replaces attrlist with the list object from the returned Intent.
                if (resultCode == 1) {
                    attrlist = data.getParcelableArrayListExtra("attr");
                }
                break;

            case KeyConstant.EDIT_STOCK_COUNT_REQUEST_CODE:
                // Range pricing result: quotation becomes 2, editlist1 is refilled in place, and
                // naturelist is replaced by the returned list; minCount keeps its old value if the
                // extra is missing.
                if (resultCode == KeyConstant.EDIT_STOCK_COUNT_RESULT_CODE) {
                    quotation = 2;
                    editlist1.clear();
                    ArrayList<AutoGe> priceList = data.getParcelableArrayListExtra("priceQujian");
                    editlist1.addAll(priceList);
                    naturelist = data.getParcelableArrayListExtra("stockMingxi");
                    miniCount = data.getIntExtra("minCount", miniCount);
                } else if (resultCode == KeyConstant.EDIT_STOCK_COUNT_RESULT_CODE2) {
                    quotation = 1;
                    naturelist.clear();
                    ArrayList<StockCountEntity> edit = data.getParcelableArrayListExtra("batch");
                    naturelist.addAll(edit);
                    miniCount = data.getIntExtra("minCount", miniCount);
                }
                break;

            // Either flag falls back to 0 when its extra is missing.
            case KeyConstant.SPECIAL_SERVICE_REQUEST_CODE:
                if (resultCode == KeyConstant.SPECIAL_SERVICE_RESULT_CODE) {
                    pictureAuth = data.getIntExtra("pictureAuth", 0);
                    priceAuth = data.getIntExtra("priceAuth", 0);
                }
                break;

            case KeyConstant.DEAL_SERVICE_REQUEST_CODE:
                if (resultCode == KeyConstant.DEAL_SERVICE_RESULT_CODE) {
                    support = data.getStringExtra("support");
                    unit = data.getStringExtra("unit");
                }
                break;

            // The spec editor's lists go to setSku, which clears naturelist whenever either list
            // is non-empty, so counts and prices entered earlier are lost.
            case 1000:
                if (resultCode == 1001) {
                    boolean isRuleSpec = data.getBooleanExtra("isRuleSpec", false);
                    String text1 = data.getStringExtra("text1");
                    String text2 = data.getStringExtra("text2");

                    ArrayList<AttrValues> list1 = data.getParcelableArrayListExtra("speclist");
                    ArrayList<AttrValues> list2 = data.getParcelableArrayListExtra("speclist2");
                    setSku(isRuleSpec, text1, text2, list1, list2);
                }
                break;
            // Result 1003 replaces the contents of naturelist with the returned batch.
            case 1002:
                if (resultCode == 1003) {
                    naturelist.clear();
                    ArrayList<StockCountEntity> edit = data.getParcelableArrayListExtra("batch");
                    naturelist.addAll(edit);
                }
                break;

            // Result 1101 replaces all four shipping fields, including unitWeight, which may come
            // back null.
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
     * Turns a SKU row's spec values into an array of {attributeID, attributeValue}. A value named
     * 常规规格 is sent with an empty attributeID and 默认 as its value. A row whose value list is null
     * gives an empty array.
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
     * Opens PhotoClipActivity with the given image path under request code 200.
     */
    public void startClipActivity(String path) {
        Intent intent = new Intent(ShituFastRukuActivity.this, PhotoClipActivity.class);
        intent.putExtra("path", path);
        startActivityForResult(intent, 200);
    }

    /**
     * 准备定制参数字段的集合
     */
    private void prepareNatureAttri() {
        // Rebuilds deletelist from every spec value of every SKU row. With two dimensions each
        // value appears in several rows (Red in Red-S and Red-M), so the contains check keeps one
        // entry per value, relying on AliAttribute's equality.
        deletelist.clear();
        for (int i = 0; i < naturelist.size(); i++) {
            StockCountEntity item = naturelist.get(i);
            ArrayList<AttrValues> local = item.getAttrValues();
            if (local != null)
                try {
                    if (local.size() > 0) {
                        for (int j = 0; j < local.size(); j++) {
                            AttrValues av = local.get(j);
                            AliAttribute attribute = new AliAttribute();
                            // A value named 默认 becomes a custom attribute with empty attribute and
                            // value IDs.
                            if ("默认".equals(av.getName())) {
                                attribute.setAttributeID("");
                                attribute.setAttributeName(av.getAttributeName());
                                attribute.setCustom(true);
                                attribute.setValue("默认");
                                attribute.setValueID("");
                            } else {
                                attribute.setAttributeID(av.getAttributeID());
                                attribute.setAttributeName(av.getAttributeName());
                                attribute.setCustom(av.isCustom());
                                attribute.setValue(av.getName());
                                attribute.setValueID(av.getAttrValueID());
                            }
                            if (!deletelist.contains(attribute)) {
                                deletelist.add(attribute);
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Bimp holds static state, so its images and temporary files are cleared when this screen
        // goes away.
        Bimp.clearBitmapDataAndTempFile();
        loadingBitmap();
        // Only the most recent camera thumbnail is tracked and deleted here.
        if (uploadPictureFile != null && uploadPictureFile.exists()) {
            uploadPictureFile.delete();
        }
    }

    /**
     * 获取编辑页面参数
     */
    private void getBasicCreate() {
        // Sends the recognition ID, category, article number and recognised attributes to the
        // template-create endpoint for the type; the CreateEntity answer becomes item and fills
        // the form through setData.
        Map<String, String> map = new HashMap<>();
        map.put("version", "1");

        JSONArray attrArr = new JSONArray();
        // Without shitu the request carries only the version and an empty attribute array.
        if (shitu != null) {
            map.put("recogniseID", shitu.getRecogniseID());
            map.put("categoryID", shitu.getCategoryID());
            map.put("articleNumber", shitu.getArticleNumber());
            List<ShituAttrValue> attributes = shitu.getAttributes();
            for (int i = 0; i < attributes.size(); i++) {
                ShituAttrValue item = attributes.get(i);
                try {
                    JSONObject jb = new JSONObject();
                    jb.put("attributeID", item.getAttributeID());
                    jb.put("attributeName", item.getAttributeName());
                    jb.put("isCustom", item.isCustom());
                    jb.put("value", item.getValue());
                    jb.put("valueID", item.getValueID());
                    attrArr.put(jb);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        RequestParams params = CommonUtils.getSignRequest(map);
        params.addBodyParameter("jsonStr", attrArr.toString());

        String url = null;
        switch (type) {
            case BASIC:
                url = NetConstant.BASIC_TEMPLATE_CREATE;
                break;
            case STANDARD:
                url = NetConstant.STANDARD_TEMPLATE_CREATE;
                break;
            case ELEGANT:
                url = NetConstant.ELEGANT_TEMPLATE_CREATE;
                break;
        }
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                CommonUtils.showMyToast(activity, "请检查网络或联系客服");
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    ResponseData<CreateEntity> data = ResponseData.fromJson(arg0.result, CreateEntity.class);
                    if ("1".equals(data.getRespCode())) {
                        item = data.getDataResult();
                        // Starts the SKU query only if getChangeCateId has already answered;
                        // otherwise that callback will start it.
                        if (!TextUtils.isEmpty(categoryID)) {
                            getGoodsNature();
                        }
                        setData();
                    } else if ("-1".equals(data.getRespCode())) {
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {

                            @Override
                            public void secretSuccess(String loginStatus) {
                                if ("success".equals(loginStatus)) {
                                    getBasicCreate();
                                }
                            }
                        });
                    } else {
                        CommonUtils.showMyToast(activity, data.getRespMsg());
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * 设置数据到数据层
     */
    @SuppressWarnings("deprecation")
    private void setData() {
        // Copies the template into the form. Images are prefixed with NetConstant.ALI_PICTURE_HOST
        // so Bimp.drr holds full URLs; since those are not local files, saving keeps them in
        // delete and the submit strips the prefix again.
        if (item != null) {
            tv_category.setText(item.getCategoryName());
            et_goodName.setText(item.getSubject());
            description = item.getDescription();
            SaleInfo saleInfo = item.getSaleInfo();
            quotation = saleInfo.getQuoteType();

            List<String> images = item.getImage().getImages();
            List<String> image = new ArrayList<>();
            for (int i = 0; i < images.size(); i++) {
                image.add(NetConstant.ALI_PICTURE_HOST + images.get(i));
            }
            // The template's images replace whatever Bimp.drr held before.
            Bimp.drr.clear();
            Bimp.drr.addAll(image);
            attachAdapter.notifyDataSetChanged();

            boolean ishuohao = false;
            List<AttrValues> attributes = item.getAttributes();
            for (int i = 0; i < attributes.size(); i++) {
                AttrValues aa = attributes.get(i);
                AttrValues av = new AttrValues(aa.getValueID(), aa.getValue(),
                        aa.isCustom(), aa.getAttributeID(),
                        aa.getAttributeName());
                // The attribute with ID "1398" takes the article number from shitu. If the
                // template has none, one named 货号 is appended with that number, so attrlist always
                // ends up with such an entry.
                if (av.getAttributeID().equals("1398")) {
                    av.setName(shitu.getArticleNumber());
                    ishuohao = true;
                }
                attrlist.add(av);
            }
            if (!ishuohao) {
                AttrValues av = new AttrValues();
                av.setAttributeID("1398");
                av.setAttributeName("货号");
                av.setName(shitu.getArticleNumber());
                attrlist.add(av);
            }
            // unit comes from the template, while support is always set to "1" below instead of
            // being read from saleInfo.
            unit = saleInfo.getUnit();
            //1:支持网上订购 2:不支持网上订购
            support = "1";
            miniCount = saleInfo.getMinOrderQuantity();

            // unitWeight is not seeded here, so it stays null until WuliuYunfeiActivity returns
            // one.
            ShippingInfo shippingInfo = item.getShippingInfo();
            sendGoodsAddressId = shippingInfo.getSendGoodsAddressId();
            freightTemplateId = shippingInfo.getFreightTemplateID();
            sendGoodsAddressName = shippingInfo.getSendGoodsAddressText();
            // Template booleans become 1 or 0 for SpecialServiceActivity.
            if (saleInfo.isPriceAuth()) {
                priceAuth = 1;
            } else {
                priceAuth = 0;
            }

            if (item.isPictureAuth()) {
                pictureAuth = 1;
            } else {
                pictureAuth = 0;
            }
        }
    }

    /**
     * Requests the SKU attributes of the converted categoryID and passes them to update; it
     * retries after a re-login and logs out on -4.
     */
    private void getGoodsNature() {
        Map<String, String> map = new HashMap<>();
        map.put("version", "1");
        map.put("categoryId", categoryID);
        RequestParams params = CommonUtils.getSignRequest(map);
        // 网址加签名
        String url = NetConstant.QUERY_ALIBABA_CATEGORY_SKU_ATTRS;
        HttpUtils httpUtils = XutilsHttpClient.getInstance(this);

        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                CommonUtils.showToast(activity, checkNetword);
            }

            public void onSuccess(ResponseInfo<String> arg0) {
                try {
                    ResponseList<Property> result = ResponseList.fromJson(
                            arg0.result, Property.class);
                    if ("1".equals(result.getRespCode())) {
                        update(result.getDataResult());
                    } else if ("-1".equals(result.getRespCode())) {
                        DownloadUtils.secretLogin(activity, new DownloadUtils.OnSecretSuccess() {

                            @Override
                            public void secretSuccess(String loginStatus) {
                                if ("success".equals(loginStatus)) {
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

                }
            }
        });
    }

    /**
     * Uses only the first two properties as spec dimensions; for each one, the template values
     * with the same attribute ID become pre-checked entries. Example: properties [Color, Size]
     * with template values Color=Red, Color=Blue and Size=M give list1 [Red, Blue] and list2 [M],
     * and setSku makes Red-M and Blue-M. Further properties are ignored, and item must already be
     * set.
     */
    private void update(List<Property> data) {
        String text1 = null;
        String text2 = null;

        List<AttrValues> list1 = new ArrayList<>();
        List<AttrValues> list2 = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            isRuleSpec = false;
            Property property = data.get(i);
            if (i == 0) {
                text1 = property.getName();

                AttrValues attrValues;
                //判断勾选信息
                List<AttrValues> listcheck = item.getAttributes();
                for (AttrValues aa : listcheck) {
                    if (property.getAttrID().equals(aa.getAttributeID())) {
                        attrValues = new AttrValues(aa.getValueID(), aa.getValue(), aa.isCustom(), aa.getAttributeID(), aa.getAttributeName());
                        attrValues.setIsCheck(1);
                        list1.add(attrValues);
                    }
                }
            } else if (i == 1) {
                text2 = property.getName();
                AttrValues attrValues;
                //判断勾选信息
                List<AttrValues> listcheck = item.getAttributes();
                for (AttrValues aa : listcheck) {
                    if (property.getAttrID().equals(aa.getAttributeID())) {
                        attrValues = new AttrValues(aa.getValueID(), aa.getValue(), aa.isCustom(), aa.getAttributeID(), aa.getAttributeName());
                        attrValues.setIsCheck(1);
                        list2.add(attrValues);
                    }
                }
            }
        }
        // Specs from this path always pass false as isRuleSpec; a null name for a dimension leaves
        // its label as the layout set it.
        this.setSku(false, text1, text2, list1, list2);
    }

    /**
     * 设置规格并生成库存明细
     */
    private void setSku(boolean isRuleSpec, String text1, String text2, List<AttrValues> list1, List<AttrValues> list2) {
        // Stores the spec lists and, when at least one is non-empty, rebuilds naturelist from
        // scratch. One non-empty list gives one row per value; two give the cross product named
        // "first-second", e.g. [Red, Blue] × [S, M, L] gives six rows, Red-S through Blue-L, each
        // holding both values. If both lists are empty, naturelist stays as it was.
        this.isRuleSpec = isRuleSpec;
        if (!TextUtils.isEmpty(text1)) {
            tv_text1.setText(text1);
        }
        if (!TextUtils.isEmpty(text2)) {
            tv_text2.setText(text2);
        }

        // Filled in place because specAdapter and specAdapter2 display these very instances.
        speclist.clear();
        speclist2.clear();
        speclist.addAll(list1);
        speclist2.addAll(list2);

        if (speclist.size() > 0 && speclist2.size() == 0) {
            naturelist.clear();
            for (int i = 0; i < speclist.size(); i++) {
                //规格
                AttrValues attr = speclist.get(i);
                ArrayList<AttrValues> avlist = new ArrayList<>();
                avlist.add(attr);
                StockCountEntity item = new StockCountEntity(attr.getName(),
                        avlist);
                // The contains checks rely on StockCountEntity's equality to skip repeated rows.
                if (!naturelist.contains(item)) {
                    naturelist.add(item);
                }
            }
        } else if (speclist.size() == 0 && speclist2.size() > 0) {
            naturelist.clear();
            for (int i = 0; i < speclist2.size(); i++) {
                //规格
                AttrValues attr = speclist2.get(i);
                ArrayList<AttrValues> avlist = new ArrayList<>();
                avlist.add(attr);
                StockCountEntity item = new StockCountEntity(attr.getName(),
                        avlist);
                if (!naturelist.contains(item)) {
                    naturelist.add(item);
                }
            }
        } else if (speclist.size() > 0 && speclist2.size() > 0) {
            naturelist.clear();
            for (int i = 0; i < speclist.size(); i++) {
                //规格
                AttrValues big = speclist.get(i);
                for (int j = 0; j < speclist2.size(); j++) {
                    AttrValues small = speclist2.get(j);
                    //规格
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

        // A dimension with no values hides its row; tv_getStandard is cleared whenever either
        // dimension is shown.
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
        // deletelist follows naturelist only here; the stock editor's results replace naturelist
        // without rebuilding it.
        prepareNatureAttri();
    }
}
