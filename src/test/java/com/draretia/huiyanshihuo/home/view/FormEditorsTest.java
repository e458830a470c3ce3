/*
 * Drives each editor of a new product form the way a member would, then reopens it to check the
 * values came back. The editors cover specs, stock and price tiers, batch edits, attributes with
 * cascading sub-attributes, trade terms, freight, and special services. The last test publishes a
 * product and reads the fake API's JSON. Editors are not run from the form's own start: open()
 * taps the form's button, reads the intent started, and launches the editor from it. done() and
 * back() assert that the editor finished and hand its result back to the opener. refused() resets
 * toasts, runs an action and compares the toast it raised, so every refusal names its message.
 */
package com.draretia.huiyanshihuo.home.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.Ui;
import com.draretia.huiyanshihuo.home.model.AutoGe;
import com.draretia.huiyanshihuo.home.model.ShiTuType;
import com.draretia.huiyanshihuo.home.model.StockCountEntity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The product form's editors, each driven from a new product form as a user does. */
public class FormEditorsTest extends GoodsFormCase {

    @Test
    public void twoColoursAndTwoSizesGiveFourStockRows() throws Exception {
        ShituFastRukuActivity form = form(ShiTuType.BASIC);
        EditSetStandradActivity specs = open(form, R.id.btn_more, EditSetStandradActivity.class);
        Ui.until("the sizes", () -> find(specs, "S") != null);
        // Tapping the custom cell in the colour grid opens the dialog that custom() fills.
        tap(Ui.find(specs.findViewById(R.id.gridView1), "自定义"));
        // An existing colour typed as a custom value is refused, and only the new value is added.
        refused("该值已存在", () -> custom("红色"));
        custom("蓝色");
        for (String value : new String[]{"红色", "M", "L"}) {
            check(specs, value);
        }
        done(form, specs, R.id.tv_save);

        // Two colours (红色 and the custom 蓝色) and two sizes (M and L) give four stock rows.
        assertEquals(2, ((AdapterView<?>) form.findViewById(R.id.gv_color)).getAdapter().getCount());
        assertEquals("尺码", Ui.text(form, R.id.sizeText));
        List<StockCountEntity> rows = stockRows(form);
        assertEquals(4, rows.size());
        // Rows are colour-major: the first is 红色-M and the fourth is 蓝色-L.
        assertEquals("红色-M", rows.get(0).getType());
        assertEquals("蓝色-L", rows.get(3).getType());
    }

    @Test
    public void tiersRiseInQuantityAndFallInPriceAtMostThreeThenBatchAndCargoNumbers() throws Exception {
        ShituFastRukuActivity form = form(ShiTuType.BASIC);
        chooseSpecs(form);
        EditStockCountActivity stock = open(form, R.id.btn_addStockCount, EditStockCountActivity.class);
        ListView tiers = (ListView) stock.findViewById(R.id.lv);
        tier(tiers, 0, "10", "5.0");
        Ui.click(stock, R.id.tv_add);
        // A second tier dearer than the first (5.5 after 5.0) is refused. The 50 typed in the
        // count stays, so the next call only retypes the price.
        refused("产品单价必须下面价格小于上面价格", () -> tier(tiers, 1, "50", "5.5"));
        tier(tiers, 1, "", "4.5");
        Ui.click(stock, R.id.tv_add);
        // A third tier starting at 30, below the second tier's 50, is refused.
        refused("价格区间的数量必须后者大于前者", () -> tier(tiers, 2, "30", ""));
        Ui.click(stock, R.id.tv_add);
        assertEquals(3, tiers.getAdapter().getCount());
        Ui.click(stock, R.id.rb2);
        // rb2 shows the stock details, and saving there still checks every tier. Here the third
        // tier is still blank.
        refused("价格区间第3行数量或价格未完整", () -> Ui.click(stock, R.id.btn_save));
        Ui.click(stock, R.id.rb1);
        swipeDelete(tiers, 2);
        assertEquals(2, tiers.getAdapter().getCount());
        // Switching to spec pricing and back to quantity pricing must keep both remaining tiers.
        for (int way : new int[]{R.id.tv_productGuige, R.id.tv_productCount}) { // priced by spec, then by quantity again
            Ui.click(stock, R.id.tv_type);
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(way).performClick();
            Ui.idle();
        }
        ListView kept = (ListView) stock.findViewById(R.id.lv);
        assertEquals(2, kept.getAdapter().getCount());
        // A tier's range runs from its own start to the next tier's start: tier one starts at 10
        // and tier two at 50, giving 10-50.
        assertEquals("10-50件：5.0元/件", Ui.text(row(kept, 0), R.id.tv_autoGenerate));

        Ui.click(stock, R.id.rb2);
        // Saving with quantity pricing also needs every stock row's count, and the first is blank.
        refused("库存明细第1行数量未填写", () -> Ui.click(stock, R.id.btn_save));
        BatchDoActivity batch = open(stock, R.id.btn_batchDo, BatchDoActivity.class);
        Ui.type(batch, R.id.et_stockCount, "20");
        Ui.click(batch, R.id.btn_autoGene);
        // Batch set to 20 with generated cargo numbers fills all four rows. The total is 4 × 20 =
        // 80.
        done(stock, batch, R.id.btn_batchModify);
        ListView counts = (ListView) stock.findViewById(R.id.lv2);
        assertEquals("80件", Ui.text(stock, R.id.tv_totalCount));
        for (int i = 0; i < 4; i++) {
            assertEquals("20", Ui.text(row(counts, i), R.id.et_stockCount));
            // Each generated cargo number is nine digits.
            assertTrue(Ui.text(row(counts, i), R.id.et_huohao).matches("\\d{9}"));
        }
        Ui.click(stock, R.id.iv_help);
        assertEquals("库存报价说明", Ui.text(Ui.follow(EditStoreCountHelpActivity.class), R.id.tv_title));
        done(form, stock, R.id.btn_save);

        EditStockCountActivity again = open(form, R.id.btn_addStockCount, EditStockCountActivity.class);
        // The form hands the saved tiers back to the editor under priceQujian. The last tier has
        // no end, so it reads ≥50.
        List<AutoGe> shown = again.getIntent().getParcelableArrayListExtra("priceQujian");
        assertEquals(2, shown.size());
        assertEquals(50, shown.get(1).getStartQuantity());
        assertEquals(4.5, shown.get(1).getPrice(), 0);
        assertEquals("≥50件：4.5元/件", Ui.text(row((ListView) again.findViewById(R.id.lv), 1), R.id.tv_autoGenerate));
        assertEquals(20, stockRows(again.getIntent()).get(3).getCount());
    }

    @Test
    public void aTierTakesANewQuantityWhileTheNextIsStillBlank() throws Exception {
        ShituFastRukuActivity form = form(ShiTuType.BASIC);
        chooseSpecs(form);
        EditStockCountActivity stock = open(form, R.id.btn_addStockCount, EditStockCountActivity.class);
        ListView tiers = (ListView) stock.findViewById(R.id.lv);
        tier(tiers, 0, "10", "5.0");
        Ui.click(stock, R.id.tv_add);
        // Raising tier one's start to 20 is accepted while tier two is blank. Tier two is then
        // filled with 50 at 4.5.
        tier(tiers, 0, "20", "");
        tier(tiers, 1, "50", "4.5");
        Ui.click(stock, R.id.tv_add);
        // After a third row is added and left blank, tier two's start may still drop to 40. Tier
        // one's range then ends at 40.
        tier(tiers, 1, "40", "");
        assertEquals("20-40件：5.0元/件", Ui.text(row(tiers, 0), R.id.tv_autoGenerate));
        assertEquals("≥40件：4.5元/件", Ui.text(row(tiers, 1), R.id.tv_autoGenerate));
    }

    @Test
    public void stockRowsTakeAClearedCountAndALonePointInEitherPricing() throws Exception {
        ShituFastRukuActivity form = form(ShiTuType.BASIC);
        chooseSpecs(form);
        EditStockCountActivity stock = open(form, R.id.btn_addStockCount, EditStockCountActivity.class);
        Ui.click(stock, R.id.rb2);
        ListView counts = (ListView) stock.findViewById(R.id.lv2);
        Ui.type(row(counts, 0), R.id.et_stockCount, "20");
        assertEquals("20件", Ui.text(stock, R.id.tv_totalCount));
        // Clearing a count brings the total back to 0 instead of failing on an empty number.
        Ui.type(row(counts, 0), R.id.et_stockCount, "");
        assertEquals("0件", Ui.text(stock, R.id.tv_totalCount));
        // 12345678901 is beyond the int range; the total stays at 0.
        Ui.type(row(counts, 0), R.id.et_stockCount, "12345678901");
        assertEquals("0件", Ui.text(stock, R.id.tv_totalCount));
        // A lone decimal point in a price field must be taken without error, in quantity pricing
        // here and in spec pricing below.
        Ui.type(row(counts, 0), R.id.et_retailPrice, ".");

        // The price-type popup switches to spec pricing. Its rows live in lv, where count, stock
        // price and retail price are all typed.
        Ui.click(stock, R.id.tv_type);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_productGuige).performClick();
        Ui.idle();
        ListView rows = (ListView) stock.findViewById(R.id.lv);
        Ui.type(row(rows, 0), R.id.et_stockCount, "20");
        assertEquals("20件", Ui.text(stock, R.id.tv_totalCount));
        Ui.type(row(rows, 0), R.id.et_stockCount, "");
        assertEquals("0件", Ui.text(stock, R.id.tv_totalCount));
        Ui.type(row(rows, 0), R.id.et_stockPrice, ".");
        Ui.type(row(rows, 0), R.id.et_retailPrice, ".");
    }

    @Test
    public void pricesPerSpecNeedEveryRowAndAMinimumOrder() throws Exception {
        ShituFastRukuActivity form = form(ShiTuType.BASIC);
        chooseSpecs(form);
        EditStockCountActivity stock = open(form, R.id.btn_addStockCount, EditStockCountActivity.class);
        Ui.click(stock, R.id.tv_type);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_productGuige).performClick();
        Ui.idle();
        assertEquals("按产品规格报价 >", Ui.text(stock, R.id.tv_type));
        // Spec pricing needs a count and a price on every row, and the first row has neither.
        refused("第1行数量或价格未完整", () -> Ui.click(stock, R.id.btn_save));
        BatchDoActivity batch = open(stock, R.id.btn_batchDo, BatchDoActivity.class);
        // A batch edit with no field filled is refused. One with a lone point as price is refused
        // as a bad number.
        refused("请输入任意一项批量修改", () -> Ui.click(batch, R.id.btn_batchModify));
        Ui.type(batch, R.id.et_stockCount, "6");
        Ui.type(batch, R.id.et_stockPrice, ".");
        refused("请输入正确的数量或价格", () -> Ui.click(batch, R.id.btn_batchModify));
        Ui.type(batch, R.id.et_stockPrice, "3.5");
        done(stock, batch, R.id.btn_batchModify);
        Ui.type(stock, R.id.et_minCount, "0");
        refused("起订量必须>0", () -> Ui.click(stock, R.id.btn_save));
        Ui.type(stock, R.id.et_minCount, "2");
        done(form, stock, R.id.btn_save);

        EditStockCountActivity again = open(form, R.id.btn_addStockCount, EditStockCountActivity.class);
        assertEquals(2, again.getIntent().getIntExtra("minCount", 0));
        StockCountEntity last = stockRows(again.getIntent()).get(3);
        // The batch reached every row: the fourth row holds count 6 and wholesale price 3.5.
        assertEquals(6, last.getCount());
        assertEquals(3.5, last.getPifaPrice(), 0);
    }

    @Test
    public void requiredAttributeMustBeFilledAndCascadingValueBringsItsSubAttribute() throws Exception {
        ShituFastRukuActivity form = form(ShiTuType.BASIC);
        GoodsPropertyActivity attrs = open(form, R.id.btn_productMore, GoodsPropertyActivity.class);
        Ui.until("the category's attributes", () -> find(attrs, "货源类别：") != null);
        // 货源类别 is required, so saving before choosing it is refused.
        refused("请输入货源类别", () -> Ui.click(attrs, R.id.btn_save));
        pick(attrs, "货源类别：", "现货");
        pick(attrs, "材质：", "棉");
        // Choosing 棉 as material brings a 棉含量 sub-attribute, which appears after the values load.
        Ui.until("the sub-attribute", () -> find(attrs, "棉含量：") != null);
        pick(attrs, "棉含量：", "95%以上");
        done(form, attrs, R.id.btn_save);

        GoodsPropertyActivity again = open(form, R.id.btn_productMore, GoodsPropertyActivity.class);
        // Reopened, the editor shows both the sub-attribute's value and the required one chosen
        // earlier.
        Ui.until("the attributes", () -> find(again, "95%以上") != null);
        assertNotNull(find(again, "现货"));
    }

    @Test
    public void anotherMaterialDropsTheSubAttributeThatOtherPicksKeep() throws Exception {
        ShituFastRukuActivity form = form(ShiTuType.BASIC);
        GoodsPropertyActivity attrs = open(form, R.id.btn_productMore, GoodsPropertyActivity.class);
        Ui.until("the category's attributes", () -> find(attrs, "货源类别：") != null);
        pick(attrs, "材质：", "棉");
        Ui.until("the sub-attribute", () -> find(attrs, "棉含量：") != null);
        pick(attrs, "货源类别：", "现货"); // its ID, 451, is part of the sub-attribute's path 287:4511
        // Picking another attribute must not drop the cotton sub-attribute, although the two IDs
        // share digits.
        assertNotNull(find(attrs, "棉含量："));
        pick(attrs, "材质：", "涤纶"); // no sub-attribute for it
        // A material without a sub-attribute removes the cotton row and shows the new material.
        Ui.until("the sub-attribute gone", () -> find(attrs, "棉含量：") == null);
        assertNotNull(find(attrs, "涤纶"));
    }

    @Test
    public void tradeNeedsOneBoxAndAUnit() throws Exception {
        ShituFastRukuActivity form = form(ShiTuType.BASIC);
        DealMsgActivity deal = open(form, R.id.btn_dealMsgEdt, DealMsgActivity.class);
        Ui.click(deal, R.id.cb_support);
        // Supporting online trade needs an order type, which this test never picks. It switches to
        // not supporting it instead.
        refused("请选择网上订购类型", () -> Ui.click(deal, R.id.btn_confirm));
        Ui.click(deal, R.id.cb_notSupport);
        Ui.type(deal, R.id.et_unit, "");
        // An emptied unit is refused before the trade terms are saved.
        refused("请输入计量单位", () -> Ui.click(deal, R.id.btn_confirm));
        Ui.click(deal, R.id.tv_choseUnit);
        View wheel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        View units = wheel.findViewById(R.id.main_wv);
        // If the wheel is 300 pixels high, each row is 100, and scrolling 600 moves six rows past
        // the first.
        units.scrollTo(0, 6 * units.getHeight() / 3); // three rows show; the seventh unit of 个套件把片组盒
        wheel.findViewById(R.id.btn_kdConfirm).performClick();
        assertEquals("盒", Ui.text(deal, R.id.et_unit));
        done(form, deal, R.id.btn_confirm);

        DealMsgActivity again = open(form, R.id.btn_dealMsgEdt, DealMsgActivity.class);
        // The two trade boxes are exclusive. Reopened, only the not-supported box is ticked and
        // the unit chosen on the wheel is kept.
        assertTrue(((CheckBox) again.findViewById(R.id.cb_notSupport)).isChecked());
        assertFalse(((CheckBox) again.findViewById(R.id.cb_support)).isChecked());
        assertEquals("盒", Ui.text(again, R.id.et_unit));
    }

    @Test
    public void freightTemplateModeNeedsATemplateThenWeightAndAddressShowBack() throws Exception {
        ShituFastRukuActivity form = form(ShiTuType.BASIC);
        WuliuYunfeiActivity freight = open(form, R.id.btn_wuliuFeeEdt, WuliuYunfeiActivity.class);
        // The freight editor fills in the member's default address first; the wait ends once it
        // starts with 浙江省.
        Ui.until("the default address", () -> Ui.text(freight, R.id.tv_choseAddress).startsWith("浙江省"));
        // Saving with no freight type chosen is refused.
        refused("请选择一种运费类型", () -> Ui.click(freight, R.id.btn_save));
        chooseFreight(form, freight);

        WuliuYunfeiActivity again = open(form, R.id.btn_wuliuFeeEdt, WuliuYunfeiActivity.class);
        Ui.until("the template", () -> Ui.text(again, R.id.tv_toUseYunfeiModel).equals("江浙沪包邮"));
        // Reopened with a template, the editor marks it with tv_check and shows the chosen address
        // and the 0.5 unit weight.
        assertEquals(View.VISIBLE, again.findViewById(R.id.tv_check).getVisibility());
        Ui.until("the chosen address", () -> Ui.text(again, R.id.tv_choseAddress).equals("广东省广州市白云区机场路88号"));
        assertEquals("0.5", Ui.text(again, R.id.et_unit));
        Ui.type(again, R.id.et_unit, ".");
        // A lone point as unit weight is refused as if no weight were given.
        refused("请输入单位重量", () -> Ui.click(again, R.id.btn_save));
    }

    @Test
    public void theOnlyAddressIsTheDefault() throws Exception {
        api.account(user).addresses = new JsonArray();
        // The account's address list is replaced with one address whose parts are joined by
        // carets. The editor shows them joined without the carets.
        api.account(user).addresses.add(JsonParser.parseString("{\"id\": \"303\", \"fullAddress\": \"江苏省^苏州市^吴中区^东吴北路1号\"}"));
        ShituFastRukuActivity form = form(ShiTuType.BASIC);
        WuliuYunfeiActivity freight = open(form, R.id.btn_wuliuFeeEdt, WuliuYunfeiActivity.class);
        Ui.until("the address", () -> Ui.text(freight, R.id.tv_choseAddress).equals("江苏省苏州市吴中区东吴北路1号"));
        Ui.click(freight, R.id.shuominglayout);
        done(form, freight, R.id.btn_save);
        WuliuYunfeiActivity again = open(form, R.id.btn_wuliuFeeEdt, WuliuYunfeiActivity.class);
        // With only one address, saving stores its ID, 303, as the sending address.
        assertEquals("303", again.getIntent().getStringExtra("sendGoodsAddressId"));
    }

    @Test
    public void specialServicesShowBack() throws Exception {
        // The tea set's template grants picture authority and not price authority.
        ShituFastRukuActivity form = form(ShiTuType.STANDARD, "201");
        SpecialServiceActivity services = open(form, R.id.btn_specServiceEdt, SpecialServiceActivity.class);
        // Category 201's template starts with picture authority ticked and price authority not.
        // Tapping both swaps them, and the swap survives reopening.
        assertTrue(((CheckBox) services.findViewById(R.id.cb_pic)).isChecked());
        assertFalse(((CheckBox) services.findViewById(R.id.cb_price)).isChecked());
        Ui.click(services, R.id.cb_pic);
        Ui.click(services, R.id.cb_price);
        done(form, services, R.id.btn_save);
        SpecialServiceActivity again = open(form, R.id.btn_specServiceEdt, SpecialServiceActivity.class);
        assertFalse(((CheckBox) again.findViewById(R.id.cb_pic)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.cb_price)).isChecked());
    }

    @Test
    public void regularSpecMustBeChosenAndRefusesPricingBySpec() throws Exception {
        ShituFastRukuActivity form = form(ShiTuType.STANDARD, "201");
        EditSetStandradActivity specs = open(form, R.id.btn_more, EditSetStandradActivity.class);
        Ui.until("the regular spec", () -> find(specs, "默认") != null);
        // Category 201 has a regular spec that must be ticked before saving. Ticking it gives a
        // single stock row.
        refused("请选择常规规格", () -> Ui.click(specs, R.id.tv_save));
        check(specs, "默认");
        done(form, specs, R.id.tv_save);
        assertEquals(1, stockRows(form).size());

        EditStockCountActivity stock = open(form, R.id.btn_addStockCount, EditStockCountActivity.class);
        Ui.click(stock, R.id.tv_type);
        View way = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Spec pricing is refused for a regular spec, and the price type stays on quantity
        // pricing.
        refused("常规规格不支持规格报价！", () -> way.findViewById(R.id.tv_productGuige).performClick());
        assertEquals("按产品数量报价 >", Ui.text(stock, R.id.tv_type));
    }

    @Test
    public void publishedProductCarriesWhatTheEditorsSet() throws Exception {
        ShituFastRukuActivity form = form(ShiTuType.BASIC);
        chooseSpecs(form);
        EditStockCountActivity stock = open(form, R.id.btn_addStockCount, EditStockCountActivity.class);
        ListView tiers = (ListView) stock.findViewById(R.id.lv);
        tier(tiers, 0, "10", "5.0");
        Ui.click(stock, R.id.tv_add);
        tier(tiers, 1, "50", "4.5");
        Ui.click(stock, R.id.rb2);
        ListView counts = (ListView) stock.findViewById(R.id.lv2);
        for (int i = 0; i < 4; i++) {
            Ui.type(row(counts, i), R.id.et_stockCount, String.valueOf(i + 1));
        }
        done(form, stock, R.id.btn_save);
        GoodsPropertyActivity attrs = open(form, R.id.btn_productMore, GoodsPropertyActivity.class);
        Ui.until("the category's attributes", () -> find(attrs, "货源类别：") != null);
        pick(attrs, "货源类别：", "现货");
        done(form, attrs, R.id.btn_save);
        DealMsgActivity deal = open(form, R.id.btn_dealMsgEdt, DealMsgActivity.class);
        Ui.type(deal, R.id.et_unit, "件");
        done(form, deal, R.id.btn_confirm);
        WuliuYunfeiActivity freight = open(form, R.id.btn_wuliuFeeEdt, WuliuYunfeiActivity.class);
        Ui.until("the addresses", () -> Ui.text(freight, R.id.tv_choseAddress).startsWith("浙江省"));
        chooseFreight(form, freight);
        SpecialServiceActivity services = open(form, R.id.btn_specServiceEdt, SpecialServiceActivity.class);
        Ui.click(services, R.id.cb_pic);
        Ui.click(services, R.id.cb_price);
        done(form, services, R.id.btn_save);
        describe("<p>连衣裙</p>");

        pick(form);
        Ui.click(form, R.id.btn_save);
        Ui.until("the product on sale", () -> !api.products(user).isEmpty());
        JsonObject info = api.products(user).get(0).info;
        JsonObject sale = info.getAsJsonObject("saleInfo");
        // Quantity pricing with two tiers must publish as quoteType 2 with both ranges; 5.0
        // becomes 5 in the JSON.
        assertEquals(2, sale.get("quoteType").getAsInt());
        assertEquals("[{\"price\":5,\"startQuantity\":10},{\"price\":4.5,\"startQuantity\":50}]", sale.get("priceRanges").toString());
        // The minimum order published is 10, the start of the first tier, since none was typed.
        assertEquals(10, sale.get("minOrderQuantity").getAsInt());
        // Online trade stays supported because the trade editor only changed the unit.
        assertTrue(sale.get("supportOnlineTrade").getAsBoolean());
        assertEquals("件", sale.get("unit").getAsString());
        assertTrue(sale.get("priceAuth").getAsBoolean());
        assertTrue(info.get("pictureAuth").getAsBoolean());
        // Four SKUs come from the two colours and two sizes of chooseSpecs. 黑色 is one of those
        // colours.
        assertEquals(4, info.getAsJsonArray("skuInfos").size());
        String attributes = info.getAsJsonArray("attributes").toString();
        assertTrue(attributes, attributes.contains("\"attributeName\":\"货源类别\",\"isCustom\":false,\"value\":\"现货\",\"valueID\":\"21711\""));
        assertTrue(attributes, attributes.contains("\"value\":\"黑色\""));
        JsonObject shipping = info.getAsJsonObject("shippingInfo");
        // The freight template ID and the address ID are those of the template and address chosen
        // in chooseFreight.
        assertEquals("8802", shipping.get("freightTemplateID").getAsString());
        assertEquals("302", shipping.get("sendGoodsAddressId").getAsString());
        assertEquals("广东省广州市白云区机场路88号", shipping.get("sendGoodsAddressText").getAsString());
        assertEquals("0.5", shipping.get("unitWeight").getAsString());
    }

    // ---- the steps a user takes ----

    private void chooseSpecs(ShituFastRukuActivity form) {
        // Ticks two colours and two sizes, so the form then holds four stock rows.
        EditSetStandradActivity specs = open(form, R.id.btn_more, EditSetStandradActivity.class);
        Ui.until("the sizes", () -> find(specs, "S") != null);
        for (String value : new String[]{"红色", "黑色", "S", "M"}) {
            check(specs, value);
        }
        done(form, specs, R.id.tv_save);
    }

    private void chooseFreight(ShituFastRukuActivity form, WuliuYunfeiActivity freight) {
        // Picks a template, then checks that a template alone cannot be saved. A unit weight of
        // 0.5 and an address must follow.
        SelectFreightTemplateActivity templates = open(freight, R.id.tv_toUseYunfeiModel, SelectFreightTemplateActivity.class);
        Ui.until("the templates", () -> find(templates, "江浙沪包邮") != null);
        pickRow(freight, templates, "江浙沪包邮");
        refused("请输入计量单位", () -> Ui.click(freight, R.id.btn_save));
        Ui.type(freight, R.id.et_unit, "0.5");
        SelectAddressActivity addresses = open(freight, R.id.tv_choseAddress, SelectAddressActivity.class);
        Ui.until("the addresses", () -> find(addresses, "广东省广州市白云区机场路88号") != null);
        pickRow(freight, addresses, "广东省广州市白云区机场路88号");
        done(form, freight, R.id.btn_save);
    }

    /** Taps a row of an attribute, then a value on the screen of values it opens. */
    private void pick(GoodsPropertyActivity attrs, String name, String value) {
        // The matched text view's parent is the attribute's row, whose content cell opens the
        // screen of values.
        View row = (View) find(attrs, name).getParent();
        tap(row.findViewById(R.id.tv_content));
        PropertyDetailActivity values = Ui.follow(PropertyDetailActivity.class);
        pickRow(attrs, values, value);
    }

    /** Taps the list row showing the text; the list screen answers its opener. */
    private void pickRow(Activity opener, Activity list, String text) {
        View view = find(list, text);
        // Climbs from the matched view to the AdapterView's direct child, because only that child
        // has a position for performItemClick.
        while (!(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        AdapterView<?> rows = (AdapterView<?>) view.getParent();
        int position = rows.getPositionForView(view);
        rows.performItemClick(view, position, rows.getItemIdAtPosition(position));
        // The list screen must have finished on the row tap; its result is then handed to the
        // opener.
        back(opener, list);
    }

    /** Types into one tier of prices and leaves the fields, as the tier checks run when a field loses focus. */
    private void tier(ListView tiers, int row, String count, String price) {
        View view = row(tiers, row);
        if (!count.isEmpty()) {
            leave(Ui.type(view, R.id.et_count, count));
        }
        if (!price.isEmpty()) {
            leave(Ui.type(view, R.id.et_price, price));
        }
        Ui.idle();
    }

    /** Scrolls the list to the row and answers its view. */
    private static View row(ListView list, int row) {
        // setSelection scrolls the row into view, and the short wait lets the list lay it out.
        // Child indexes count from the first visible row: row 3 with row 2 first visible is child
        // 1.
        list.setSelection(row);
        Ui.later(50);
        return list.getChildAt(row - list.getFirstVisiblePosition());
    }

    private static void leave(EditText field) {
        // Taking focus and then clearing it fires the field's focus-lost checks without moving to
        // another field.
        field.requestFocus();
        field.clearFocus();
    }

    /** Swipes the row left and taps the delete it uncovers. */
    private void swipeDelete(ListView list, int row) {
        View view = row(list, row);
        float y = view.getTop() + view.getHeight() / 2f;
        float right = view.getRight();
        long t = SystemClock.uptimeMillis();
        // The swipe starts 20 pixels in from the right edge and drags 400 pixels left, with events
        // 20 ms apart.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, right - 20, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, right - 120, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, right - 400, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, right - 400, y, 0));
        Ui.later(300);
        // After the row settles, a tap 10 pixels in from its right edge lands on the uncovered
        // delete.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_DOWN, right - 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 420, MotionEvent.ACTION_UP, right - 10, y, 0));
        Ui.later(300);
    }

    /** Ticks a spec value unless it is ticked already (the form passes the values it holds). */
    private static void check(Activity specs, String value) {
        CheckBox box = (CheckBox) find(specs, value);
        // Tapping an already ticked box would untick a value the form passed in, so it is tapped
        // only when unticked.
        if (!box.isChecked()) {
            tap(box);
        }
    }

    private void custom(String value) {
        // The latest dialog is the custom-value dialog that the custom cell opened; its yes button
        // submits the text.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(value);
        dialog.findViewById(R.id.btn_yes).performClick();
        Ui.idle();
    }

    // ---- moving between the form and its editors ----

    /** Taps the form's button (again, while the form still loads what the editor needs) and opens the editor it starts. */
    private <T extends Activity> T open(Activity from, int button, Class<T> editor) {
        // A one-slot array holds the intent, because the lambda can only capture an effectively
        // final local.
        Intent[] started = new Intent[1];
        // The button is tapped again on each poll. Until the form has loaded what the editor
        // needs, a tap starts nothing and Ui.next() gives null.
        Ui.until(editor.getSimpleName(), () -> {
            Ui.click(from, button);
            return (started[0] = Ui.next()) != null;
        });
        // The intent must start the expected editor before the editor is launched from a parcelled
        // form of it.
        assertEquals(editor.getName(), started[0].getComponent().getClassName());
        return Ui.launch(editor, Ui.parcelled(started[0]));
    }

    /** Taps the editor's save and hands what it answers back to the screen that opened it. */
    private void done(Activity from, Activity editor, int save) {
        Ui.click(editor, save);
        back(from, editor);
    }

    private void back(Activity from, Activity editor) {
        // When the editor stays open, the failure message carries the toast that gave its reason.
        assertTrue(editor.getClass().getSimpleName() + " stayed open: " + Ui.toast(), editor.isFinishing());
        Ui.handBack(from, editor);
    }

    /** The stock rows the form hands to the stock editor. */
    private List<StockCountEntity> stockRows(ShituFastRukuActivity form) {
        // Taps the stock button and reads the rows from the intent it starts, without launching
        // the editor.
        Ui.click(form, R.id.btn_addStockCount);
        return stockRows(Ui.next());
    }

    private static List<StockCountEntity> stockRows(Intent intent) {
        return intent.getParcelableArrayListExtra("standard");
    }

    // ---- looking at screens ----

    private static void refused(String message, Runnable action) {
        // Resetting first means an older toast cannot pass for this action's refusal. Running the
        // looper lets any posted check raise its toast.
        ShadowToast.reset();
        action.run();
        Ui.idle();
        assertEquals(message, Ui.toast());
    }

    private static void tap(View view) {
        // A view missing from the screen fails here with an assertion rather than a
        // NullPointerException.
        assertNotNull(view);
        view.performClick();
        Ui.idle();
    }

    private static View find(Activity screen, String text) {
        // Searches the whole window, including rows of lists and grids, for a view showing the
        // text.
        return Ui.find(screen.getWindow().getDecorView(), text);
    }
}
