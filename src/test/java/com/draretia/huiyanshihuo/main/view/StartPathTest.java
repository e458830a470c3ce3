/*
 * Follows the launch path under Robolectric. On the first start SplashActivity finishes at once
 * and opens MyGuideActivity, whose last page shows the start button that leads to LoginActivity.
 * On the second launch in the same test, nothing opens until Ui.later(1000) has run, and then
 * LoginActivity opens with its login button visible.
 */
package com.draretia.huiyanshihuo.main.view;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    @Test
    public void firstStartShowsTheGuideThenLoginAndLaterStartsGoStraightToLogin() {
        SplashActivity splash = Ui.launch(SplashActivity.class, null);
        assertTrue(splash.isFinishing());
        MyGuideActivity guide = Ui.follow(MyGuideActivity.class);
        ViewPager pages = (ViewPager) guide.findViewById(R.id.vp_guide);
        // Jumps to the last page, because that is where btn_start is checked as visible.
        pages.setCurrentItem(pages.getAdapter().getCount() - 1);
        Ui.idle();
        assertEquals(View.VISIBLE, guide.findViewById(R.id.btn_start).getVisibility());
        Ui.click(guide, R.id.btn_start);
        Ui.follow(LoginActivity.class);

        Ui.launch(SplashActivity.class, null);
        assertNull(Ui.next());
        Ui.later(1000);
        LoginActivity login = Ui.follow(LoginActivity.class);
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_btn).getVisibility());
    }
}
