/*
 * Drives drafts opened from the goods management screen through editing, saving, publishing and
 * deleting. The tests also cover choosing a draft's specs and the checks that block publishing an
 * incomplete draft. A network failure on save must leave the draft screen usable, and the checks
 * before publishing come in a fixed order. A camera result first cancelled and then delivered must
 * add exactly one picture. A description picture from the gallery must leave the picked file's
 * bytes as they were. opened() waits until the draft's name is loaded before a test touches its
 * fields. describe() calls the rich editor's JavaScript bridge, as the editor page would, and
 * saves the result back.
 */
package com.draretia.huiyanshihuo.home.view;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.Ui;
import com.draretia.huiyanshihuo.home.model.AttrValues;
import com.google.gson.JsonArray;
import com.draretia.huiyanshihuo.widget.photoview.richeditor.RukuRichEditorActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import me.iwf.photopicker.PhotoPicker;

import shopapi.ShopApi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A draft opened from 商品管理, edited and saved, published from its screen, deleted. */
public class DraftDetailTest extends GoodsCase {

    @Test
    public void editsSavesPublishesAndDeletesDrafts() throws Exception {
        GoodsManageActivity manage = manage(member());
        tab(manage, R.id.tv_drafts, 2);
        DraftDetailActivity draft = opened(manage, DRAFT_A);
        assertEquals("连衣裙", ((TextView) draft.findViewById(R.id.tv_category)).getText().toString());
        pictureShows(draft);

        describe(draft, "<p>碎花雪纺，收腰</p>");
        ((EditText) draft.findViewById(R.id.et_goodName)).setText("碎花雪纺连衣裙");
        api.setDown("/sale/eyesight/productDraft/commit.sjspx");
        Ui.click(draft, R.id.btn_save);
        Ui.awaitToast("请检查网络或联系客服");
        // The loading dialog must be gone after the failure; otherwise the screen would not take
        // the second save tap.
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the screen takes a tap again
        api.setDown(null);
        Ui.click(draft, R.id.btn_save);
        Ui.until("the draft saved", draft::isFinishing);
        assertEquals("已保存至草稿箱", Ui.toast());
        // The saved draft is found by its ID, not its position, because the API keeps two drafts.
        ShopApi.Goods saved = api.drafts(user).stream().filter(g -> g.id.equals(draftA)).findFirst().get();
        assertEquals("碎花雪纺连衣裙", saved.info.get("subject").getAsString());
        assertEquals("<p>碎花雪纺，收腰</p>", saved.info.get("description").getAsString());
        Ui.pull(manage);
        // After the pull-down refresh both drafts are still listed, and one of them now carries
        // the new title.
        Ui.until("the new title in the list", () -> rows(manage) == 2 && row(manage, "碎花雪纺连衣裙") >= 0);

        DraftDetailActivity again = opened(manage, "碎花雪纺连衣裙");
        Ui.click(again, R.id.tv_put_away);
        Ui.until("the draft published", again::isFinishing);
        assertEquals("编辑商品成功", Ui.toast());
        // Publishing moves the draft out of the drafts tab, and on the on-sale tab it is the first
        // row.
        tab(manage, R.id.tv_on_sale, 2);
        assertEquals(0, row(manage, "碎花雪纺连衣裙"));

        tab(manage, R.id.tv_drafts, 1);
        DraftDetailActivity other = opened(manage, DRAFT_B);
        ((EditText) other.findViewById(R.id.et_goodName)).setText("改过的名称");
        Ui.click(other, R.id.tv_delete);
        // The negative button cancels the delete. The screen stays open and the unsaved name edit
        // survives.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Ui.idle();
        assertFalse(other.isFinishing());
        assertEquals("改过的名称", ((EditText) other.findViewById(R.id.et_goodName)).getText().toString());
        Ui.click(other, R.id.tv_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Ui.until("the draft deleted", other::isFinishing);
        assertEquals("删除成功", Ui.toast());
        // After the delete, the list must be empty and show its no-data view, and the API must
        // hold no drafts.
        Ui.until("the draft off the list", () -> rows(manage) == 0 && noData(manage));
        assertTrue(api.drafts(user).isEmpty());
    }

    @Test
    public void choosesTheSpecsOfADraft() throws Exception {
        GoodsManageActivity manage = manage(member());
        tab(manage, R.id.tv_drafts, 2);
        DraftDetailActivity draft = opened(manage, DRAFT_A);
        Ui.click(draft, R.id.btn_more);
        GoodsDetailEditSetStandradActivity specs = Ui.follow(GoodsDetailEditSetStandradActivity.class);
        GridView colours = (GridView) specs.findViewById(R.id.gridView1);
        // The category of this draft offers three colour values; the wait ends once the grid has
        // loaded them.
        Ui.until("the category's specs", () -> colours.getAdapter().getCount() == 3);
        tick(colours, "红色");
        Ui.click(specs, R.id.tv_save);
        // A colour alone cannot be saved; a size must also be ticked.
        assertEquals("请选择尺码", Ui.toast());
        tick((GridView) specs.findViewById(R.id.gridView2), "M");
        Ui.click(specs, R.id.tv_save);
        Ui.handBack(draft, specs);
        Ui.click(draft, R.id.btn_addStockCount);
        // The stock editor receives the minimum order of 1 stored in the draft. The freight editor
        // receives its unit weight of 0.8.
        assertEquals(1, Ui.next().getIntExtra("minCount", 0)); // the saved minimum order
        Ui.click(draft, R.id.btn_wuliuFeeEdt);
        assertEquals("0.8", ((EditText) Ui.follow(WuliuYunfeiActivity.class).findViewById(R.id.et_unit)).getText().toString());

        Ui.click(draft, R.id.btn_save);
        Ui.until("the draft saved", draft::isFinishing);
        JsonArray skus = api.drafts(user).stream().filter(g -> g.id.equals(draftA)).findFirst().get().info.getAsJsonArray("skuInfos");
        JsonArray values = skus.get(0).getAsJsonObject().getAsJsonArray("attributes");
        assertEquals("红色", values.get(0).getAsJsonObject().get("attributeValue").getAsString());
        assertEquals("M", values.get(1).getAsJsonObject().get("attributeValue").getAsString());
        // One colour and one size make exactly one SKU, whose attributes keep the order colour,
        // then size.
        assertEquals(1, skus.size());
    }

    @Test
    public void publishesADraftOnlyWhenComplete() throws Exception {
        GoodsManageActivity manage = manage(loggedIn());
        fromForm("无图连衣裙", false, false, 45, "<p>无图</p>");
        fromForm("无详情连衣裙", false, true, 0, null);
        tab(manage, R.id.tv_drafts, 2);

        DraftDetailActivity noDescription = opened(manage, "无详情连衣裙");
        // The publish checks come in order. A missing description is reported before a missing
        // initial stock, which is reported only once a description exists.
        assertEquals("请添加图文详情", publish(noDescription));
        describe(noDescription, "<p>补上详情</p>");
        assertEquals("请完善初始库存数量", publish(noDescription));
        Ui.click(noDescription, R.id.back);

        DraftDetailActivity noPicture = opened(manage, "无图连衣裙");
        assertEquals("请添加图片附件", publish(noPicture));
        ((EditText) noPicture.findViewById(R.id.et_goodName)).setText("无图连衣裙无图连衣裙无图连衣裙无图连衣裙无图连衣裙无图连衣裙无");
        assertEquals("商品名称超过限制", publish(noPicture));
        assertTrue(api.products(user).isEmpty());

        ((EditText) noPicture.findViewById(R.id.et_goodName)).setText("无图连衣裙");
        GridView pictures = (GridView) noPicture.findViewById(R.id.attachGv);
        shadowOf(noPicture.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        pictures.performItemClick(null, 0, 0);
        // The first item of the picture chooser starts the camera capture intent asserted next.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        Intent camera = Ui.next();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(noPicture).receiveResult(camera, Activity.RESULT_CANCELED, null); // cancelled first: no picture
        Ui.idle();
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.MAGENTA);
        // The photo is written to the output URI the app passed to the camera, then a successful
        // result is delivered for the same intent.
        try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(noPicture).receiveResult(camera, Activity.RESULT_OK, null);
        Ui.idle();
        Ui.click(noPicture, R.id.tv_put_away);
        Ui.until("the draft published", noPicture::isFinishing);
        assertEquals("编辑商品成功", Ui.toast());
        assertEquals(1, api.products(user).get(0).info.getAsJsonObject("image").getAsJsonArray("images").size());
    }

    @Test
    public void aGalleryPictureForTheDescriptionIsUploadedFromACopyLeavingThePickedFileAsItWas() throws Exception {
        loggedIn();
        // The rich editor is opened directly with an empty description, so the test needs no
        // draft.
        RukuRichEditorActivity editor = Ui.launch(RukuRichEditorActivity.class, new Intent().putExtra("description", ""));
        Ui.click(editor, R.id.btn_pic);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        File picture = GoodsFormCase.jpeg(Color.GREEN);
        byte[] picked = Files.readAllBytes(picture.toPath());
        shadowOf(editor).receiveResult(Ui.next(), Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, new ArrayList<>(Collections.singletonList(picture.getPath()))));
        Dialog progress = ShadowDialog.getLatestDialog();
        Ui.until("the upload", () -> !progress.isShowing());
        // The picked file's bytes are unchanged after the upload finishes, so any resizing or
        // compression happened on a copy.
        assertArrayEquals(picked, Files.readAllBytes(picture.toPath()));
    }

    private static String publish(DraftDetailActivity draft) {
        // Resetting toasts first means the toast returned is the one this tap raised. Asserting
        // the screen stays open shows the publish was refused.
        ShadowToast.reset();
        Ui.click(draft, R.id.tv_put_away);
        assertFalse(draft.isFinishing());
        return Ui.toast();
    }

    /** Taps the spec value with this name in a grid. */
    private static void tick(GridView grid, String name) {
        // Every value with the name is tapped. The adapter builds a fresh row for each, so the
        // grid need not be laid out or scrolled.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((AttrValues) grid.getAdapter().getItem(i)).getName().equals(name)) {
                grid.getAdapter().getView(i, null, grid).findViewById(R.id.cb_standard).performClick();
            }
        }
    }

    /** The draft on this row, its fields loaded. */
    private static DraftDetailActivity opened(GoodsManageActivity manage, String subject) {
        DraftDetailActivity draft = open(manage, row(manage, subject), DraftDetailActivity.class);
        EditText name = (EditText) draft.findViewById(R.id.et_goodName);
        // The draft loads its fields after opening; once the name equals the row's subject, the
        // other fields can be read.
        Ui.until("the draft's fields", () -> subject.equals(name.getText().toString()));
        return draft;
    }

    /** Writes the description in the rich editor (its page reports the edit) and saves it back to the form. */
    private void describe(android.app.Activity form, String html) throws Exception {
        Ui.click(form, R.id.tv_picText);
        RukuRichEditorActivity editor = Ui.follow(RukuRichEditorActivity.class);
        // The editor's web view exposes a JavaScript interface named RE_BRIDGE. Calling its
        // onTextChange by reflection stands in for the page reporting an edit.
        Object bridge = shadowOf((android.webkit.WebView) editor.findViewById(R.id.editor)).getJavascriptInterface("RE_BRIDGE");
        Method changed = bridge.getClass().getMethod("onTextChange", String.class);
        // setAccessible lets the reflective call go through even when the bridge's class or method
        // is not public.
        changed.setAccessible(true);
        changed.invoke(bridge, html);
        Ui.idle();
        Ui.click(editor, R.id.btn_save);
        Ui.handBack(form, editor);
    }
}
