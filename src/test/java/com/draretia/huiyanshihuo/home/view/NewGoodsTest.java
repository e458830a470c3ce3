/*
 * Exercises the new-product form ShituFastRukuActivity, opened by GoodsFormCase's form helper with
 * a recognition result as the intent's serializable extra. The tests publish a complete form and
 * read back what api stored, keep a draft when leaving, walk the save checks one refusal at a
 * time, and publish after the server dropped its sessions. assertRefused and tiers are shared
 * helpers; SaleDetailTest also calls tiers.
 */
package com.draretia.huiyanshihuo.home.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.Ui;
import com.draretia.huiyanshihuo.home.model.AttrValues;
import com.draretia.huiyanshihuo.home.model.AutoGe;
import com.draretia.huiyanshihuo.home.model.ShiHuoEntity;
import com.draretia.huiyanshihuo.home.model.ShiTuType;
import com.draretia.huiyanshihuo.home.model.StockCountEntity;
import com.draretia.huiyanshihuo.main.view.MainActivity;
import com.draretia.huiyanshihuo.network.NetConstant;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import shopapi.ShopApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The new product form, filled from a recognition, published to the store or kept as a draft. */
public class NewGoodsTest extends GoodsFormCase {

    @Test
    public void formFilledFromTheRecognitionIsPublished() throws Exception {
        ShituFastRukuActivity form = form(ShiTuType.STANDARD);
        ShiHuoEntity seen = (ShiHuoEntity) form.getIntent().getSerializableExtra("");
        // The title is filled as the recognised category plus a space and the article number.
        String title = ((EditText) form.findViewById(R.id.et_goodName)).getText().toString();
        assertEquals("连衣裙 " + seen.getArticleNumber(), title);
        assertEquals("红色", ((AttrValues) ((GridView) form.findViewById(R.id.gv_color)).getAdapter().getItem(0)).getName());
        assertEquals("M", ((AttrValues) ((GridView) form.findViewById(R.id.gv_size)).getAdapter().getItem(0)).getName());
        // The more-attributes button hands its attribute list to the next screen. That list must
        // carry the article number as 货号 and 棉 as 材质.
        Ui.click(form, R.id.btn_productMore);
        ArrayList<AttrValues> attrs = Ui.next().getParcelableArrayListExtra("");
        assertTrue(attrs.stream().anyMatch(a -> "货号".equals(a.getAttributeName()) && seen.getArticleNumber().equals(a.getName())));
        assertTrue(attrs.stream().anyMatch(a -> "材质".equals(a.getAttributeName()) && "棉".equals(a.getName())));

        // pick attaches a picture file; stock gives the spec row a count of 10 at 25.5; describe
        // sets the rich-text details.
        File picture = pick(form);
        stock(form, 10, 25.5);
        describe("<p>纯棉连衣裙</p>");
        Ui.click(form, R.id.btn_save);
        // Saving runs in the background, and the form finishing marks success.
        Ui.until("the product published", form::isFinishing);
        assertEquals("发布商品成功", Ui.toast());
        // After publishing, the form opens the product's 1688 offer page.
        assertTrue(Ui.next().getDataString().startsWith("wireless1688://ma.m.1688.com/fromwap?tonative=https://m.1688.com/offer/"));

        JsonObject info = api.products(user).get(0).info;
        assertEquals(title, info.get("subject").getAsString());
        assertEquals("<p>纯棉连衣裙</p>", info.get("description").getAsString());
        // The stored image path is relative. Prefixed with ALI_PICTURE_HOST, it must point to
        // api's /pic/ route and have the picked file's length, which shows the bytes were
        // uploaded.
        String url = NetConstant.ALI_PICTURE_HOST + info.getAsJsonObject("image").getAsJsonArray("images").get(0).getAsString();
        assertTrue(url.startsWith(api.url("/pic/")));
        assertEquals(picture.length(), new URL(url).openConnection().getContentLengthLong());
        JsonObject sku = info.getAsJsonArray("skuInfos").get(0).getAsJsonObject();
        // One SKU for the recognised colour and size, as attributeIDs 3216 and 450 in that order.
        assertEquals("[{\"attributeID\":\"3216\",\"attributeValue\":\"红色\"},{\"attributeID\":\"450\",\"attributeValue\":\"M\"}]",
                sku.get("attributes").toString());
        assertEquals(10, sku.get("amountOnSale").getAsInt());
        assertEquals(25.5, sku.get("price").getAsDouble(), 0);
    }

    @Test
    public void leavingWithConfirmKeepsADraft() throws Exception {
        ShituFastRukuActivity form = form(ShiTuType.STANDARD);
        ((EditText) form.findViewById(R.id.et_goodName)).setText("红色连衣裙");
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY); // refuses _data, as on SDK 34
        GridView grid = (GridView) form.findViewById(R.id.attachGv);
        // Tapping the grid's first cell opens the picture-source dialog.
        grid.performItemClick(null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 拍照
        Intent camera = Ui.next();
        // Writes a red JPEG where the camera intent's EXTRA_OUTPUT Uri points, as a camera would.
        try (OutputStream out = form.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(Files.readAllBytes(jpeg(Color.RED).toPath()));
        }
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        Ui.idle();
        // The grid item is a file path. One pixel is sampled with loose bounds because JPEG
        // compression shifts the exact colour.
        int pixel = BitmapFactory.decodeFile((String) grid.getAdapter().getItem(0)).getPixel(40, 40); // the camera's red photo in the grid
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.green(pixel) < 50);
        Ui.click(form, R.id.btn_save); // uploads the photo, then refuses
        // The save button comes back enabled when the refusal arrives, so waiting for that is
        // enough.
        Ui.until("the refusal", () -> form.findViewById(R.id.btn_save).isEnabled());
        assertEquals("请完善初始库存数量", Ui.toast());
        Ui.click(form, R.id.back);
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否保存到草稿箱？", shadowOf(ask).getMessage().toString());
        // The positive answer keeps the form as a draft, then returns to MainActivity.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.until("the draft saved", form::isFinishing);
        assertEquals("已保存至草稿箱", Ui.toast());
        assertEquals(MainActivity.class.getName(), Ui.next().getComponent().getClassName());

        ShopApi.Goods draft = api.drafts(user).get(0);
        ShiHuoEntity seen = (ShiHuoEntity) form.getIntent().getSerializableExtra("");
        // The draft is stored under the recognition's id.
        assertEquals(seen.getRecogniseID(), draft.id);
        assertEquals("红色连衣裙", draft.info.get("subject").getAsString());
        assertTrue((NetConstant.ALI_PICTURE_HOST + draft.info.getAsJsonObject("image").getAsJsonArray("images").get(0).getAsString()).startsWith(api.url("/pic/")));
    }

    @Test
    public void publishRefusesAnIncompleteForm() throws Exception {
        ShituFastRukuActivity form = form(ShiTuType.STANDARD);
        EditText name = (EditText) form.findViewById(R.id.et_goodName);
        name.setText("");
        // An empty name is the first thing save refuses.
        assertRefused(form, "请输入商品名称");

        String thirty = "春夏新款纯棉碎花连衣裙女装中长款修身显瘦气质百搭夏日清凉裙子";
        name.setText(thirty);
        name.setSelection(name.length());
        // The name counter reads 60/60 for these thirty characters, so each counts as two. One
        // more character is refused with a toast and the text stays as it was.
        name.getText().insert(name.getSelectionStart(), "女");
        assertEquals("商品名称超过限制", Ui.toast());
        assertEquals(thirty, name.getText().toString());
        assertEquals("60/60", ((TextView) form.findViewById(R.id.tv_count)).getText().toString());
        name.setText("女" + thirty); // set whole, as a template's name is, with the cursor at the start
        // 31 characters are cut to 30: the leading 女 stays and thirty's last character, 子, is
        // dropped.
        assertEquals("女" + thirty.substring(0, 29), name.getText().toString());

        assertRefused(form, "请完善初始库存数量"); // the spec row 红色-M has no count or price yet
        Ui.click(form, R.id.btn_addStockCount);
        Intent editor = Ui.next();
        // Answers the stock editor with code 202: a price-tier list, plus the editor's own
        // "standard" stock rows passed back unchanged. A tier priced 0 counts as incomplete.
        shadowOf(form).receiveResult(editor, 202, new Intent().putParcelableArrayListExtra("priceQujian", tiers(10, 0))
                .putParcelableArrayListExtra("stockMingxi", new ArrayList<>(editor.<StockCountEntity>getParcelableArrayListExtra("standard"))));
        assertRefused(form, "价格区间第1行数量或价格未完整");
        // A priced tier passes, but the stock rows still have no count or price.
        shadowOf(form).receiveResult(editor, 202, new Intent().putParcelableArrayListExtra("priceQujian", tiers(10, 20.0))
                .putParcelableArrayListExtra("stockMingxi", new ArrayList<>(editor.<StockCountEntity>getParcelableArrayListExtra("standard"))));
        assertRefused(form, "库存明细第1数据未完整");
        stock(form, 5, 12.0);
        // The remaining checks come in this order: picture, then details. Nothing reaches the
        // store while any of them fails.
        assertRefused(form, "请添加图片附件");
        pick(form);
        assertRefused(form, "请添加图文详情");
        assertTrue(api.products(user).isEmpty());

        Ui.click(form, R.id.back);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Ui.idle();
        assertTrue(form.isFinishing());
        assertTrue(api.drafts(user).isEmpty());
    }

    @Test
    public void publishAfterTheSessionEndedLogsInAgain() throws Exception {
        ShituFastRukuActivity form = form(ShiTuType.STANDARD);
        pick(form);
        stock(form, 1, 8);
        describe("<p>详情</p>");
        // With every session dropped, the save must still end in one published product.
        api.dropSessions();
        Ui.click(form, R.id.btn_save);
        Ui.until("the product published", form::isFinishing);
        assertEquals("发布商品成功", Ui.toast());
        assertEquals(1, api.products(user).size());
    }

    /**
     * Taps save and waits for the given toast. The form must stay open with save enabled again, so
     * a refusal leaves it usable.
     */
    void assertRefused(ShituFastRukuActivity form, String message) {
        Ui.click(form, R.id.btn_save);
        Ui.until(message, () -> message.equals(Ui.toast())); // the checks after the pictures wait for their upload
        assertTrue(form.findViewById(R.id.btn_save).isEnabled());
        assertFalse(form.isFinishing());
    }

    /**
     * Builds the single-tier list that an editor result carries under priceQujian. It is copied
     * into an ArrayList because putParcelableArrayListExtra takes only that type.
     */
    static ArrayList<AutoGe> tiers(int startQuantity, double price) {
        AutoGe tier = new AutoGe();
        tier.setStartQuantity(startQuantity);
        tier.setPrice(price);
        return new ArrayList<>(Collections.singletonList(tier));
    }
}
