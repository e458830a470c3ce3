package com.draretia.huiyanshihuo.personal;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.draretia.huiyanshihuo.AppCase;
import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.Ui;
import com.draretia.huiyanshihuo.main.view.MainActivity;
import com.draretia.huiyanshihuo.personal.view.PCSettingsActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** Steps shared by the personal-area tests: the main screen of a logged-in member, its settings, typing, toasts. */
abstract class SettingsCase extends AppCase {

    /** Logs the member in; the controller lets a test end the main screen as leaving the app does. */
    ActivityController<MainActivity> mainScreen(String user) {
        return mainScreen(logIn(user, PASSWORD));
    }

    static ActivityController<MainActivity> mainScreen(Intent intent) {
        return screen(MainActivity.class, intent);
    }

    /** Starts a screen whose controller a test keeps, to pause it under another screen and resume it on return. */
    static <T extends Activity> ActivityController<T> screen(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        Ui.idle();
        return controller;
    }

    /** The personal tab's settings screen of a member just logged in. */
    PCSettingsActivity settings(String user) {
        MainActivity main = mainScreen(user).get();
        Ui.click(main, R.id.wode);
        Ui.click(main, R.id.settings_btn);
        return Ui.follow(PCSettingsActivity.class);
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static void awaitToast(String text) {
        Ui.until("toast " + text, () -> text.equals(Ui.toast()));
        ShadowToast.reset();
    }

    /** Waits for the app to start the screen after a reply and answers its intent. */
    static Intent started(Class<? extends Activity> screen) {
        Intent[] next = new Intent[1];
        Ui.until(screen.getSimpleName(), () -> (next[0] = Ui.next()) != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    static <T extends Activity> T await(Class<T> screen) {
        return Ui.launch(screen, started(screen));
    }

    /** Clicks the view showing the text, e.g. a button of an AlertView laid over the screen. */
    static void clickText(View root, String text) {
        View v = find(root, text);
        if (v == null) throw new AssertionError("nothing shows " + text);
        v.performClick();
        Ui.idle();
    }

    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
