package com.draretia.huiyanshihuo.util;

import android.content.Context;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CameraFileUtil {

    /**
     * A new picture file, named by the time, in the directory dirName of the app's external files
     * (its internal files when there is no external storage); null if the directory cannot be made.
     */
    public static File getOutputMediaFile(Context context, String dirName) {
        // Null when external storage is not mounted, hence the internal fallback.
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File dir = new File(base, dirName);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        // Milliseconds in the name keep two shots taken in the same second apart. Locale.CHINA
        // keeps the digits ASCII.
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.CHINA).format(new Date());
        return new File(dir, "IMG_" + time + ".jpg");
    }
}
