/*
 * Checks that an account made with account(0) sees zero days left on VipActivity, and that the buy
 * button opens HaipiXufeiActivity, whose WebView loads the server's /page/buy?item=vip page.
 */
package com.draretia.huiyanshihuo.main.view;

import android.webkit.WebView;
import android.widget.TextView;

import com.draretia.huiyanshihuo.AppCase;
import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.Ui;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class VipTest extends AppCase {

    @Test
    public void aNonMemberSeesTheMembershipScreenAndBuyingShowsTheUnpaidPage() {
        VipActivity vip = Ui.launch(VipActivity.class, logIn(account(0), PASSWORD));
        TextView days = (TextView) vip.findViewById(R.id.tv_dayleft);
        // The days text is compared as a whole sentence, so any change to its wording fails this
        // test.
        Ui.until("the days left", () -> days.getText().toString().equals("您是乐购会员，您的会员剩余天数0天。"));
        Ui.click(vip, R.id.btn_buy);
        HaipiXufeiActivity buy = Ui.await(HaipiXufeiActivity.class);
        String url = shadowOf((WebView) buy.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals(api.url("/page/buy?item=vip"), url);
    }
}
