package com.draretia.huiyanshihuo.home;

import android.view.View;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.Ui;
import com.draretia.huiyanshihuo.home.view.ShiHuoJiLuActivity;

import org.junit.Test;

/** The recognition history; the listing of a recognition is in RecognitionTest. */
public class RecognitionHistoryTest extends RecognitionCase {

    @Test
    public void aMemberWithoutRecognitionsIsToldThereIsNone() {
        Ui.click(home(), R.id.fl_shihuojilu);
        ShiHuoJiLuActivity history = Ui.follow(ShiHuoJiLuActivity.class);
        View none = history.findViewById(R.id.tv_noData);
        Ui.until("the empty history", () -> none.getVisibility() == View.VISIBLE);
    }
}
