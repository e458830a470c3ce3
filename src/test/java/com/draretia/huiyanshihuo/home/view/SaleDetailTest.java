/*
 * Edits a product already on sale through SaleDetailActivity, opened from the first row of the
 * goods-management list. The first test adds a picture, checks that a cancelled camera adds none
 * and that an overlong name is refused, then reprices every spec through EditStockCountActivity
 * and BatchDoActivity and reads the saved product back from api. The second stores a one-spec
 * product through BASIC_TOOL_ADD and checks that the detail screen lists its single stock row with
 * no spec text.
 */
package com.draretia.huiyanshihuo.home.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.Ui;
import com.draretia.huiyanshihuo.main.view.MainActivity;
import com.draretia.huiyanshihuo.network.NetConstant;
import com.draretia.huiyanshihuo.widget.photoview.Bimp;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A product on sale opened from 商品管理, its picture shown, its price changed for every spec and saved; a one-spec product. */
public class SaleDetailTest extends GoodsCase {

    @Test
    public void changesThePriceOfAProductOnSale() throws Exception {
        GoodsManageActivity manage = manage(member());
        SaleDetailActivity sale = open(manage, 0, SaleDetailActivity.class);
        EditText name = (EditText) sale.findViewById(R.id.et_goodName);
        Ui.until("the product's fields", () -> SALE.equals(name.getText().toString()));
        pictureShows(sale);

        // Adds a second picture, so the saved product holds two images.
        GoodsFormCase.pick(sale);
        shadowOf(sale.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ((GridView) sale.findViewById(R.id.attachGv)).performItemClick(null, Bimp.drr.size(), 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 拍照, then the camera cancelled: no picture
        shadowOf(sale).receiveResult(Ui.next(), Activity.RESULT_CANCELED, null);
        Ui.idle();
        // Seven copies of SALE go over the name limit.
        name.setText(SALE + SALE + SALE + SALE + SALE + SALE + SALE);
        Ui.click(sale, R.id.btn_save); // uploads the new picture, then refuses the name
        Ui.until("the refusal", () -> "商品名称超过限制".equals(Ui.toast()));
        name.setText(SALE);

        Ui.click(sale, R.id.btn_addStockCount); // priced by quantity first (the editor's answer 202)
        Intent tiers = Ui.next();
        // One tier starting at quantity 1 at price 50, with the editor's own stock rows passed
        // back unchanged.
        shadowOf(sale).receiveResult(tiers, 202, new Intent().putParcelableArrayListExtra("priceQujian", NewGoodsTest.tiers(1, 50))
                .putParcelableArrayListExtra("stockMingxi", new ArrayList<>(tiers.getParcelableArrayListExtra("standard"))));
        Ui.click(sale, R.id.btn_addStockCount);
        EditStockCountActivity stock = Ui.follow(EditStockCountActivity.class);
        Ui.click(stock, R.id.tv_type);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup switches pricing from quantity tiers to per-spec prices.
        popup.getContentView().findViewById(R.id.tv_productGuige).performClick();
        Ui.idle();
        assertEquals("1", ((EditText) stock.findViewById(R.id.et_minCount)).getText().toString());
        Ui.click(stock, R.id.btn_batchDo);
        BatchDoActivity batch = Ui.follow(BatchDoActivity.class);
        ((EditText) batch.findViewById(R.id.et_stockPrice)).setText("66");
        ((EditText) batch.findViewById(R.id.et_huohao)).setText("H1");
        Ui.click(batch, R.id.btn_batchModify);
        Ui.handBack(stock, batch);
        ListView rows = (ListView) stock.findViewById(R.id.lv);
        ((EditText) rows.getAdapter().getView(0, null, rows).findViewById(R.id.et_huohao)).setText("");
        ((EditText) stock.findViewById(R.id.et_minCount)).setText("2");
        Ui.click(stock, R.id.btn_save);
        Ui.handBack(sale, stock);
        ListView shown = (ListView) sale.findViewById(R.id.stockCountlv1);
        // Row 1 of the sale screen shows the new price with two decimals.
        assertEquals("66.00", ((EditText) shown.getAdapter().getView(1, null, shown).findViewById(R.id.et_stockPrice)).getText().toString());

        Ui.click(sale, R.id.btn_save);
        Ui.until("the product saved", sale::isFinishing);
        assertEquals("编辑商品成功", Ui.toast());
        JsonObject info = api.products(user).get(0).info;
        assertEquals(2, info.getAsJsonObject("image").getAsJsonArray("images").size());
        assertEquals(2, info.getAsJsonObject("saleInfo").get("minOrderQuantity").getAsInt());
        for (JsonElement sku : info.getAsJsonArray("skuInfos")) {
            assertEquals(66, sku.getAsJsonObject().get("price").getAsDouble(), 0);
        }
        assertEquals("", info.getAsJsonArray("skuInfos").get(0).getAsJsonObject().get("cargoNumber").getAsString());
        assertEquals("H1", info.getAsJsonArray("skuInfos").get(1).getAsJsonObject().get("cargoNumber").getAsString());
    }

    @Test
    public void opensAOneSpecProductWithItsSpecAndStock() throws Exception {
        MainActivity main = loggedIn();
        // Creates the product with a raw request: one SKU whose attributeID is empty and whose
        // value is 默认.
        data(send(NetConstant.BASIC_TOOL_ADD, "categoryID", "1032704", "subject", "青花陶瓷茶具", "image", "{images:[]}",
                "jsonAttributes", "[]", "jsonShippingInfo", "{}", "jsonSaleInfo", "{quoteType:1,minOrderQuantity:1,unit:'套'}",
                "jsonSkuInfos", "[{amountOnSale:30,price:88,attributes:[{attributeID:'',attributeValue:'默认'}]}]"));
        SaleDetailActivity sale = open(manage(main), 0, SaleDetailActivity.class);
        EditText name = (EditText) sale.findViewById(R.id.et_goodName);
        Ui.until("the product's fields", () -> "青花陶瓷茶具".equals(name.getText().toString()));
        // The spec text stays empty, yet the stock list below shows the product's one row.
        assertEquals("", ((TextView) sale.findViewById(R.id.tv_getStandard)).getText().toString());
        ListView stock = (ListView) sale.findViewById(R.id.stockCountlv1);
        assertEquals(View.VISIBLE, stock.getVisibility());
        assertEquals(1, stock.getAdapter().getCount());
    }
}
