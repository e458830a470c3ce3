package com.draretia.huiyanshihuo.util;

import android.os.Environment;

import java.io.File;

public class SDCardUtils {

    /**
     * The external storage's root, ending in a separator.
     */
    public static String getSDCardPath() {
        // The trailing separator lets callers append a file name directly.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }
}
