package com.draretia.huiyanshihuo.home.view;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.Ui;
import com.draretia.huiyanshihuo.main.view.MainActivity;
import com.draretia.huiyanshihuo.network.NetConstant;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J21: a product on sale opened from 商品管理, its picture shown, its price changed for every spec and saved; a one-spec product. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaleDetailTest extends GoodsCase {

    @Test
    public void changesThePriceOfAProductOnSale() throws Exception {
        GoodsManageActivity manage = manage(member());
        SaleDetailActivity sale = open(manage, 0, SaleDetailActivity.class);
        EditText name = (EditText) sale.findViewById(R.id.et_goodName);
        Ui.until("the product's fields", () -> SALE.equals(name.getText().toString()));
        pictureShows(sale);
        Ui.shot(sale, new File("target/screens/sale-detail.png"));

        Ui.click(sale, R.id.btn_addStockCount);
        EditStockCountActivity stock = next(EditStockCountActivity.class);
        Intent stockIntent = started;
        Ui.click(stock, R.id.tv_type);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_productGuige).performClick();
        Ui.idle();
        Ui.click(stock, R.id.btn_batchDo);
        BatchDoActivity batch = next(BatchDoActivity.class);
        ((EditText) batch.findViewById(R.id.et_stockPrice)).setText("66");
        Ui.click(batch, R.id.btn_batchModify);
        handBack(stock, started, batch);
        ((EditText) stock.findViewById(R.id.et_minCount)).setText("2");
        Ui.click(stock, R.id.btn_save);
        handBack(sale, stockIntent, stock);

        Ui.click(sale, R.id.btn_save);
        Ui.until("the product saved", sale::isFinishing);
        assertEquals("编辑商品成功", toast());
        assertEquals(2, api.products(user).get(0).info.getAsJsonObject("saleInfo").get("minOrderQuantity").getAsInt());
        for (JsonElement sku : api.products(user).get(0).info.getAsJsonArray("skuInfos")) {
            assertEquals(66, sku.getAsJsonObject().get("price").getAsDouble(), 0);
        }
    }

    @Test
    public void opensAOneSpecProductWithItsSpecAndStock() throws Exception {
        MainActivity main = loggedIn();
        data(send(NetConstant.BASIC_TOOL_ADD, "categoryID", "1032704", "subject", "青花陶瓷茶具", "image", "{images:[]}",
                "jsonAttributes", "[]", "jsonShippingInfo", "{}", "jsonSaleInfo", "{quoteType:1,minOrderQuantity:1,unit:'套'}",
                "jsonSkuInfos", "[{amountOnSale:30,price:88,attributes:[{attributeID:'',attributeValue:'默认'}]}]"));
        SaleDetailActivity sale = open(manage(main), 0, SaleDetailActivity.class);
        EditText name = (EditText) sale.findViewById(R.id.et_goodName);
        Ui.until("the product's fields", () -> "青花陶瓷茶具".equals(name.getText().toString()));
        assertEquals("", ((TextView) sale.findViewById(R.id.tv_getStandard)).getText().toString());
        ListView stock = (ListView) sale.findViewById(R.id.stockCountlv1);
        assertEquals(View.VISIBLE, stock.getVisibility());
        assertEquals(1, stock.getAdapter().getCount());
    }
}
