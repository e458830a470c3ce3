/*
 * Covers the list of online-store authorisations, OnlineStoreSettingActivity, which is reached
 * from VipActivity or from the personal tab, and how VipActivity reacts to a store's status. The
 * rows helper renders the visible list as one string, so each check compares the whole list at
 * once. The activity controllers are paused, stopped, restarted and resumed by hand, because the
 * tests rely on the list reloading and VipActivity checking again when each resumes. Authorisation
 * itself is set by flipping api.account(user).storeAuthorised directly.
 */
package com.draretia.huiyanshihuo.personal;

import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.Ui;
import com.draretia.huiyanshihuo.home.view.AuthEstoreActivity;
import com.draretia.huiyanshihuo.main.view.LoginActivity;
import com.draretia.huiyanshihuo.main.view.MainActivity;
import com.draretia.huiyanshihuo.main.view.VipActivity;
import com.draretia.huiyanshihuo.personal.view.AddOnlineStoreActivity;
import com.draretia.huiyanshihuo.personal.view.OnlineStoreSettingActivity;
import com.draretia.huiyanshihuo.personal.view.PCSettingsActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StoreAuthTest extends SettingsCase {

    /** The list's rows once its reply has come, each as "type|status|account|store|auth shown|cancel shown". */
    private static String rows(OnlineStoreSettingActivity screen, int count) throws Exception {
        ListView list = (ListView) screen.findViewById(R.id.can_content_view);
        // The adapter count must reach exactly count. Only the laid-out children are read
        // afterwards, so a row outside the visible area would be left out.
        Ui.until(count + " rows", () -> list.getAdapter().getCount() == count);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The four text fields are joined with '|', followed by two booleans for whether the
            // auth and cancel links are visible. For example, an unauthorised row with no account
            // and no store reads 嗨批慧眼识货|未授权|||true|false.
            for (int id : new int[]{R.id.tv_type, R.id.tv_authStatus, R.id.tv_account, R.id.tv_eStoreName}) {
                out.append(((TextView) row.findViewById(id)).getText()).append('|');
            }
            out.append(row.findViewById(R.id.tv_auth).getVisibility() == View.VISIBLE).append('|');
            out.append(row.findViewById(R.id.tv_cancelAuth).getVisibility() == View.VISIBLE).append('\n');
        }
        return out.toString();
    }

    @Test
    public void aNonMembersAuthorisationIsUnpaidUntilTheStoreIsAuthorisedThenTheMainScreenFollows() throws Exception {
        String user = account(0);
        // The member made with account(0) starts on VipActivity. The list that its authorise
        // button opens is started as its own controller so that its lifecycle can be driven.
        ActivityController<VipActivity> vip = Ui.start(VipActivity.class, logIn(user, PASSWORD));
        Ui.click(vip.get(), R.id.btn_authorize);
        ActivityController<OnlineStoreSettingActivity> list = Ui.start(OnlineStoreSettingActivity.class, Ui.next());
        // vip is paused and stopped by hand because the list now covers it.
        vip.pause().stop();
        assertEquals("嗨批慧眼识货|未授权|||true|false\n", rows(list.get(), 1));

        ListView rows = (ListView) list.get().findViewById(R.id.can_content_view);
        rows.getChildAt(0).findViewById(R.id.tv_auth).performClick();
        AuthEstoreActivity web = Ui.await(AuthEstoreActivity.class);
        // The list is stopped while the web page is in front, and the page must load the server's
        // /page/auth1688.
        list.pause().stop();
        assertEquals(api.url("/page/auth1688"), shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        Ui.click(web, R.id.back);
        list.restart().resume();
        // Coming back without authorising leaves the row unauthorised, and resuming VipActivity
        // opens nothing.
        assertEquals("嗨批慧眼识货|未授权|||true|false\n", rows(list.get(), 1));
        list.pause().stop();
        vip.restart().resume();
        Ui.idle();
        assertNull(Ui.next());

        // Flipping the server's flag makes the next list reload show the row as authorised. Its
        // account is the user name, and its store name is that user name followed by 的1688店铺.
        api.account(user).storeAuthorised = true;
        vip.pause().stop();
        list.restart().resume();
        assertEquals("嗨批慧眼识货|已授权|" + user + "|" + user + "的1688店铺|true|true\n", rows(list.get(), 1));
        Ui.click(list.get(), R.id.back);
        vip.restart().resume();
        Ui.idle();
        Ui.follow(MainActivity.class);
        // With the store authorised, VipActivity on resume opens MainActivity and finishes itself.
        assertTrue(vip.get().isFinishing());
    }

    @Test
    public void cancellingAnAuthorisationReloadsTheListWithTheRowUnauthorised() throws Exception {
        String user = account(30);
        api.account(user).storeAuthorised = true;
        MainActivity main = mainScreen(user).get();
        Ui.click(main, R.id.wode);
        Ui.click(main, R.id.tv_1688Authorize);
        OnlineStoreSettingActivity list = Ui.follow(OnlineStoreSettingActivity.class);
        assertTrue(rows(list, 1).startsWith("嗨批慧眼识货|已授权|"));
        ((ListView) list.findViewById(R.id.can_content_view)).getChildAt(0).findViewById(R.id.tv_cancelAuth).performClick();
        // The cancel link on the first row is clicked. After the toast, the list is reloaded and
        // shows that row unauthorised, with its account and store cleared.
        Ui.awaitToast("已取消授权");
        assertEquals("嗨批慧眼识货|未授权|||true|false\n", rows(list, 1));
    }

    @Test
    public void theAuthorisationEndsWithTheLoginSoANonMemberLoggingInNextStaysOnTheMembershipScreen() throws Exception {
        String member = account(30);
        api.account(member).storeAuthorised = true;
        MainActivity main = mainScreen(member).get();
        Ui.click(main, R.id.wode);
        Ui.click(main, R.id.tv_1688Authorize);
        OnlineStoreSettingActivity list = Ui.follow(OnlineStoreSettingActivity.class);
        assertTrue(rows(list, 1).startsWith("嗨批慧眼识货|已授权|"));
        Ui.click(list, R.id.back);
        PCSettingsActivity settings = settings(main);
        Ui.click(settings, R.id.logout);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
        Ui.follow(LoginActivity.class);

        // The member's authorised store must not carry over: after logout, a new login as a
        // non-member opens nothing and stays on VipActivity.
        ActivityController<VipActivity> vip = Ui.start(VipActivity.class, logIn(account(0), PASSWORD));
        assertNull(Ui.next());
        assertFalse(vip.get().isFinishing());
    }

    @Test
    public void anAddedStoreShowsInTheListAndEmptyFieldsAreRefused() throws Exception {
        MainActivity main = mainScreen(account(30)).get();
        Ui.click(main, R.id.wode);
        Ui.click(main, R.id.tv_1688Authorize);
        ActivityController<OnlineStoreSettingActivity> list = Ui.start(OnlineStoreSettingActivity.class, Ui.next());
        rows(list.get(), 1);
        Ui.click(list.get(), R.id.tv_add);
        AddOnlineStoreActivity add = Ui.follow(AddOnlineStoreActivity.class);
        // The list is stopped while the add screen is in front, so the new row has to come from
        // its reload when it resumes.
        list.pause().stop();
        Ui.click(add, R.id.btn_save);
        assertEquals("请输入账户名", Ui.toast());
        Ui.type(add, R.id.et_accountName, "shop_owner");
        Ui.click(add, R.id.btn_save);
        assertEquals("请输入店铺名称", Ui.toast());
        Ui.type(add, R.id.et_storeName, "小李的店");
        Ui.click(add, R.id.btn_save);
        Ui.awaitToast("店铺添加成功");
        assertTrue(add.isFinishing());
        list.restart().resume();
        // The list now holds two rows with the new store last: a 1688 row, unauthorised, with both
        // links hidden.
        assertTrue(rows(list.get(), 2).endsWith("1688|未授权|shop_owner|小李的店|false|false\n"));
    }
}
