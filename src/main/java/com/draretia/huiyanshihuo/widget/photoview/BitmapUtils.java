package com.draretia.huiyanshihuo.widget.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具：decodes pictures no larger than the screen needs and writes bitmaps to files.
 */
public class BitmapUtils {
    private Context context;

    public BitmapUtils(Context context) {
        this.context = context;
    }

    /**
     * Decodes the picture at path, halving its size while both sides stay at least as large as the
     * screen's. Returns null when the file is missing or is no picture.
     */
    public Bitmap decodeFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int inSampleSize = 1;
        // Stops before either side would drop below the screen's. On a 1080x1920 screen a
        // 4320x7680 picture gets 4 (1080x1920); a 4000x3000 one gets 1, as 1500 is below 1920. An
        // unreadable file leaves outWidth at -1 and skips the loop.
        while (options.outWidth / (inSampleSize * 2) >= dm.widthPixels
                && options.outHeight / (inSampleSize * 2) >= dm.heightPixels) {
            inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Writes the bitmap as a JPEG of full quality to path, making its folder if needed.
     */
    public void saveBitmapInSD(String path, Bitmap bitmap) {
        File file = new File(path);
        // A bare file name has no parent, so no folder is made.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
