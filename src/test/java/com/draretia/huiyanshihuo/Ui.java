package com.draretia.huiyanshihuo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Drives screens as the device does: lifecycle, the paused main looper, replies from the stand-in. */
public final class Ui {

    private Ui() {
    }

    /** Starts a screen; one that finishes in onCreate goes no further, as on a device. */
    public static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        return start(screen, intent).get();
    }

    /** Starts a screen and answers its controller, for a test that pauses it under another screen and resumes it. */
    public static <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).create();
        // A screen that finished in onCreate is not started or resumed, as on a device, where it
        // never shows.
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        // Runs what creation posted, so the test sees the screen after its first looper turn.
        idle();
        return controller;
    }

    /** Starts the screen that the app asked for last, checking that it is the expected one. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Class<T> screen) {
        Intent intent = next();
        assertNotNull("no screen was started, expected " + screen.getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Parcelled, so only extras that survive a parcel arrive, and Serializable ones arrive as
        // copies, as on a device.
        return launch(screen, parcelled(intent));
    }

    /** Waits for the app to start the screen, once the stand-in has answered, and starts it. */
    public static <T extends Activity> T await(Class<T> screen) {
        return launch(screen, parcelled(started(screen)));
    }

    /** Waits for the app to start the screen and answers its intent. */
    public static Intent started(Class<? extends Activity> screen) {
        Intent intent = started(screen.getSimpleName());
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Waits for the next screen the app starts and answers its intent. */
    public static Intent started(String what) {
        Intent[] next = new Intent[1];
        // next() takes each intent off the queue, so the first screen started is returned whatever
        // it is; started(Class) then checks it.
        until(what, () -> (next[0] = next()) != null);
        return next[0];
    }

    /** The next screen the app started, or null. */
    public static Intent next() {
        // Removes the intent from the queue; a second call answers the screen started after it.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static void idle() {
        // The main looper is paused in these tests; posted work runs only when idled here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run on, for delayed posts. */
    public static void later(long millis) {
        // Advances the looper's clock, not real time, so delayed posts due within millis run now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, while replies arrive from other threads. */
    public static void until(String what, BooleanSupplier condition) {
        // A budget of 15 seconds of real time; each round idles first, so main-thread posts run
        // before the check.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // Gives background threads, such as HTTP replies, time to post their results.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // fail throws, so callers go on only once the condition has held.
        fail("timed out waiting for " + what);
    }

    public static void click(Activity screen, int id) {
        View view = screen.findViewById(id);
        assertNotNull("no view " + id, view);
        view.performClick();
        idle();
    }

    public static EditText type(View root, int id, String text) {
        EditText field = (EditText) root.findViewById(id);
        // Text watchers fire during setText, but work they post waits for the next idle.
        field.setText(text);
        return field;
    }

    public static EditText type(Activity screen, int id, String text) {
        return type(screen.getWindow().getDecorView(), id, text);
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Waits for a toast with this text; the next wait needs a new one. */
    public static void awaitToast(String text) {
        until("toast " + text, () -> text.equals(toast()));
        // Reset, so the same text left from this toast cannot satisfy the next wait.
        ShadowToast.reset();
    }

    /** Taps the view and waits for a toast with the given text. */
    public static void tapUntilToast(Activity screen, int id, String text) {
        // Reset before the click, so an identical earlier toast does not count.
        ShadowToast.reset();
        click(screen, id);
        awaitToast(text);
    }

    /** The shown view in the tree with exactly this text, or null. */
    public static View find(View view, String text) {
        // Depth-first in child order, so the first match wins; isShown also requires every
        // ancestor to be visible.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Hands what a finished screen set, parcelled, back to the screen that started it for a result. */
    public static void handBack(Activity caller, Activity done) {
        // The finished screen's own intent identifies the request it answers; a null result intent
        // stays null.
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), parcelled(shadowOf(done).getResultIntent()));
        idle();
    }

    /** Pulls the screen's list down past the threshold and lets the refresh run. */
    public static void pull(Activity screen) {
        // Down at y 100, moves to 140 and then 600, and lifts there: a 500-pixel pull.
        pull(screen, 100, 140, 600);
    }

    /** Drags a finger down (or up) the screen's pull-to-refresh layout and lets the refresh or load-more run. */
    public static void pull(Activity screen, int from, int past, int to) {
        View layout = screen.findViewById(R.id.pull_to_refresh_layout);
        long t = SystemClock.uptimeMillis();
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, from}, {MotionEvent.ACTION_MOVE, past}, {MotionEvent.ACTION_MOVE, to}, {MotionEvent.ACTION_UP, to}}) {
            // All four events share one timestamp and x 100; only the action and y change.
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
        }
        // Two seconds of looper time for the refresh animation and the delayed callbacks.
        later(2000);
    }

    /** The intent as the other screen gets it on a device: written to a parcel and read back, extras copied. */
    public static Intent parcelled(Intent intent) {
        if (intent == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // Back to the start, or reading would begin where writing ended.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // The copy no longer needs the parcel, so it can be recycled here.
        parcel.recycle();
        return copy;
    }

    /** The latest toast's text, the plain kind or CommonUtils' own view; null when none showed. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        // CommonUtils' toasts carry their own TextView, so the plain text of the shadow would miss
        // them.
        return toast.getView() instanceof TextView ? ((TextView) toast.getView()).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** Draws the screen as it shows and saves it as a PNG. */
    public static File shot(Activity screen, File file) throws Exception {
        View decor = screen.getWindow().getDecorView();
        int width = screen.getResources().getDisplayMetrics().widthPixels;
        int height = screen.getResources().getDisplayMetrics().heightPixels;
        // Sized exactly to the display, so the shot does not depend on the window's size.
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(bitmap));
        // The file needs a parent directory; a bare file name has none.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
