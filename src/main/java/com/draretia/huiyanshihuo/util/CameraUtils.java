package com.draretia.huiyanshihuo.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class CameraUtils {

    /**
     * Opens the system camera, which writes its photo to outFile (at outPath); the result comes
     * back to the activity under requestCode.
     */
    public static void openCamera(Activity activity, File outFile, String outPath, int requestCode) {
        // The parent of outPath is created, not the parent of outFile, so both must name the same
        // file.
        File dir = new File(outPath).getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outFile));
        activity.startActivityForResult(intent, requestCode);
    }
}
