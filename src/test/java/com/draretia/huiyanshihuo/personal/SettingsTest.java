/*
 * Exercises the settings switches and logout on a running app. Auto-login is judged across a
 * simulated restart of the process, the push switch by opening settings again, and logout by
 * calling the server with the session's HTTP client before and after. restart takes the main
 * screen fully down before relaunching, so the state kept in memory by that screen does not carry
 * over.
 */
package com.draretia.huiyanshihuo.personal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ToggleButton;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.Ui;
import com.draretia.huiyanshihuo.main.view.LoginActivity;
import com.draretia.huiyanshihuo.main.view.MainActivity;
import com.draretia.huiyanshihuo.main.view.SplashActivity;
import com.draretia.huiyanshihuo.network.MyApp;
import com.draretia.huiyanshihuo.network.NetConstant;
import com.draretia.huiyanshihuo.network.XutilsHttpClient;
import com.draretia.huiyanshihuo.personal.view.PCSettingsActivity;
import com.draretia.huiyanshihuo.util.SPUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends SettingsCase {

    /** Leaves the app as the process ends and starts it again from the launcher. */
    private SplashActivity restart(ActivityController<MainActivity> main) {
        // The main screen is paused, stopped and destroyed in that order, as Android does when the
        // app is left, before relaunch starts it again.
        main.pause().stop().destroy();
        return relaunch();
    }

    @Test
    public void autoLoginOnLogsStraightInAndOffAsksForTheLoginAfterARestart() throws Exception {
        SPUtils.put(RuntimeEnvironment.getApplication(), "first_open", true);
        String user = account(30);
        ActivityController<MainActivity> main = mainScreen(user);
        restart(main);
        // With auto-login on, the relaunched app is expected to start MainActivity by itself, and
        // that intent is used to build the new main screen.
        main = mainScreen(Ui.started(MainActivity.class));

        PCSettingsActivity settings = settings(main.get());
        ToggleButton auto = (ToggleButton) settings.findViewById(R.id.tgb_autoLogin);
        assertTrue(auto.isChecked());
        // Clicking the toggle must write auto_login as false to the preferences at once. The
        // default of true in the read makes a missing key fail the check.
        auto.performClick();
        assertFalse(MyApp.sp.getBoolean("auto_login", true));

        restart(main);
        // After the second restart the app must be logged out, and nothing opens until 1000 ms
        // have passed, when LoginActivity starts.
        assertFalse(MyApp.getInstance().getLoginStatus());
        assertNull(Ui.next());
        Ui.later(1000);
        Ui.follow(LoginActivity.class);
    }

    @Test
    public void pushTurnedOffIsStillOffWhenSettingsOpenAgain() {
        MainActivity main = mainScreen(account(30)).get();
        PCSettingsActivity settings = settings(main);
        settings.findViewById(R.id.tgb_push).performClick();
        Ui.click(settings, R.id.back);
        Ui.click(main, R.id.settings_btn);
        // A new settings screen must show push as unchecked, so the switch's state has to outlive
        // the screen that changed it.
        assertFalse(((ToggleButton) Ui.follow(PCSettingsActivity.class).findViewById(R.id.tgb_push)).isChecked());
    }

    /** The respCode the server answers the client on a call that needs a session. */
    private static String respCode(HttpUtils client) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("version", "1");
        String reply = post(client, NetConstant.QUERY_AUTH_LIST, params);
        // Posts version=1 to QUERY_AUTH_LIST and pulls the respCode value out of the raw reply
        // with a regex. If the reply has no such field, replaceAll finds no match and returns the
        // whole reply.
        return reply.replaceAll(".*\"respCode\":\"([^\"]*)\".*", "$1");
    }

    @Test
    public void logOutReturnsToTheLoginScreenAndTheNextCallNeedsANewLogin() {
        PCSettingsActivity settings = settings(account(30));
        // The client is captured before logout so that the same session can be asked again
        // afterwards. It is expected to answer 1 while logged in and -1 once the server has ended
        // the session.
        HttpUtils session = XutilsHttpClient.client;
        assertEquals("1", respCode(session));
        Ui.click(settings, R.id.logout);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出当前账号？", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.idle();
        assertTrue(settings.isFinishing());
        Ui.follow(LoginActivity.class);
        assertFalse(MyApp.getInstance().getLoginStatus());
        // The saved password must become an empty string rather than be removed; the null default
        // tells these two apart.
        assertEquals("", MyApp.sp.getString("password", null));
        Ui.until("the server ended the session", () -> "-1".equals(respCode(session)));
        // A client taken from XutilsHttpClient after logout must also get -1.
        assertEquals("-1", respCode(XutilsHttpClient.getInstance(settings)));
    }
}
