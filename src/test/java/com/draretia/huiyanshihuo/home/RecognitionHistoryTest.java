/*
 * Drives the history screen, opened from the home tab, against the fake shop API. An empty history
 * must show its no-data view. A page whose pull-up load failed must be requested again on the next
 * pull-up. The second test makes 21 recognitions, so the history fills one page of 20 rows and
 * leaves exactly one row for page two.
 */
package com.draretia.huiyanshihuo.home;

import android.view.View;
import android.widget.ListView;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.Ui;
import com.draretia.huiyanshihuo.home.view.ShiHuoJiLuActivity;
import com.draretia.huiyanshihuo.main.view.MainActivity;
import com.draretia.huiyanshihuo.network.NetConstant;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** The recognition history; the listing of a recognition is in RecognitionTest. */
public class RecognitionHistoryTest extends RecognitionCase {

    @Test
    public void aMemberWithoutRecognitionsIsToldThereIsNone() {
        Ui.click(home(), R.id.fl_shihuojilu);
        ShiHuoJiLuActivity history = Ui.follow(ShiHuoJiLuActivity.class);
        View none = history.findViewById(R.id.tv_noData);
        // The no-data view can only turn visible after the history's request has answered, so the
        // check waits for it instead of asserting at once.
        Ui.until("the empty history", () -> none.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aPullUpThatFailedIsTheSamePageTheNextTime() throws Exception {
        MainActivity main = home("basic");
        File photo = File.createTempFile("goods", ".jpg");
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        for (int i = 0; i < 21; i++) send(NetConstant.SIMPLE_TEMPLATE_CREATE, "categoryID", "101", "image", photo);
        Ui.click(main, R.id.fl_shihuojilu);
        ShiHuoJiLuActivity history = Ui.follow(ShiHuoJiLuActivity.class);
        ListView list = (ListView) history.findViewById(R.id.can_content_view);
        Ui.until("the first page", () -> list.getAdapter().getCount() == 20);

        api.setDown("/sale/eyesight/recognise/queryForPage.sjspx");
        // Selecting row 19, the last row of the first page, scrolls the list to its end so that
        // the pull counts as a pull-up.
        list.setSelection(19);
        Ui.later(100);
        Ui.pull(history, 600, 560, 100);
        Ui.awaitToast("请检查网络或联系客服");
        api.setDown(null);
        list.setSelection(19);
        Ui.later(100);
        Ui.pull(history, 600, 560, 100);
        // A count of 21 shows the retry fetched page two again. Had the failed pull-up advanced
        // the page number, the retry would ask for page three, and the count would stay at 20.
        Ui.until("the second page", () -> list.getAdapter().getCount() == 21);
    }
}
