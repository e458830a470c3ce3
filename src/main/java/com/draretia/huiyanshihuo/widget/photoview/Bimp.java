package com.draretia.huiyanshihuo.widget.photoview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The pictures chosen for the goods being edited, shared by the picture grid and the picker
 * screens, and the compression done before upload.
 */
public class Bimp {
    /** Largest side, in pixels, of a camera photo after compressImageByCamera. */
    private static final int CAMERA_MAX_SIDE = 1280;
    /** compressBmpToFile lowers the JPEG quality until the file is below this size. */
    private static final int MAX_KB = 100;

    /** Count of pictures loaded into the grid; loadingBitmap raises it toward drr.size(). */
    public static int max = 0;
    /** Most pictures one goods may have. */
    public static int maxSize = 5;
    /** Local paths and full URLs of the pictures, in grid order. */
    public static List<String> drr = new ArrayList<String>();
    /**
     * Camera copies still to be deleted by clearBitmapDataAndTempFile.
     */
    private static List<File> tempFiles = new ArrayList<File>();

    /**
     * Writes bmp as a JPEG into file, replacing it. The quality starts at 100 and drops by 10 while
     * the result is above MAX_KB, down to 10 at the lowest.
     */
    public static void compressBmpToFile(Bitmap bmp, File file) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Sizes are whole kilobytes rounded down, so up to 101 KB passes: 103,000 bytes counts as
        // 100. Quality 10 is written even when still larger.
        while (baos.toByteArray().length / 1024 > MAX_KB && quality > 10) {
            baos.reset();
            quality -= 10;
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(baos.toByteArray());
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Decodes the picture at path, halved until its longer side is at most maxSide pixels; null when it cannot be read. */
    public static Bitmap decodeAtMost(String path, int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        // An unreadable file leaves outWidth at -1, so the loop is skipped and the decode returns
        // null. A 4000x3000 picture with maxSide 1280 gets inSampleSize 4, a 1000x750 bitmap.
        while (Math.max(options.outWidth, options.outHeight) / inSampleSize > maxSide) {
            inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Makes a smaller copy of the camera photo at path, at most CAMERA_MAX_SIDE pixels a side and
     * compressed as in compressBmpToFile, in a new file beside it. The copy is a temporary file:
     * clearBitmapDataAndTempFile deletes it.
     */
    public static File compressImageByCamera(String path) {
        Bitmap bitmap = decodeAtMost(path, CAMERA_MAX_SIDE);
        // Named by the current millisecond, in the same folder as the original photo.
        File file = new File(new File(path).getParentFile(), "temp_" + System.currentTimeMillis() + ".jpg");
        compressBmpToFile(bitmap, file);
        bitmap.recycle();
        tempFiles.add(file);
        return file;
    }

    /**
     * Forgets the chosen pictures and deletes the temporary files made by compressImageByCamera.
     */
    public static void clearBitmapDataAndTempFile() {
        drr.clear();
        // Reset together with drr so the grid starts with no loaded pictures.
        max = 0;
        for (File file : tempFiles) {
            file.delete();
        }
        tempFiles.clear();
    }
}
