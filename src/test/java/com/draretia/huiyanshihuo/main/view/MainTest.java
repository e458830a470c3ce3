/*
 * Checks that the main screen's three bottom tabs and its ViewPager follow each other in both
 * directions, starting on the home_haipi tab and page 1. It also checks that the
 * online-authorisation button opens OnlineAuthorization and that a single back press only warns.
 */
package com.draretia.huiyanshihuo.main.view;

import android.view.KeyEvent;
import android.widget.RadioGroup;

import com.draretia.huiyanshihuo.AppCase;
import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.Ui;
import com.draretia.huiyanshihuo.guide.view.OnlineAuthorization;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class MainTest extends AppCase {

    @Test
    public void theTabsAndThePagesFollowEachOtherAndTheGuideOpensTheOnlineAuthorisation() {
        MainActivity main = Ui.launch(MainActivity.class, logIn(account(30), PASSWORD));
        RadioGroup tabs = main.radio_group;
        assertEquals(R.id.home_haipi, tabs.getCheckedRadioButtonId());
        // Page 1 holds the banner.
        assertEquals(1, main.view_pager.getCurrentItem());
        assertNotNull(main.view_pager.findViewById(R.id.convenientBanner));

        tabs.check(R.id.wode);
        Ui.idle();
        assertEquals(2, main.view_pager.getCurrentItem());
        main.view_pager.setCurrentItem(0);
        Ui.idle();
        assertEquals(R.id.first_page, tabs.getCheckedRadioButtonId());
        // Moves the pager back to page 1 first, so checking first_page must itself move it to 0.
        main.view_pager.setCurrentItem(1);
        tabs.check(R.id.first_page);
        Ui.idle();
        assertEquals(0, main.view_pager.getCurrentItem());
        Ui.click(main, R.id.btn_onlineAuth);
        Ui.follow(OnlineAuthorization.class);
    }

    @Test
    public void leavingTakesTwoBackPresses() {
        MainActivity main = Ui.launch(MainActivity.class, logIn(account(30), PASSWORD));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press is consumed: it shows a toast and leaves the activity open. A
        // second press finishes it.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出", Ui.toast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }
}
