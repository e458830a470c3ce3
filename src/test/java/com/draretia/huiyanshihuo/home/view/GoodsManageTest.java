package com.draretia.huiyanshihuo.home.view;

import android.content.Intent;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.Ui;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J22: the goods on sale and the drafts, search, publishing a draft from its row, the product on 1688. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GoodsManageTest extends GoodsCase {

    @Test
    public void listsWhatTheFormStoredSearchesAndPublishesFromARow() throws Exception {
        GoodsManageActivity manage = manage(member());
        assertEquals(1, rows(manage));
        assertEquals("名称：" + SALE, name(manage, 0));
        Ui.shot(manage, new File("target/screens/goods-manage.png"));

        tab(manage, R.id.tv_drafts, 2);
        search(manage, DRAFT_A);
        Ui.until("one match", () -> rows(manage) == 1);
        assertEquals("名称：" + DRAFT_A, name(manage, 0));
        Ui.shot(manage, new File("target/screens/goods-manage-drafts.png"));

        manage.findViewById(R.id.btn_clear).performClick();
        search(manage, "羽绒服");
        Ui.until("no match", () -> noData(manage));
        assertEquals(0, rows(manage));

        tab(manage, R.id.tv_drafts, 2);
        list(manage).getAdapter().getView(0, null, list(manage)).findViewById(R.id.fl_putaway).performClick();
        Ui.until("the draft on sale", () -> api.products(user).size() == 2);
        assertEquals(1, api.drafts(user).size());

        tab(manage, R.id.tv_on_sale, 2);
        list(manage).getAdapter().getView(1, null, list(manage)).findViewById(R.id.btn_syncTo1688).performClick();
        Intent view = Ui.next();
        assertEquals("wireless1688://ma.m.1688.com/fromwap?tonative=https://m.1688.com/offer/" + productId + ".html",
                view.getData().toString());
        assertTrue(name(manage, 1).endsWith(SALE));
    }
}
