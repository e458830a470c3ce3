/*
 * Checks the news a member sees in the main screen's banner. Tapping the item titled FIRST opens
 * TempNewsDetailActivity, whose WebView loads a page containing that title and stays invisible
 * until loading progress is reported.
 */
package com.draretia.huiyanshihuo.home.view;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.draretia.huiyanshihuo.AppCase;
import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.Ui;
import com.draretia.huiyanshihuo.main.view.MainActivity;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NewsTest extends AppCase {

    static final String FIRST = "拍照识货，一键发布到1688";

    @Test
    public void aMemberSeesTheNewsInTheBannerAndATapOpensItsPage() throws Exception {
        MainActivity main = Ui.launch(MainActivity.class, logIn(account(30), PASSWORD));
        View banner = main.findViewById(R.id.convenientBanner);
        Ui.until("the news in the banner", () -> Ui.find(banner, FIRST) != null);
        ((View) Ui.find(banner, FIRST).getParent()).performClick();
        TempNewsDetailActivity detail = Ui.follow(TempNewsDetailActivity.class);
        assertEquals(FIRST, ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        WebView page = (WebView) detail.findViewById(R.id.webView);
        String url = shadowOf(page).getLastLoadedUrl();
        // Fetches the URL the WebView last loaded to check the page body itself.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h2>" + FIRST + "</h2>"));
        }
        assertEquals(View.INVISIBLE, page.getVisibility());
        // A reported progress of 60 is enough to show the page, and the no-data view stays gone.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 60);
        Ui.idle();
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.noData).getVisibility());
    }
}
