package com.draretia.huiyanshihuo.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

    /**
     * The installed app's versionName, or "" when it cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Compares two dotted version names part by part as numbers, so "1.10" is newer than "1.9";
     * a missing part counts as 0. Answers below 0, 0 or above 0 as compareTo does.
     */
    public static int compareVersion(String a, String b) {
        // split drops trailing empty parts, so "1.2." compares like "1.2".
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Long.compare answers only -1, 0 or 1, e.g. "1.10" against "1.9" compares 10 with 9
            // and gives 1.
            int d = Long.compare(versionPart(x, i), versionPart(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static long versionPart(String[] parts, int i) {
        // Non-digits are dropped, so "2-beta" counts as 2 and "rc" as 0.
        String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }
}
