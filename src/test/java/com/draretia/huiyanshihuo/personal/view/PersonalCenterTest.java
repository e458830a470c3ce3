/*
 * Checks the personal tab of MainActivity for a logged-in member: the name and days-left line it
 * shows, a launch after the shop API has dropped its sessions, and the renew link opening
 * HaipiXufeiActivity on the buy page. Each test takes its member and login intent from AppCase
 * helpers and reads the screen only after Ui.idle or Ui.until has let queued work run.
 */
package com.draretia.huiyanshihuo.personal.view;

import android.webkit.WebView;
import android.widget.TextView;

import com.draretia.huiyanshihuo.AppCase;
import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.Ui;
import com.draretia.huiyanshihuo.main.view.HaipiXufeiActivity;
import com.draretia.huiyanshihuo.main.view.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PersonalCenterTest extends AppCase {

    private void personalTabShows(MainActivity main, String user, String daysLeft) {
        main.radio_group.check(R.id.wode);
        Ui.idle();
        TextView name = (TextView) main.findViewById(R.id.tv_companyName);
        TextView days = (TextView) main.findViewById(R.id.tv_dayLeft);
        // Ui.until waits until both texts match at once instead of asserting a single time, since
        // the tab may still show older values just after the check.
        Ui.until("the member on the personal tab", () -> user.equals(name.getText().toString())
                && daysLeft.equals(days.getText().toString()));
    }

    @Test
    public void thePersonalTabShowsTheMembersNameAndDaysLeft() {
        String user = account(30);
        personalTabShows(Ui.launch(MainActivity.class, logIn(user, PASSWORD)), user, "还有30天到期");
    }

    @Test
    public void aDroppedSessionIsLoggedInAgainAndTheCallRetried() {
        String user = account(30);
        android.content.Intent main = logIn(user, PASSWORD);
        api.dropSessions();
        // The tab can show 29 days only if the member is read again after the sessions were
        // dropped; a launch that reused the state from login would still show 30 and fail.
        api.setMember(user, 29);
        personalTabShows(Ui.launch(MainActivity.class, main), user, "还有29天到期");
    }

    @Test
    public void renewOpensTheMembershipPurchasePage() {
        MainActivity main = Ui.launch(MainActivity.class, logIn(account(30), PASSWORD));
        Ui.click(main, R.id.wode);
        Ui.click(main, R.id.tv_renew);
        HaipiXufeiActivity buy = Ui.await(HaipiXufeiActivity.class);
        assertEquals(api.url("/page/buy?item=vip"), shadowOf((WebView) buy.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
