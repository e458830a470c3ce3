package com.draretia.huiyanshihuo.home.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Message;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.draretia.huiyanshihuo.AppCase;
import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.Ui;
import com.draretia.huiyanshihuo.base.ResponseData;
import com.draretia.huiyanshihuo.home.model.AttrValues;
import com.draretia.huiyanshihuo.home.model.AutoGe;
import com.draretia.huiyanshihuo.home.model.ShiHuoEntity;
import com.draretia.huiyanshihuo.home.model.ShiTuEditHtmlBean;
import com.draretia.huiyanshihuo.home.model.ShiTuType;
import com.draretia.huiyanshihuo.home.model.StockCountEntity;
import com.draretia.huiyanshihuo.network.NetConstant;
import com.draretia.huiyanshihuo.network.XutilsHttpClient;
import com.draretia.huiyanshihuo.util.CommonUtils;
import com.draretia.huiyanshihuo.widget.photoview.Bimp;
import com.google.gson.JsonObject;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import de.greenrobot.event.EventBus;
import me.iwf.photopicker.PhotoPicker;
import shopapi.ShopApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J12: the new product form, filled from a recognition, published to the store or kept as a draft. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewGoodsTest extends AppCase {

    String user;

    @Before
    public void seller() {
        Bimp.clearBitmapDataAndTempFile();
        user = account(30);
        api.setEditionBought(user, "standard", true);
        api.setEditionBought(user, "basic", true);
        api.account(user).storeAuthorised = true;
        logIn(user, PASSWORD);
    }

    @Test
    public void formFilledFromTheRecognitionIsPublished() throws Exception {
        ShituFastRukuActivity form = form(ShiTuType.STANDARD);
        ShiHuoEntity seen = (ShiHuoEntity) form.getIntent().getSerializableExtra("");
        String title = ((EditText) form.findViewById(R.id.et_goodName)).getText().toString();
        assertEquals("连衣裙 " + seen.getArticleNumber(), title);
        assertEquals("红色", ((AttrValues) ((GridView) form.findViewById(R.id.gv_color)).getAdapter().getItem(0)).getName());
        assertEquals("M", ((AttrValues) ((GridView) form.findViewById(R.id.gv_size)).getAdapter().getItem(0)).getName());
        Ui.click(form, R.id.btn_productMore);
        ArrayList<AttrValues> attrs = Ui.next().getParcelableArrayListExtra("");
        assertTrue(attrs.stream().anyMatch(a -> "货号".equals(a.getAttributeName()) && seen.getArticleNumber().equals(a.getName())));
        assertTrue(attrs.stream().anyMatch(a -> "材质".equals(a.getAttributeName()) && "棉".equals(a.getName())));

        File picture = pick(form);
        stock(form, 10, 25.5);
        describe("<p>纯棉连衣裙</p>");
        Ui.shot(form, new File("target/screens/g4-form.png"));
        Ui.click(form, R.id.btn_save);
        Ui.until("the product published", form::isFinishing);
        assertEquals("发布商品成功", toast());

        JsonObject info = api.products(user).get(0).info;
        assertEquals(title, info.get("subject").getAsString());
        assertEquals("<p>纯棉连衣裙</p>", info.get("description").getAsString());
        String url = info.getAsJsonObject("image").getAsJsonArray("images").get(0).getAsString();
        assertTrue(url.startsWith(api.url("/pic/")));
        assertEquals(picture.length(), new java.net.URL(url).openConnection().getContentLengthLong());
        JsonObject sku = info.getAsJsonArray("skuInfos").get(0).getAsJsonObject();
        assertEquals("[{\"attributeID\":\"3216\",\"attributeValue\":\"红色\"},{\"attributeID\":\"450\",\"attributeValue\":\"M\"}]",
                sku.get("attributes").toString());
        assertEquals(10, sku.get("amountOnSale").getAsInt());
        assertEquals(25.5, sku.get("price").getAsDouble(), 0);
    }

    @Test
    public void leavingWithConfirmKeepsADraft() throws Exception {
        ShituFastRukuActivity form = form(ShiTuType.STANDARD);
        ((EditText) form.findViewById(R.id.et_goodName)).setText("红色连衣裙");
        pick(form);
        Ui.click(form, R.id.back);
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否保存到草稿箱？", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.until("the draft saved", form::isFinishing);
        assertEquals("已保存至草稿箱", toast());
        assertEquals(com.draretia.huiyanshihuo.main.view.MainActivity.class.getName(), Ui.next().getComponent().getClassName());

        ShopApi.Goods draft = api.drafts(user).get(0);
        ShiHuoEntity seen = (ShiHuoEntity) form.getIntent().getSerializableExtra("");
        assertEquals(seen.getRecogniseID(), draft.id);
        assertEquals("红色连衣裙", draft.info.get("subject").getAsString());
        assertTrue(draft.info.getAsJsonObject("image").getAsJsonArray("images").get(0).getAsString().startsWith(api.url("/pic/")));
    }

    @Test
    public void publishRefusesAnIncompleteForm() throws Exception {
        ShituFastRukuActivity form = form(ShiTuType.STANDARD);
        EditText name = (EditText) form.findViewById(R.id.et_goodName);
        name.setText("");
        assertRefused(form, "请输入商品名称");

        String thirty = "春夏新款纯棉碎花连衣裙女装中长款修身显瘦气质百搭夏日清凉裙子";
        name.setText(thirty);
        name.setSelection(name.length());
        name.getText().insert(name.getSelectionStart(), "女");
        assertEquals("商品名称超过限制", ShadowToast.getTextOfLatestToast());
        assertEquals(thirty, name.getText().toString());
        assertEquals("60/60", ((TextView) form.findViewById(R.id.tv_count)).getText().toString());

        assertRefused(form, "请完善初始库存数量"); // the spec row 红色-M has no count or price yet
        Ui.click(form, R.id.btn_addStockCount);
        Intent editor = Ui.next();
        shadowOf(form).receiveResult(editor, 202, new Intent().putParcelableArrayListExtra("priceQujian", tiers(10, 0))
                .putParcelableArrayListExtra("stockMingxi", new ArrayList<>(editor.<StockCountEntity>getParcelableArrayListExtra("standard"))));
        assertRefused(form, "价格区间第1行数量或价格未完整");
        shadowOf(form).receiveResult(editor, 202, new Intent().putParcelableArrayListExtra("priceQujian", tiers(10, 20.0))
                .putParcelableArrayListExtra("stockMingxi", new ArrayList<>(editor.<StockCountEntity>getParcelableArrayListExtra("standard"))));
        assertRefused(form, "库存明细第1数据未完整");
        stock(form, 5, 12.0);
        assertRefused(form, "请添加图片附件");
        pick(form);
        assertRefused(form, "请添加图文详情");
        assertTrue(api.products(user).isEmpty());
    }

    void assertRefused(ShituFastRukuActivity form, String message) {
        Ui.click(form, R.id.btn_save);
        assertEquals(message, toast());
        assertTrue(form.findViewById(R.id.btn_save).isEnabled());
        assertTrue(!form.isFinishing());
    }

    static ArrayList<AutoGe> tiers(int startQuantity, double price) {
        AutoGe tier = new AutoGe();
        tier.setStartQuantity(startQuantity);
        tier.setPrice(price);
        return new ArrayList<>(Collections.singletonList(tier));
    }

    // ---- the form's way in and the sub-editors' results ----

    /** The form as 新建商品 opens it: PhotographActivity's extras, from a recognition made on the stand-in. */
    static ShituFastRukuActivity form(ShiTuType type) throws Exception {
        Map<String, String> map = new HashMap<>();
        map.put("version", "1");
        map.put("categoryID", "101");
        RequestParams params = CommonUtils.getSignRequest(map);
        params.addBodyParameter("tagImage", jpeg(Color.YELLOW));
        String[] reply = new String[1];
        XutilsHttpClient.getInstance(RuntimeEnvironment.getApplication()).send(HttpRequest.HttpMethod.POST,
                type == ShiTuType.BASIC ? NetConstant.SIMPLE_TEMPLATE_CREATE : NetConstant.STANDARD_SIMPLE_TEMPLATE_CREATE,
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> info) {
                        reply[0] = info.result;
                    }

                    @Override
                    public void onFailure(HttpException e, String msg) {
                        reply[0] = msg;
                    }
                });
        Ui.until("the recognition", () -> reply[0] != null);
        ShiHuoEntity entity = ResponseData.fromJson(reply[0], ShiHuoEntity.class).getDataResult();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShituFastRukuActivity.class)
                .putExtra("type", type).putExtra("", entity);
        ShituFastRukuActivity form = Ui.launch(ShituFastRukuActivity.class, intent);
        GridView colours = (GridView) form.findViewById(R.id.gv_color);
        Ui.until("the spec grids", () -> colours.getAdapter().getCount() > 0);
        return form;
    }

    /** A picture from the gallery: the grid's add cell, 相册中选, the picker's answer. */
    static File pick(ShituFastRukuActivity form) throws Exception {
        GridView grid = (GridView) form.findViewById(R.id.attachGv);
        grid.performItemClick(null, Bimp.drr.size(), 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        TempChoosePicActivity chooser = Ui.follow(TempChoosePicActivity.class);
        File picture = jpeg(Color.BLUE);
        shadowOf(chooser).receiveResult(Ui.next(), Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, new ArrayList<>(Collections.singletonList(picture.getPath()))));
        assertTrue(chooser.isFinishing());
        shadowOf(form).receiveResult(chooser.getIntent(), Activity.RESULT_OK, null);
        Ui.idle();
        return picture;
    }

    /** 初始库存数量: the stock editor's per-spec answer (203) on the rows the form hands it. */
    static void stock(ShituFastRukuActivity form, int count, double price) {
        Ui.click(form, R.id.btn_addStockCount);
        Intent editor = Ui.next();
        ArrayList<StockCountEntity> rows = new ArrayList<>(editor.<StockCountEntity>getParcelableArrayListExtra("standard"));
        for (StockCountEntity row : rows) {
            row.setCount(count);
            row.setPifaPrice(price);
        }
        shadowOf(form).receiveResult(editor, 203, new Intent().putParcelableArrayListExtra("batch", rows).putExtra("minCount", 2));
    }

    /** 图文详情: what the description editor posts when it closes. */
    static void describe(String html) {
        Message message = Message.obtain();
        message.what = 8;
        message.obj = new ShiTuEditHtmlBean(html, null, null);
        EventBus.getDefault().post(message);
    }

    /** The text of the latest toast, plain or CommonUtils.showMyToast's own view. */
    static String toast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        return toast.getView() instanceof TextView ? ((TextView) toast.getView()).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    static File jpeg(int colour) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        File file = File.createTempFile("pic", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
