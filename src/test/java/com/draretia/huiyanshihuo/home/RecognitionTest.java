/*
 * Takes a basic-edition member through the whole recognition flow. The member photographs the
 * goods and then the tag, or picks the goods from the gallery and skips the tag, and uploads. The
 * tests then check three things: the result dialog, what the fake shop API recorded, and the
 * history row the recognition produces. Other tests cover the front camera surviving the clip
 * screen, tapping the flash and switch while the camera is not open, and an upload refused because
 * the edition was not bought, which is then sent again. Each test starts from basicCamera(), or
 * from a camera screen built by hand, and then drives it through the Camera helper.
 */
package com.draretia.huiyanshihuo.home;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.Ui;
import com.draretia.huiyanshihuo.home.model.ShiHuoEntity;
import com.draretia.huiyanshihuo.home.model.ShiTuType;
import com.draretia.huiyanshihuo.home.view.HuiYanShiHuoActivity;
import com.draretia.huiyanshihuo.home.view.PhotographActivity;
import com.draretia.huiyanshihuo.home.view.ShiHuoJiLuActivity;
import com.draretia.huiyanshihuo.home.view.ShiTuiCategoryActivity;
import com.draretia.huiyanshihuo.home.view.ShituFastRukuActivity;
import com.draretia.huiyanshihuo.main.view.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import shopapi.ShopApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Photograph the goods and the tag, each cropped, and have them recognised. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecognitionTest extends RecognitionCase {

    /** From the home tab, a member with the basic edition picks the first category and allows the camera. */
    private Camera basicCamera() {
        // Returns a Camera wrapping the intent that the category screen started once the camera
        // was allowed, so every caller starts on the goods prompt.
        MainActivity home = home("basic");
        Ui.click(home, R.id.fl_huiyanshihuo);
        HuiYanShiHuoActivity edition = Ui.follow(HuiYanShiHuoActivity.class);
        Ui.click(edition, R.id.tv_confirm);
        ShiTuiCategoryActivity categories = Ui.await(ShiTuiCategoryActivity.class);
        tap(rows(categories), 0);
        answerCamera(categories, true);
        return new Camera(Ui.next());
    }

    /**
     * Reads back a picture the API stored. The width must equal the height, showing the crop made
     * it square, and the name must end in .jpg.
     */
    private static void assertSquareJpeg(String url) throws Exception {
        BufferedImage picture = ImageIO.read(new URL(url));
        assertTrue(url.endsWith(".jpg"));
        assertEquals(picture.getWidth(), picture.getHeight());
    }

    @Test
    public void goodsAndTagAreRecognisedAndTheHistoryListsIt() throws Exception {
        Camera camera = basicCamera();
        // The title is the step indicator: the goods prompt before the first shot, the tag prompt
        // before the second.
        assertEquals("请拍摄商品", camera.title());
        camera.shoot();
        assertEquals("请拍摄吊牌", camera.title());
        camera.shoot();
        Dialog result = camera.upload();
        assertEquals("识别成功", camera.title());
        ListView attributes = result.findViewById(R.id.lv);
        // The result dialog lists five attributes. Index 2 is the material row, which must read 棉.
        assertEquals(5, attributes.getAdapter().getCount());
        View material = attributes.getAdapter().getView(2, null, attributes);
        assertEquals("材质", Ui.text(material, R.id.tv_name));
        assertEquals("棉", Ui.text(material, R.id.tv_value));

        // The first recognition the fake API recorded for this member is the one just uploaded.
        // Its ID, category, pictures and time are compared below against the screens.
        ShopApi.Recognition seen = api.recognitions(user).get(0);
        assertEquals("101", seen.categoryID);
        assertSquareJpeg(seen.image);
        assertSquareJpeg(seen.tagImage);
        result.findViewById(R.id.btn_newGoods).performClick();
        Intent form = Ui.next();
        assertEquals(ShituFastRukuActivity.class.getName(), form.getComponent().getClassName());
        // The new-goods button hands the recognition to the product form as a serializable entity.
        // Matching IDs show it is the same recognition.
        assertEquals(seen.recogniseID, ((ShiHuoEntity) form.getSerializableExtra("")).getRecogniseID());

        // A freshly launched home screen is used to open the history, as a member returning to the
        // home tab would.
        Ui.click(Ui.launch(MainActivity.class, null), R.id.fl_shihuojilu);
        ShiHuoJiLuActivity history = Ui.follow(ShiHuoJiLuActivity.class);
        ListView list = history.findViewById(R.id.can_content_view);
        Ui.until("the history", () -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("识别号码:" + seen.recogniseID, Ui.text(row, R.id.tv_goodName));
        assertEquals("版本：基础版", Ui.text(row, R.id.tv_version));
        assertEquals("金额：免费", Ui.text(row, R.id.tv_price));
        assertEquals("识别时间：" + seen.time, Ui.text(row, R.id.tv_create_time));
        ImageView picture = row.findViewById(R.id.iv_good);
        Ui.until("the picture", () -> picture.getDrawable() instanceof BitmapDrawable);

        // Pulled down, the history reloads its first page in place of the rows shown.
        Object shown = list.getAdapter().getItem(0);
        Ui.pull(history);
        // The check compares by identity with the item shown before, so it passes only once the
        // adapter holds newly loaded objects, not the old ones.
        Ui.until("the reloaded history", () -> list.getAdapter().getCount() > 0 && list.getAdapter().getItem(0) != shown);
        Ui.later(500);
        // After a pause the count is still 1, so the reload replaced the rows instead of appending
        // the page again.
        assertEquals(1, list.getAdapter().getCount());
    }

    /** An orange picture of the goods saved where the gallery finds it. */
    private static String goodsPicture(Camera camera) throws Exception {
        // The file goes in the app's external pictures directory, where the gallery pick can read
        // it.
        File saved = new File(camera.screen.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "goods.jpg");
        // At 400 by 300 the picture is not square, so the square JPEG asserted later proves the
        // crop ran. The fill is RGB(200, 120, 40).
        Bitmap goods = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        goods.eraseColor(Color.rgb(200, 120, 40));
        try (FileOutputStream out = new FileOutputStream(saved)) {
            goods.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return saved.getPath();
    }

    /** Picks the goods in the gallery and sends them without a tag; answers the recognition's dialog. */
    private static Dialog goodsAlone(Camera camera) throws Exception {
        camera.pick(goodsPicture(camera));
        assertEquals("请拍摄吊牌", camera.title());
        // Finishing with only the goods taken brings up a confirm dialog. Confirming it sends the
        // goods without a tag.
        Ui.click(camera.screen, R.id.btn_imgFinish);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        return camera.upload();
    }

    @Test
    public void goodsFromTheGalleryGoAloneWhenTheTagIsSkippedAndRetakingStartsOver() throws Exception {
        Camera camera = basicCamera();
        Dialog result = goodsAlone(camera);
        assertEquals("识别成功", camera.title());
        ShopApi.Recognition seen = api.recognitions(user).get(0);
        assertNull(seen.tagImage);
        assertSquareJpeg(seen.image);
        // The pixel at (100, 100) of the uploaded image must stay within 10 of red 200 and blue
        // 40, allowing for JPEG loss. This shows the orange gallery picture was sent, not a camera
        // frame.
        int sent = ImageIO.read(new URL(seen.image)).getRGB(100, 100);
        assertTrue(Math.abs(Color.red(sent) - 200) < 10 && Math.abs(Color.blue(sent) - 40) < 10);

        // Retaking from the result dialog goes back to the goods prompt, and the following shot
        // moves on to the tag prompt as at the start.
        result.findViewById(R.id.btn_rePaizhao).performClick();
        assertEquals("请拍摄商品", camera.title());
        camera.shoot();
        assertEquals("请拍摄吊牌", camera.title());
    }

    @Test
    public void theFrontCameraStaysAfterTheClipScreen() {
        Camera camera = basicCamera();
        Ui.click(camera.screen, R.id.tv_reverse);
        camera.shoot(); // the clip screen covers the preview, which comes back
        // Camera ID 1 was the last one opened, so the preview reopened after the clip screen used
        // the switched camera, not the default 0.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void aBusyCameraLeavesTheFlashAndTheSwitchAloneAndRetakingStartsOver() throws Exception {
        home("basic");
        // The camera screen is started directly, with no camera permission granted. The flash and
        // switch taps below must therefore work against a camera that never opened.
        Camera camera = new Camera(new Intent(RuntimeEnvironment.getApplication(), PhotographActivity.class)
                .putExtra("type", ShiTuType.BASIC).putExtra("categoryID", "101")); // without the camera permission it does not open
        Ui.click(camera.screen, R.id.flashlightBtn);
        Ui.click(camera.screen, R.id.tv_reverse);
        goodsAlone(camera).findViewById(R.id.btn_rePaizhao).performClick();
        assertEquals("请拍摄商品", camera.title());
    }

    @Test
    public void aRefusedRecognitionSaysWhyAndCanBeSentAgain() {
        Camera camera = basicCamera();
        camera.shoot();
        camera.shoot();
        api.setEditionBought(user, "basic", false);
        camera.upload();
        assertEquals("您尚未开通慧眼识货基础版，请先购买", Ui.toast());
        assertEquals("请拍摄吊牌", camera.title());
        api.setEditionBought(user, "basic", true);
        camera.upload();
        assertEquals("识别成功", camera.title());
    }
}
