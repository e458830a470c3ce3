/*
 * Drives the goods-management screen through GoodsCase's helpers: the on-sale and drafts tabs, the
 * search box, paging by pull-up, and each row's buttons. The first test covers searching the
 * drafts, publishing a draft from its row and opening a product's 1688 page. The second stores 22
 * drafts so that a second page exists, then checks that a recycled row view is rebound to its new
 * row.
 */
package com.draretia.huiyanshihuo.home.view;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.Ui;
import com.draretia.huiyanshihuo.main.view.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

/** The goods on sale and the drafts, search, more pages, publishing a draft from its row, the product on 1688. */
public class GoodsManageTest extends GoodsCase {

    @Test
    public void listsWhatTheFormStoredSearchesAndPublishesFromARow() throws Exception {
        GoodsManageActivity manage = manage(member());
        // Names are shown with the 名称： label in front of them.
        assertEquals(1, rows(manage));
        assertEquals("名称：" + SALE, name(manage, 0));

        tab(manage, R.id.tv_drafts, 2);
        search(manage, DRAFT_A);
        // The search answers later, so rows are read only after the wait.
        Ui.until("one match", () -> rows(manage) == 1);
        assertEquals("名称：" + DRAFT_A, name(manage, 0));

        manage.findViewById(R.id.btn_clear).performClick();
        // A word that no draft contains ends in the no-data state with zero rows.
        search(manage, "羽绒服");
        Ui.until("no match", () -> noData(manage));
        assertEquals(0, rows(manage));

        tab(manage, R.id.tv_drafts, 2);
        // Builds row 0's view straight from the adapter and taps its putaway button. The drafts
        // list then drops to one row, and the store holds two products.
        list(manage).getAdapter().getView(0, null, list(manage)).findViewById(R.id.fl_putaway).performClick();
        Ui.until("the draft off 草稿", () -> rows(manage) == 1);
        assertEquals(2, api.products(user).size());

        tab(manage, R.id.tv_on_sale, 2);
        // Row 1 is the product named SALE, checked below. Its 1688 button starts a wireless1688
        // link that wraps the offer page for productId.
        list(manage).getAdapter().getView(1, null, list(manage)).findViewById(R.id.btn_syncTo1688).performClick();
        Intent view = Ui.next();
        assertEquals("wireless1688://ma.m.1688.com/fromwap?tonative=https://m.1688.com/offer/" + productId + ".html",
                view.getData().toString());
        assertTrue(name(manage, 1).endsWith(SALE));
    }

    @Test
    public void pullUpAfterASearchAndATabShowsTheNextUnfilteredPageAndReusedRowsShowTheirOwnFields() throws Exception {
        MainActivity main = loggedIn();
        fromForm(DRAFT_A, false, true, 45, null);
        // Gives 22 drafts in all: DRAFT_A first, then 21 with empty names.
        for (int i = 0; i < 21; i++) fromForm("", false, false, 45, null);
        GoodsManageActivity manage = manage(main);
        tab(manage, R.id.tv_drafts, 20);
        search(manage, DRAFT_A);
        Ui.until("one match", () -> rows(manage) == 1);
        tab(manage, R.id.tv_drafts, 20); // the box is cleared, so the next page is unfiltered too
        assertEquals("", ((EditText) manage.findViewById(R.id.et_searchGoods)).getText().toString());
        pullUp(manage);
        // The pull-up adds the last two drafts. DRAFT_A, stored first, ends up last at index 21.
        Ui.until("the last 2 drafts", () -> rows(manage) == 22);
        assertEquals("名称：" + DRAFT_A, name(manage, 21));

        ListView list = list(manage);
        View row = list.getAdapter().getView(21, null, list);
        ImageView picture = row.findViewById(R.id.iv_good);
        // The picture loads later; a 64-pixel-wide bitmap marks it as shown.
        Ui.until("its picture", () -> picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 64);
        Drawable shown = picture.getDrawable();
        // Rebinding the same view to row 0, an empty-named draft, must replace both its name and
        // its picture.
        list.getAdapter().getView(0, row, list);
        assertEquals("名称：", ((TextView) row.findViewById(R.id.tv_goodName)).getText().toString());
        assertNotSame(shown, picture.getDrawable());
    }
}
