/*
 * Exercises the description built from groups, each group a title plus pictures. For the standard
 * edition, a template screen runs first: it loads templates into a spinner and previews one in a
 * web view. The template screen opens the group screen, which builds an HTML description in the
 * rich editor, and that HTML is what the published product carries. The basic edition opens the
 * group screen directly. There, a group without a title or a picture is refused, and a picked file
 * that no longer exists leaves no dialog showing. The static helpers fill a group and add a
 * picture by answering the photo picker's result by hand. row() lays the screen out first so that
 * the list's row views exist.
 */
package com.draretia.huiyanshihuo.home.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.webkit.WebView;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.Ui;
import com.draretia.huiyanshihuo.home.model.ShiTuMuban;
import com.draretia.huiyanshihuo.home.model.ShiTuType;
import com.draretia.huiyanshihuo.widget.photoview.richeditor.RichEditor;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import me.iwf.photopicker.PhotoPicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The description, from a template and groups of a title and pictures. */
public class DescriptionTest extends GoodsFormCase {

    @Test
    public void templateAndTwoGroupsGiveTheDescriptionThatIsPublished() throws Exception {
        ShituFastRukuActivity form = form(ShiTuType.STANDARD);
        Ui.click(form, R.id.tv_picText);
        ShituStandardActivity templates = Ui.follow(ShituStandardActivity.class);
        Spinner spinner = (Spinner) templates.findViewById(R.id.spinner);
        Ui.until("the templates", () -> spinner.getCount() > 0);
        assertEquals("简约白", ((ShiTuMuban) spinner.getSelectedItem()).getTitle());
        // The web view previews the first template's page from the fake API, which is the 简约白
        // template selected in the spinner.
        assertEquals(api.url("/page/template?id=t1"), shadowOf((WebView) templates.findViewById(R.id.webView)).getLastLoadedUrl());
        Ui.click(templates, R.id.btn_save);

        TestActivity groups = Ui.follow(TestActivity.class);
        group(groups, 0, "正面");
        // tv_add appends a second group row. It is filled only after the first group has a title
        // and a picture, as the basic test shows.
        Ui.click(groups, R.id.tv_add);
        group(groups, 1, "细节");
        // The new group's first picture cell must have a drawable before confirming. Otherwise the
        // description could be made before the picture has loaded.
        Ui.until("the pictures shown", () -> ((ImageView) row(groups, 1).<ViewGroup>findViewById(R.id.ll_pics).getChildAt(0).findViewById(R.id.iv_pic)).getDrawable() != null);
        Ui.click(groups, R.id.btn_confirm);
        Ui.until("the description", () -> groups.findViewById(R.id.view2).getVisibility() == View.VISIBLE);
        Ui.click(groups, R.id.btn_select); // 选择模板, then the description is made again
        ShituStandardActivity again = Ui.follow(ShituStandardActivity.class);
        Ui.until("the templates", () -> ((Spinner) again.findViewById(R.id.spinner)).getCount() > 0);
        Ui.click(again, R.id.btn_save);
        // The template screen's result goes back to the group screen, which rebuilds the
        // description and shows a progress dialog while it does.
        Ui.handBack(groups, again);
        Dialog making = ShadowDialog.getLatestDialog();
        Ui.until("the description made again", () -> !making.isShowing());
        String html = ((RichEditor) groups.findViewById(R.id.editor)).getHtml();
        // The regular expression fixes the order: the first title, a picture URL under /pic/, then
        // the second title and its picture.
        assertTrue(html, html.matches(".*正面.*/pic/.*细节.*/pic/.*"));
        Ui.click(groups, R.id.btn_ok);
        // One tap on btn_ok must close both the group screen and the template screen that opened
        // it.
        assertTrue(groups.isFinishing() && templates.isFinishing());
        Ui.click(form, R.id.tv_picText); // reopened with the groups written
        TestActivity reopened = Ui.follow(TestActivity.class);
        Ui.click(reopened, R.id.btn_edit);
        assertEquals("细节", row(reopened, 1).<EditText>findViewById(R.id.et_picTitle).getText().toString());
        // Two children means one picture plus the add cell. addPicture treats the last child as
        // the add cell.
        assertEquals(2, row(reopened, 1).<ViewGroup>findViewById(R.id.ll_pics).getChildCount());
        reopened.finish();

        pick(form);
        stock(form, 3, 99);
        Ui.click(form, R.id.btn_save);
        Ui.until("the product published", form::isFinishing);
        // The published product's description is exactly the HTML the rich editor held.
        assertEquals(html, api.products(user).get(0).info.get("description").getAsString());
    }

    @Test
    public void basicEditionOpensTheGroupsRefusesAnUnfinishedGroupAndSkipsAGonePicture() throws Exception {
        ShituFastRukuActivity form = form(ShiTuType.BASIC);
        Ui.click(form, R.id.tv_picText);
        TestActivity groups = Ui.follow(TestActivity.class);
        // The basic edition hides the template chooser button.
        assertEquals(View.GONE, groups.findViewById(R.id.btn_select).getVisibility());
        Ui.click(groups, R.id.tv_add);
        assertEquals("请完善数据", Ui.toast());
        row(groups, 0).<EditText>findViewById(R.id.et_picTitle).setText("正面");
        Ui.click(groups, R.id.tv_add);
        // A title alone is still refused: the group also needs a picture. The list stays at one
        // row.
        assertEquals("请完善数据", Ui.toast());
        assertEquals(1, ((ListView) groups.findViewById(R.id.listview)).getAdapter().getCount());
        // The path points to a file that was never written in the cache directory.
        addPicture(groups, 0, new File(groups.getCacheDir(), "gone.jpg").getPath()); // picked, then deleted
        Ui.idle();
        // After the main looper runs, no dialog is left showing, so the missing file does not
        // leave a progress dialog up.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Types the group's title and adds a picture from the gallery, which is uploaded. */
    static void group(TestActivity groups, int index, String title) throws Exception {
        row(groups, index).<EditText>findViewById(R.id.et_picTitle).setText(title);
        // The picture count is read before adding, so the wait below ends only when the uploaded
        // picture adds a cell.
        int before = row(groups, index).<ViewGroup>findViewById(R.id.ll_pics).getChildCount();
        addPicture(groups, index, jpeg(Color.GREEN).getPath());
        Ui.until("the picture uploaded", () -> row(groups, index).<ViewGroup>findViewById(R.id.ll_pics).getChildCount() > before);
    }

    /** Taps the group's add cell, 相册中选, and hands back the picker's answer of the path. */
    static void addPicture(TestActivity groups, int index, String path) {
        ViewGroup pics = row(groups, index).findViewById(R.id.ll_pics);
        // The last child of the picture strip is the add cell, so this works whatever number of
        // pictures the group holds.
        pics.getChildAt(pics.getChildCount() - 1).findViewById(R.id.tv_addPic).performClick();
        // Item 1 of the chooser is the gallery entry. It starts the photo picker, whose intent is
        // then read with Ui.next().
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent picker = Ui.next();
        // The picker's answer is delivered by hand as a one-path list under the picker library's
        // selected-photos key.
        shadowOf(groups).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                PhotoPicker.KEY_SELECTED_PHOTOS, new ArrayList<>(Collections.singletonList(path))));
    }

    static View row(TestActivity groups, int index) {
        View screen = groups.getWindow().getDecorView();
        int width = screen.getResources().getDisplayMetrics().widthPixels;
        int height = screen.getResources().getDisplayMetrics().heightPixels;
        // Measuring and laying out the whole window at the display size makes the ListView create
        // its row views. getChildAt counts from the first visible row, so the index equals the
        // adapter position only while the list is at its top.
        screen.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, width, height);
        return ((ListView) groups.findViewById(R.id.listview)).getChildAt(index);
    }
}
