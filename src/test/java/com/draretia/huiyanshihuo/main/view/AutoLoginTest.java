/*
 * Checks which screen the splash opens when the app starts with a login already stored in
 * preferences. With the account's membership set to 0, the splash opens the membership screen with
 * a 请开通会员 note. Once the server no longer accepts the stored password, it opens the login screen
 * and wipes the stored status and password.
 */
package com.draretia.huiyanshihuo.main.view;

import android.content.Intent;

import com.draretia.huiyanshihuo.AppCase;
import com.draretia.huiyanshihuo.Ui;
import com.draretia.huiyanshihuo.network.MyApp;
import com.draretia.huiyanshihuo.util.SPUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AutoLoginTest extends AppCase {

    /** Logs in on the login screen, then starts the app anew (a new process keeps only the preferences). */
    private Intent restart() {
        SPUtils.put(RuntimeEnvironment.getApplication(), "first_open", true);
        SplashActivity splash = relaunch();
        Intent next = Ui.started("the screen after the splash");
        // The splash closes itself once it has started the next screen.
        assertTrue(splash.isFinishing());
        return next;
    }

    @Test
    public void aStoredLoginWhoseMembershipEndedOpensTheMembershipScreenAndARefusedOneTheLoginScreen() {
        String user = account(30);
        logIn(user, PASSWORD);
        api.setMember(user, 0);
        Intent next = restart();
        assertEquals(VipActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("请开通会员", next.getStringExtra("fromLogin"));

        api.setMember(user, 30);
        // Changing the password on the server makes the stored one fail.
        api.account(user).password = "changed-elsewhere";
        next = restart();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The keys are read with defaults that would fail these asserts: true for the status and
        // null for the password. So each key must really hold false or "".
        assertFalse(MyApp.sp.getBoolean("login_status", true));
        assertEquals("", MyApp.sp.getString("password", null));
    }
}
