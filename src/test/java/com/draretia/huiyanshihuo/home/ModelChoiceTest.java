/*
 * Follows the elegant edition from a category row to a finished recognition. Once the camera is
 * allowed, the app opens the 3D model chooser, which loads two models and shows a toast about how
 * long models are kept. Picking the second model opens a preview, and confirming it returns
 * RESULT_OK to the chooser, which then starts the camera for that model. Shooting, cropping and
 * uploading the tag leaves a recognition on the shop API that records the category, the edition
 * and the model's URL as its image.
 */
package com.draretia.huiyanshihuo.home;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.Ui;
import com.draretia.huiyanshihuo.home.model.ModelBean;
import com.draretia.huiyanshihuo.home.view.ModelPreviewActivity;
import com.draretia.huiyanshihuo.home.view.Select3DModelActivity;
import com.draretia.huiyanshihuo.home.view.ShiTuiCategoryActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import shopapi.ShopApi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** With the elegant edition, allow the camera, pick a 3D model, preview and confirm it, then photograph the tag. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ModelChoiceTest extends RecognitionCase {

    @Test
    public void aConfirmedModelIsPhotographedWithTheTagAlone() {
        ShiTuiCategoryActivity categories = categories("elegant", R.id.cb_exquisite);
        // For the elegant edition, row 1 leads to the model chooser rather than straight to the
        // camera.
        tap(rows(categories), 1);
        answerCamera(categories, true);
        Select3DModelActivity models = Ui.follow(Select3DModelActivity.class);
        GridView grid = models.findViewById(R.id.mGridView);
        // The models arrive from the shop API on another thread, so the test polls until the grid
        // holds both.
        Ui.until("the models", () -> grid.getAdapter().getCount() == 2);
        assertEquals("温馨提示:未进行上传并新建商品的模型系统只保留7天，7天后需重新扫描上传。", Ui.toast());
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        // The preview intent's "data" extra carries two strings, checked once the preview screen
        // has been launched from it.
        Intent preview = Ui.next();
        ModelPreviewActivity shown = Ui.launch(ModelPreviewActivity.class, preview);
        assertEquals(2, preview.getStringArrayExtra("data").length);
        Ui.click(shown, R.id.btn_confirm);
        // handBack passes the preview's result, parcelled, to the chooser, which answers by
        // starting the camera whose intent is taken next.
        Ui.handBack(models, shown);
        assertEquals(Activity.RESULT_OK, shadowOf(shown).getResultCode());

        // Camera sets up the screen and feeds it a preview surface. The title shows the tag prompt
        // before the shot and the success text once the upload is answered.
        Camera camera = new Camera(Ui.next());
        assertEquals("m2", ((ModelBean) camera.screen.getIntent().getSerializableExtra("modelBean")).getId());
        assertEquals("请拍摄吊牌", camera.title());
        camera.shoot();
        camera.upload();
        assertEquals("识别成功", camera.title());
        // This member's first recorded recognition carries category "201" from row 1.
        ShopApi.Recognition seen = api.recognitions(user).get(0);
        assertEquals("201", seen.categoryID);
        assertEquals("elegant", seen.edition);
        assertEquals(((ModelBean) camera.screen.getIntent().getSerializableExtra("modelBean")).getUrl(), seen.image);
    }
}
