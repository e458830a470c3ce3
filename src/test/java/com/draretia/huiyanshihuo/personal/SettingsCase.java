package com.draretia.huiyanshihuo.personal;

import android.content.Intent;
import android.view.View;

import com.draretia.huiyanshihuo.AppCase;
import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.Ui;
import com.draretia.huiyanshihuo.main.view.MainActivity;
import com.draretia.huiyanshihuo.personal.view.PCSettingsActivity;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** Steps shared by the personal-area tests: the main screen of a logged-in member, its settings, typing, toasts. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class SettingsCase extends AppCase {

    /** Logs the member in; the controller lets a test end the main screen as leaving the app does. */
    ActivityController<MainActivity> mainScreen(String user) {
        return mainScreen(logIn(user, PASSWORD));
    }

    /**
     * Takes any intent, e.g. the one the app itself started after a restart.
     */
    static ActivityController<MainActivity> mainScreen(Intent intent) {
        return Ui.start(MainActivity.class, intent);
    }

    /** The personal tab's settings screen of a member just logged in. */
    PCSettingsActivity settings(String user) {
        return settings(mainScreen(user).get());
    }

    /** The settings screen, from the personal tab of the main screen. */
    static PCSettingsActivity settings(MainActivity main) {
        // The settings button lives on the personal tab, which has to be shown first.
        Ui.click(main, R.id.wode);
        Ui.click(main, R.id.settings_btn);
        return Ui.follow(PCSettingsActivity.class);
    }

    /** Clicks the view showing the text, e.g. a button of an AlertView laid over the screen. */
    static void clickText(View root, String text) {
        View v = Ui.find(root, text);
        // Fails with the missing text rather than a null pointer.
        if (v == null) throw new AssertionError("nothing shows " + text);
        v.performClick();
        // Runs the work the click posted before the test continues.
        Ui.idle();
    }

}
