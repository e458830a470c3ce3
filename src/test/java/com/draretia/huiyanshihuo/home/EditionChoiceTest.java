/*
 * Exercises the edition choice screen reached from the home tab. The first test confirms with no
 * box touched, which asks for the basic edition, and sees its purchase page open in a web view. It
 * then marks basic as bought on the shop API and confirms again, now reaching the basic category
 * list. The second test checks that the boxes never leave the choice empty, that the confirm label
 * follows the ticked box, and that the hint's only link opens the elegant edition's purchase page.
 */
package com.draretia.huiyanshihuo.home;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.Ui;
import com.draretia.huiyanshihuo.home.model.ShiTuCategory;
import com.draretia.huiyanshihuo.home.model.ShiTuType;
import com.draretia.huiyanshihuo.home.view.AuthEstoreActivity;
import com.draretia.huiyanshihuo.home.view.HuiYanShiHuoActivity;
import com.draretia.huiyanshihuo.home.view.ShiTuiCategoryActivity;
import com.draretia.huiyanshihuo.main.view.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choose the recognition edition; one not bought opens its purchase page. */
public class EditionChoiceTest extends RecognitionCase {

    /**
     * Waits for the app to start AuthEstoreActivity, launches it from a parcelled copy of that
     * intent, and answers the last URL its web view loaded.
     */
    private String purchasePage() {
        WebView web = Ui.await(AuthEstoreActivity.class).findViewById(R.id.webView);
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void anEditionNotBoughtOpensItsPurchasePageAndOnceBoughtItsCategories() {
        MainActivity home = home();
        Ui.click(home, R.id.fl_huiyanshihuo);
        HuiYanShiHuoActivity edition = Ui.follow(HuiYanShiHuoActivity.class);
        Ui.click(edition, R.id.tv_confirm);
        assertEquals(api.url("/page/buy?item=basic"), purchasePage());

        // Marks basic as bought for this member and ends the shop API's sessions before the same
        // screen is confirmed a second time.
        api.setEditionBought(user, "basic", true);
        api.dropSessions();
        Ui.click(edition, R.id.tv_confirm);
        // This time the confirm starts the category list instead of the purchase page, and
        // Ui.started polls until the shop API has answered.
        Intent next = Ui.started(ShiTuiCategoryActivity.class);
        assertEquals(ShiTuType.BASIC, next.getSerializableExtra("type"));
        ListView list = rows(Ui.launch(ShiTuiCategoryActivity.class, next));
        // The basic edition has two categories; the second row's model object holds the name
        // asserted next.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("男士T恤", ((ShiTuCategory) list.getAdapter().getItem(1)).getCategoryName());
    }

    @Test
    public void theBoxesKeepOneEditionChosenAndTheHintLinkBuysTheElegantOne() {
        home();
        HuiYanShiHuoActivity edition = Ui.launch(HuiYanShiHuoActivity.class, null);
        TextView confirm = edition.findViewById(R.id.tv_confirm);
        Ui.click(edition, R.id.cb_standard);
        // A second click would untick a plain checkbox, yet standard stays ticked and basic stays
        // clear, so one edition is always chosen.
        Ui.click(edition, R.id.cb_standard);
        assertTrue(((CheckBox) edition.findViewById(R.id.cb_standard)).isChecked());
        assertFalse(((CheckBox) edition.findViewById(R.id.cb_basic)).isChecked());
        assertEquals("使用标准版", confirm.getText().toString());

        TextView hint = edition.findViewById(R.id.tv_hint);
        // getSpans over the whole hint text finds its clickable parts. Exactly one is expected,
        // and calling its onClick directly acts as a tap on it.
        ClickableSpan[] links = ((Spanned) hint.getText()).getSpans(0, hint.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(hint);
        assertEquals(api.url("/page/buy?item=elegant"), purchasePage());
    }
}
