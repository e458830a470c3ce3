/*
 * Checks the category list of a bought edition. With the camera permission granted, tapping a row
 * starts the camera screen with that row's category ID and the edition's type. Without it, the
 * screen asks for the permission, and a refusal leaves only the hint toast and no started screen.
 */
package com.draretia.huiyanshihuo.home;

import android.Manifest;
import android.content.Intent;
import android.widget.ListView;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.Ui;
import com.draretia.huiyanshihuo.home.model.ShiTuType;
import com.draretia.huiyanshihuo.home.view.PhotographActivity;
import com.draretia.huiyanshihuo.home.view.ShiTuiCategoryActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Pick a category of the chosen edition; it opens the camera once the camera is allowed. */
public class CategoryTest extends RecognitionCase {

    @Test
    public void withTheCameraAllowedACategoryOpensTheCameraForIt() {
        // Granting before the tap means no permission request is made, so the next started intent
        // is the camera screen itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ListView list = rows(categories("standard", R.id.cb_standard));
        assertEquals(3, list.getAdapter().getCount());
        // In the standard list, row 2 is the one that carries category ID "201".
        tap(list, 2);
        Intent camera = Ui.next();
        assertEquals(PhotographActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals("201", camera.getStringExtra("categoryID"));
        assertEquals(ShiTuType.STANDARD, camera.getSerializableExtra("type"));
    }

    @Test
    public void refusingTheCameraShowsTheHintAndOpensNothing() {
        ShiTuiCategoryActivity categories = categories("basic", R.id.cb_basic);
        tap(rows(categories), 0);
        // answerCamera takes the permission request intent off the queue, checks it asked for the
        // camera with code 33, and then delivers a denial.
        answerCamera(categories, false);
        assertEquals("请先授权摄像头权限", Ui.toast());
        // The request intent was already consumed, so null here means the refusal started no
        // screen at all.
        assertNull(Ui.next());
    }
}
