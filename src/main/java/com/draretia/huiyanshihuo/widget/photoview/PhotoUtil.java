package com.draretia.huiyanshihuo.widget.photoview;

import android.app.Activity;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 拍照路径：the file a photo taken for this screen is written to, named by the time the helper
 * was made, in the app's pictures folder on external storage.
 */
public class PhotoUtil {
    private String photoPath;

    public PhotoUtil(Activity activity) {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Null when external storage is unavailable; the internal cache folder is used instead.
        if (dir == null) {
            dir = activity.getCacheDir();
        }
        // Names go to the second, so two helpers made in the same second share a path.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        photoPath = new File(dir, "IMG_" + timeStamp + ".jpg").getAbsolutePath();
    }

    public String getPhotoPath() {
        return photoPath;
    }
}
