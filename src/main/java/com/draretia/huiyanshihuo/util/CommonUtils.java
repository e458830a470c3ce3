package com.draretia.huiyanshihuo.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.draretia.huiyanshihuo.home.view.ShiTuiCategoryActivity;
import com.draretia.huiyanshihuo.main.view.LoginActivity;
import com.draretia.huiyanshihuo.network.MyApp;
import com.draretia.huiyanshihuo.network.NetConstant;
import com.draretia.huiyanshihuo.network.XutilsHttpClient;
import com.draretia.huiyanshihuo.widget.photoview.Bimp;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class CommonUtils {

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * A toast in the middle of the screen, white text on a dark rounded box.
     */
    public static void showMyToast(Context context, String text) {
        myToast(context, text, Toast.LENGTH_SHORT);
    }

    public static void showMyToastLong(Context context, String text) {
        myToast(context, text, Toast.LENGTH_LONG);
    }

    private static void myToast(Context context, String text, int duration) {
        // density turns dp into pixels, e.g. 20dp of padding is 60px at density 3.
        float density = context.getResources().getDisplayMetrics().density;
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        // Taken in sp, so the user's font scale applies.
        tv.setTextSize(15);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding((int) (20 * density), (int) (12 * density), (int) (20 * density), (int) (12 * density));
        GradientDrawable bg = new GradientDrawable();
        // ARGB: 0xCC alpha is about 80% opaque black.
        bg.setColor(0xCC000000);
        bg.setCornerRadius(8 * density);
        tv.setBackground(bg);
        // A Toast built this way has no view of its own, so setView must come before show.
        Toast toast = new Toast(context);
        toast.setView(tv);
        toast.setDuration(duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * The request's body parameters: every entry of the map, and the login token of this session.
     */
    public static RequestParams getSignRequest(Map<String, String> map) {
        // Body values are encoded as UTF-8 so Chinese text survives.
        RequestParams params = new RequestParams("UTF-8");
        for (Map.Entry<String, String> entry : map.entrySet()) {
            params.addBodyParameter(entry.getKey(), entry.getValue());
        }
        // Added after the map's entries. It is "" until a login sets it.
        params.addBodyParameter("loginToken", MyApp.getInstance().getLoginToken());
        return params;
    }

    /**
     * Colours the characters start (inclusive) to end (exclusive) of text, e.g. the label of
     * "类目*" without its star.
     */
    public static CharSequence change(String text, int start, int end, String color) {
        // end is exclusive, e.g. change("类目*", 0, 2, c) colours 类目 and leaves the star. An unknown
        // colour string makes parseColor throw.
        SpannableString ss = new SpannableString(text);
        ss.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, end,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * A password is strong enough with at least 6 characters of at least two kinds among digits,
     * letters and other characters.
     */
    public static boolean checkPwdDegree(String pwd) {
        // Null and anything under 6 characters fail before any kinds are counted.
        if (pwd == null || pwd.length() < 6) {
            return false;
        }
        int kinds = 0;
        if (pwd.matches(".*[0-9].*")) {
            kinds++;
        }
        if (pwd.matches(".*[a-zA-Z].*")) {
            kinds++;
        }
        // Any character that is not an ASCII digit or letter counts here, including spaces and
        // Chinese characters.
        if (pwd.matches(".*[^0-9a-zA-Z].*")) {
            kinds++;
        }
        // E.g. "abc123" has two kinds and passes; "abcdefg" has one and fails.
        return kinds >= 2;
    }

    /**
     * A price with two decimals, e.g. 12.5 gives "12.50".
     */
    public static String formatAmount(double amount) {
        // Going through String.valueOf avoids the double's binary expansion, so 2.675 rounds to
        // 2.68, not 2.67.
        return new BigDecimal(String.valueOf(amount)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /**
     * A byte count for people to read, e.g. 1536 gives "1.50KB".
     */
    public static String getFileSize(long size) {
        // Uses the default locale, so some locales print a comma as the decimal mark.
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) {
            // Below 1KB, bytes are shown whole, without decimals.
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /**
     * Writes a smaller JPEG copy of the photo, at most 1280 pixels on its longer side, into the
     * cache directory and returns it. A photo that cannot be read is returned as it is.
     */
    public static File getThumbUploadPath(String photoPath, Context context) {
        Bitmap bitmap = Bimp.decodeAtMost(photoPath, 1280);
        // Null means the photo could not be decoded, so the original file is used unchanged.
        if (bitmap == null) {
            return new File(photoPath);
        }
        // The time in the name keeps thumbs apart. Nothing here deletes them, so they stay until
        // the cache is cleared.
        File thumb = new File(context.getCacheDir(), "thumb_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(thumb);
            // JPEG quality 80 of 100.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            // A failed write falls back to the original photo.
            return new File(photoPath);
        } finally {
            // Runs on both paths, after compress is done; the bitmap must not be used afterwards.
            bitmap.recycle();
        }
        return thumb;
    }

    /**
     * Whether the app's process is the one in the foreground.
     */
    public static boolean isFore(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // Treated as background when the system lists no processes.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(context.getPackageName())) {
                // Only the first process with the package's name is checked. A visible but
                // unfocused app does not count as foreground.
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /**
     * Also closes the screen given.
     */
    public static void logout(Activity activity) {
        logout(activity, true);
    }

    /**
     * Ends the session: tells the server, clears the stored login and the client holding the
     * session cookie, and opens the login screen.
     *
     * @param isFinish whether the screen given is closed as well
     */
    public static void logout(Activity activity, boolean isFinish) {
        HttpUtils httpUtils = XutilsHttpClient.getInstance(activity);
        try {
            // Sent without a callback. The result is not awaited, and the local logout goes ahead
            // even when the request fails.
            httpUtils.send(HttpRequest.HttpMethod.GET, NetConstant.LOGOUT, null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // In finally, so the local session is cleared and the login screen opens even if send
            // throws.
            LoginHelper.clearData(activity);
            activity.startActivity(new Intent(activity, LoginActivity.class));
            if (isFinish) {
                activity.finish();
            }
        }
    }

    /**
     * Saves the object under the key in the app's files, or deletes what is saved when it is null.
     */
    public static void writeObj(Context context, String key, Object obj) {
        // key becomes the file name in the app's files directory. A key with '/' names a
        // subdirectory, and that directory is not created here.
        File file = new File(context.getFilesDir(), key);
        if (obj == null) {
            // The result of delete is ignored, so deleting a key that was never saved is harmless.
            file.delete();
            return;
        }
        try {
            // obj and everything it holds must be Serializable. Otherwise the write fails and is
            // only logged.
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(obj);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Probes the camera as the category screen does.
     */
    public static boolean booleanisCameraUseable() {
        // Delegates, so both places probe the camera the same way.
        return ShiTuiCategoryActivity.booleanisCameraUseable();
    }
}
