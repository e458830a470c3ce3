package com.draretia.huiyanshihuo.home;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.draretia.huiyanshihuo.AppCase;
import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.Ui;
import com.draretia.huiyanshihuo.home.view.HuiYanShiHuoActivity;
import com.draretia.huiyanshihuo.home.view.PhotoClipActivity;
import com.draretia.huiyanshihuo.home.view.PhotographActivity;
import com.draretia.huiyanshihuo.home.view.ShiTuiCategoryActivity;
import com.draretia.huiyanshihuo.main.view.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;

import me.iwf.photopicker.PhotoPicker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Shared by the recognition tests: a member on the home tab, the category list, the camera screen as a device runs it. */
abstract class RecognitionCase extends AppCase {

    /** The member of the test. */
    String user;

    /** Logs in a new member who has bought the given editions and answers the home tab. */
    MainActivity home(String... editions) {
        // Every member here has 30 days of membership.
        user = account(30);
        for (String edition : editions) {
            api.setEditionBought(user, edition, true);
        }
        // The screen after login is launched from its intent as started.
        return Ui.launch(MainActivity.class, logIn(user, PASSWORD));
    }

    /** Logs in a member who bought the edition, ticks its box and answers the edition's category list. */
    ShiTuiCategoryActivity categories(String edition, int box) {
        home(edition);
        HuiYanShiHuoActivity choice = Ui.launch(HuiYanShiHuoActivity.class, null);
        ((CheckBox) choice.findViewById(box)).setChecked(true);
        Ui.click(choice, R.id.tv_confirm);
        return Ui.await(ShiTuiCategoryActivity.class);
    }

    static ListView rows(ShiTuiCategoryActivity categories) {
        ListView list = categories.findViewById(R.id.can_content_view);
        // The list fills from the API in the background; wait for the first row.
        Ui.until("the categories", () -> list.getAdapter().getCount() > 0);
        return list;
    }

    static void tap(ListView list, int position) {
        // A fresh row view is built for the click, and the position also goes as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Ui.idle();
    }

    /** The system's answer to the camera permission request the screen made. */
    static void answerCamera(ShiTuiCategoryActivity categories, boolean allow) {
        // The request shows up as a started system intent; taking it here leaves the next screen
        // for next().
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", Ui.next().getAction());
        // 33 is the request code the screen uses for the camera.
        assertEquals(33, shadowOf(categories).getLastRequestedPermission().requestCode);
        String[] asked = shadowOf(categories).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[0]);
        int answer = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        // Granted before the callback, so checkSelfPermission agrees with the result handed in.
        if (allow) {
            shadowOf(categories.getApplication()).grantPermissions(asked);
        }
        // No system dialog answers in tests, so the screen's callback is called directly.
        categories.onRequestPermissionsResult(33, asked, new int[]{answer, answer});
        Ui.idle();
    }

    /** The camera screen; its preview surface appears when it shows and goes when the clip screen covers it. */
    static class Camera {
        final ActivityController<PhotographActivity> controller;
        final PhotographActivity screen;

        Camera(Intent intent) {
            assertEquals(PhotographActivity.class.getName(), intent.getComponent().getClassName());
            // setup() runs create through resume and makes the screen visible.
            controller = Robolectric.buildActivity(PhotographActivity.class, intent).setup();
            screen = controller.get();
            // The fake holder never fires its callbacks itself, so the surface is created by hand.
            surface(true);
        }

        String title() {
            return ((TextView) screen.findViewById(R.id.tv_title)).getText().toString();
        }

        /** Presses the shutter and confirms the 1:1 crop. */
        void shoot() {
            Ui.click(screen, R.id.btn_paizhao);
            crop(Ui.started("the clip screen"));
        }

        /** Picks the picture in the gallery instead, and confirms its crop. */
        void pick(String path) {
            Ui.click(screen, R.id.tv_gallery);
            Intent picker = Ui.next();
            // The gallery picker allows one picture.
            assertEquals(1, picker.getIntExtra("MAX_COUNT", 0));
            ArrayList<String> chosen = new ArrayList<>();
            chosen.add(path);
            shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, chosen));
            // The clip screen is started while the result is handled, so it is already queued.
            crop(Ui.next());
        }

        private void crop(Intent clip) {
            assertEquals(PhotoClipActivity.class.getName(), clip.getComponent().getClassName());
            // The clip screen covers the camera: it pauses and stops, and its surface goes away,
            // as on a device.
            controller.pause().stop();
            surface(false);
            PhotoClipActivity crop = Ui.launch(PhotoClipActivity.class, clip);
            Ui.click(crop, R.id.bt_photo_ok);
            // Restart before the result and resume after it, the order a device uses.
            controller.restart();
            shadowOf(screen).receiveResult(clip, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
            controller.resume();
            surface(true);
        }

        /** Confirms the upload in the pictures dialog; answers the dialog showing after the stand-in's reply. */
        Dialog upload() {
            // A copy, because clicking can show new dialogs while the list is being walked.
            for (Dialog pictures : new ArrayList<>(ShadowDialog.getShownDialogs())) {
                if (pictures.isShowing() && pictures.findViewById(R.id.btn_confirmUploadsImg) != null) {
                    pictures.findViewById(R.id.btn_confirmUploadsImg).performClick();
                }
            }
            // After the click the latest dialog is the progress one; it hides once the reply is
            // handled.
            Dialog progress = ShadowDialog.getLatestDialog();
            Ui.until("the recognition", () -> !progress.isShowing());
            // The dialog showing the outcome of the recognition.
            return ShadowDialog.getLatestDialog();
        }

        private void surface(boolean shown) {
            SurfaceView view = screen.findViewById(R.id.surface_view);
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
            // A copy, because a callback may register or remove callbacks.
            for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                if (shown) {
                    callback.surfaceCreated(holder);
                    // The size comes from the view and is 0 until it has been laid out.
                    callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
                } else {
                    callback.surfaceDestroyed(holder);
                }
            }
            Ui.idle();
        }
    }
}
