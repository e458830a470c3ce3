package com.draretia.huiyanshihuo.home.view;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draretia.huiyanshihuo.AppCase;
import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.Ui;
import com.draretia.huiyanshihuo.main.view.MainActivity;
import com.draretia.huiyanshihuo.network.NetConstant;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;

/**
 * A member with the basic edition and an authorised 1688 store whose goods come from the product form: the
 * requests below are the ones ShituFastRukuActivity sends on publishing (toolAdd) and on keeping a draft (commit).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class GoodsCase extends AppCase {

    protected static final String SALE = "黑色修身连衣裙", DRAFT_A = "夏季碎花连衣裙", DRAFT_B = "纯棉圆领连衣裙";
    protected String user, productId, draftA;

    /** Logs the member in; answers the main screen. */
    protected MainActivity loggedIn() {
        user = account(30);
        api.setEditionBought(user, "basic", true);
        api.account(user).storeAuthorised = true;
        return Ui.launch(MainActivity.class, logIn(user, PASSWORD));
    }

    /** Logs the member in, publishes one product and keeps two drafts from the form; answers the main screen. */
    protected MainActivity member() throws Exception {
        MainActivity main = loggedIn();
        // Only the published product and the first draft keep their ids; the member ends with one
        // on-sale product and two drafts.
        productId = fromForm(SALE, true, true, 59, "<p>修身版型</p>");
        draftA = fromForm(DRAFT_A, false, true, 45, "<p>碎花</p>");
        fromForm(DRAFT_B, false, true, 39, "<p>纯棉</p>");
        return main;
    }

    /** Recognises a photo, then publishes or keeps as a draft what the form sends for it; answers the product or draft id. */
    protected String fromForm(String subject, boolean publish, boolean picture, double price, String description) throws Exception {
        File photo = File.createTempFile("goods", ".jpg");
        BufferedImage plain = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        // Only pixel (0,0) takes the subject's hash, masked to 24 bits so any hash (even a
        // negative one) is a valid RGB colour; different subjects therefore usually give different
        // photo files.
        plain.setRGB(0, 0, subject.hashCode() & 0xFFFFFF);
        ImageIO.write(plain, "jpg", photo);
        String recogniseID = data(send(NetConstant.SIMPLE_TEMPLATE_CREATE, "categoryID", "101", "image", photo)).getString("recogniseID");
        JSONArray images = new JSONArray();
        if (picture) {
            // The image list carries the picture URL with the NetConstant.ALI_PICTURE_HOST prefix
            // removed; the draft and the published product share this list.
            images.put(data(send(NetConstant.BASIC_UPLOAD_IMAGE, "image", photo)).getJSONObject("image").getString("url")
                    .replace(NetConstant.ALI_PICTURE_HOST, ""));
        }
        JSONArray attributes = new JSONArray("[{attributeID:'3216',attributeName:'颜色',isCustom:false,value:'黑色',valueID:'28341'},"
                + "{attributeID:'450',attributeName:'尺码',isCustom:false,value:'M',valueID:'28383'},"
                + "{attributeID:'450',attributeName:'尺码',isCustom:false,value:'L',valueID:'28384'},"
                + "{attributeID:'2176',attributeName:'品牌',isCustom:false,value:'其他',valueID:'3217'}]");
        JSONArray skus = new JSONArray();
        // One SKU per size, both black, with 20 on sale at the given price; the size values must
        // match the 尺码 attribute values above.
        for (String size : new String[]{"M", "L"}) {
            skus.put(new JSONObject("{amountOnSale:20,cargoNumber:'',retailPrice:0,attributes:[{attributeID:'3216',attributeValue:'黑色'},"
                    + "{attributeID:'450',attributeValue:'" + size + "'}]}").put("price", price));
        }
        JSONObject sale = new JSONObject("{amountOnSale:0,minOrderQuantity:1,mixWholeSale:false,priceAuth:false,quoteType:1,saleType:'normal',"
                + "supportOnlineTrade:true,unit:'件'}");
        JSONObject shipping = new JSONObject("{freightTemplateID:'8801',sendGoodsAddressId:'301',sendGoodsAddressText:'浙江省杭州市滨江区网商路699号',unitWeight:'0.8'}");
        JSONObject image = new JSONObject().put("images", images);
        if (publish) {
            String url = data(send(NetConstant.BASIC_TOOL_ADD, "categoryID", "1031910", "categoryName", "连衣裙", "recogniseID", recogniseID,
                    "image", image.toString(), "pictureAuth", "false", "subject", subject, "webSite", "1688",
                    "jsonAttributes", attributes.toString(), "jsonSkuInfos", skus.toString(), "jsonSaleInfo", sale.toString(),
                    "jsonShippingInfo", shipping.toString(), "jsonDescription", description)).getString("dataResult");
            // Keeps just the numeric offer id, e.g. ".../offer/123456.html" gives "123456"; a URL
            // of another shape comes back unchanged.
            return url.replaceAll(".*/offer/(\\d+)\\.html", "$1");
        }
        JSONObject draft = new JSONObject().put("image", image).put("shippingInfo", shipping).put("description", description)
                .put("skuInfos", skus).put("saleInfo", sale).put("attributes", attributes).put("categoryID", "1031910")
                .put("recogniseID", recogniseID).put("categoryName", "连衣裙").put("subject", subject);
        data(send(NetConstant.COMMIT_DRAFT, "jsonStr", draft.toString()));
        // The commit reply is only checked for success, so the draft is known by its recognition
        // id.
        return recogniseID;
    }

    /** The reply's dataResult when it is an object, else the whole reply; fails on an error reply. */
    protected static JSONObject data(String reply) throws Exception {
        JSONObject o = new JSONObject(reply);
        // A failed reply fails the test with the whole reply as the message; success is respCode
        // "1".
        assertEquals(reply, "1", o.getString("respCode"));
        // When dataResult is a plain string, as in the publish reply, the whole reply is returned
        // so the caller can read it with getString.
        return o.optJSONObject("dataResult") != null ? o.getJSONObject("dataResult") : o;
    }

    /** 商品管理 from the home tab, its on-sale list loaded. */
    protected GoodsManageActivity manage(MainActivity main) {
        Ui.click(main, R.id.fl_shangpinguanli);
        GoodsManageActivity manage = Ui.follow(GoodsManageActivity.class);
        // The empty view also ends the wait, so this returns for a store with no goods too.
        Ui.until("the on-sale list", () -> rows(manage) > 0 || noData(manage));
        return manage;
    }

    protected static ListView list(Activity manage) {
        return (ListView) manage.findViewById(R.id.can_content_view);
    }

    protected static int rows(Activity manage) {
        return list(manage).getAdapter().getCount();
    }

    /** The name shown on row i. */
    protected static String name(Activity manage, int i) {
        ListView list = list(manage);
        // A null convertView builds a fresh row, so rows scrolled off screen can be read too.
        View row = list.getAdapter().getView(i, null, list);
        return ((TextView) row.findViewById(R.id.tv_goodName)).getText().toString();
    }

    /** Shows a tab (R.id.tv_on_sale / tv_drafts) and waits for its rows. */
    protected static void tab(Activity manage, int id, int rows) {
        Ui.click(manage, id);
        // A count of zero also holds before the load finishes, so an empty tab must also show the
        // no-data views.
        Ui.until(rows + " rows", () -> rows(manage) == rows && (rows > 0 || noData(manage)));
    }

    protected static boolean noData(Activity manage) {
        return manage.findViewById(R.id.nodata).getVisibility() == View.VISIBLE
                && manage.findViewById(R.id.tv_noData).getVisibility() == View.VISIBLE;
    }

    /** Types a keyword into the search box and presses the keyboard's search key. */
    protected static void search(Activity manage, String keyword) {
        EditText box = (EditText) manage.findViewById(R.id.et_searchGoods);
        box.setText(keyword);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Ui.idle();
    }

    /** The row showing this name. */
    protected static int row(Activity manage, String subject) {
        // Rows show the name with a "名称：" prefix; the count is re-read on every pass, and a
        // missing name fails the test.
        for (int i = 0; i < rows(manage); i++) if (name(manage, i).equals("名称：" + subject)) return i;
        throw new AssertionError("no row " + subject);
    }

    /** Pulls the list, scrolled to its end, up past the threshold and lets the load-more run. */
    protected static void pullUp(Activity manage) {
        // The load-more pull starts from the last row, so the list is scrolled there first.
        list(manage).setSelection(rows(manage) - 1);
        // Gives the scroll a moment before the gesture starts.
        Ui.later(100);
        Ui.pull(manage, 600, 560, 100);
    }

    /** Waits for a product form's first picture, as the stand-in serves it. */
    protected static void pictureShows(Activity form) {
        GridView pictures = (GridView) form.findViewById(R.id.attachGv);
        ImageView picture = pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.iv_pic);
        Ui.until("the picture", () -> picture.getDrawable() != null);
    }

    /** Taps row i and opens the screen it starts. */
    protected static <T extends Activity> T open(Activity manage, int i, Class<T> screen) {
        ListView list = list(manage);
        // The position and the id passed are both i, and the view is built fresh.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        return Ui.follow(screen);
    }
}
