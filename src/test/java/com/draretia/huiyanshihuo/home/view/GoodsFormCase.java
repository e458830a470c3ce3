/*
 * Sets up a logged-in seller before each test and gives static helpers that drive the new product
 * form the way its sub-screens would answer it. form sends a template-create request with a
 * generated yellow JPEG, parses the reply into a ShiHuoEntity, launches ShituFastRukuActivity with
 * it and waits until the form has loaded. pick, stock and describe then feed that form a gallery
 * picture, stock rows and description HTML, and jpeg writes the image files they use.
 */
package com.draretia.huiyanshihuo.home.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Message;
import android.widget.GridView;
import android.widget.TextView;

import com.draretia.huiyanshihuo.AppCase;
import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.Ui;
import com.draretia.huiyanshihuo.base.ResponseData;
import com.draretia.huiyanshihuo.home.model.ShiHuoEntity;
import com.draretia.huiyanshihuo.home.model.ShiTuEditHtmlBean;
import com.draretia.huiyanshihuo.home.model.ShiTuType;
import com.draretia.huiyanshihuo.home.model.StockCountEntity;
import com.draretia.huiyanshihuo.network.NetConstant;
import com.draretia.huiyanshihuo.widget.photoview.Bimp;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import de.greenrobot.event.EventBus;
import me.iwf.photopicker.PhotoPicker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A logged-in seller on the stand-in and the new product form as 新建商品 opens it, with the sub-editors' answers. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class GoodsFormCase extends AppCase {

    String user;

    /** A member who bought the basic and standard editions and authorised the 1688 store, logged in. */
    @Before
    public void seller() {
        // Bimp keeps static picture lists that outlive a test, so clearing them first keeps pick's
        // add-cell position from counting pictures left by an earlier test.
        Bimp.clearBitmapDataAndTempFile();
        user = account(30);
        api.setEditionBought(user, "standard", true);
        api.setEditionBought(user, "basic", true);
        api.account(user).storeAuthorised = true;
        logIn(user, PASSWORD);
    }

    /** The form as 新建商品 opens it: PhotographActivity's extras, from a recognition made on the stand-in. */
    static ShituFastRukuActivity form(ShiTuType type) throws Exception {
        // Defaults to category 101, the one whose form has spec grids to wait for.
        return form(type, "101");
    }

    static ShituFastRukuActivity form(ShiTuType type, String categoryID) throws Exception {
        // BASIC goes to the simple template endpoint and any other type to the standard one; the
        // picture travels under "tagImage".
        String reply = send(type == ShiTuType.BASIC ? NetConstant.SIMPLE_TEMPLATE_CREATE : NetConstant.STANDARD_SIMPLE_TEMPLATE_CREATE,
                "categoryID", categoryID, "tagImage", jpeg(Color.YELLOW));
        ShiHuoEntity entity = ResponseData.fromJson(reply, ShiHuoEntity.class).getDataResult();
        // The entity is passed under the empty-string key, next to the edition type under "type".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShituFastRukuActivity.class)
                .putExtra("type", type).putExtra("", entity);
        ShituFastRukuActivity form = Ui.launch(ShituFastRukuActivity.class, intent);
        GridView colours = (GridView) form.findViewById(R.id.gv_color);
        TextView category = (TextView) form.findViewById(R.id.tv_category);
        // The dress (101) has spec grids; the tea set (201) none.
        Ui.until("the form", () -> category.length() > 0 && (!categoryID.equals("101") || colours.getAdapter().getCount() > 0));
        return form;
    }

    /** A picture from the gallery: the grid's add cell, 相册中选, the picker's answer. */
    static File pick(Activity form) throws Exception {
        GridView grid = (GridView) form.findViewById(R.id.attachGv);
        // The add cell follows the chosen pictures, so its position equals Bimp.drr.size(): 0 on
        // an empty form, 1 after one pick.
        grid.performItemClick(null, Bimp.drr.size(), 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        TempChoosePicActivity chooser = Ui.follow(TempChoosePicActivity.class);
        File picture = jpeg(Color.BLUE);
        // Ui.next() is the picker intent the chooser started; the answer holds the one blue
        // picture's path.
        shadowOf(chooser).receiveResult(Ui.next(), Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS, new ArrayList<>(Collections.singletonList(picture.getPath()))));
        // The chooser closes once it has its answer; its own launching intent is then the request
        // the form's result is matched against.
        assertTrue(chooser.isFinishing());
        shadowOf(form).receiveResult(chooser.getIntent(), Activity.RESULT_OK, null);
        Ui.idle();
        return picture;
    }

    /** 初始库存数量: the stock editor's per-spec answer (203) on the rows the form hands it. */
    static void stock(ShituFastRukuActivity form, int count, double price) {
        Ui.click(form, R.id.btn_addStockCount);
        Intent editor = Ui.next();
        // Edits a copy of the rows the form handed over, and only the copy goes back in the 203
        // result.
        ArrayList<StockCountEntity> rows = new ArrayList<>(editor.<StockCountEntity>getParcelableArrayListExtra("standard"));
        for (StockCountEntity row : rows) {
            row.setCount(count);
            row.setPifaPrice(price);
        }
        // Result code 203 marks the stock editor's answer: the edited rows under "batch" and a
        // minimum order count of 2.
        shadowOf(form).receiveResult(editor, 203, new Intent().putParcelableArrayListExtra("batch", rows).putExtra("minCount", 2));
    }

    /** 图文详情: what the description editor posts when it closes. */
    static void describe(String html) {
        Message message = Message.obtain();
        // what 8 marks the description editor's message; only an EventBus subscriber in the form
        // will see it.
        message.what = 8;
        message.obj = new ShiTuEditHtmlBean(html, null, null);
        EventBus.getDefault().post(message);
    }

    static File jpeg(int colour) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        File file = File.createTempFile("pic", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            // try-with-resources closes the stream even if compress fails, so the file is fully
            // written before it is returned.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
