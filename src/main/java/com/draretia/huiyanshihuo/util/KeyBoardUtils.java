package com.draretia.huiyanshihuo.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public class KeyBoardUtils {

    /**
     * Shows the soft keyboard when it is hidden, hides it when it is shown.
     */
    public static void openOrClose(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves the keyboard open when it was shown with SHOW_FORCED.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
