/*
 * Logs analytics-style events to Logcat: onEvent turns its varargs into key/value pairs and logs
 * them, while onEventBegin and onEventEnd time an event by name through a shared static map of
 * start times taken from elapsedRealtime.
 */
package com.draretia.huiyanshihuo.util;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.util.Log;

import com.draretia.huiyanshihuo.network.MyApp;

import java.util.HashMap;
import java.util.Map;

public class StatUtil {

    private static final String TAG = "StatUtil";

    /*统计所需关键字*/
    public static final String KEY_TYPE = "type";
    public static final String KEY_ENTRANCE = "entrance";
    public static final String KEY_OBJECT = "object";
    public static final String KEY_CATE = "cate";
    public static final String KEY_SOURCE = "source";
    public static final String KEY_POSITION = "index";
    public static final String KEY_COST = "cost";

    /**
     * Holds one start time per key; a second begin overwrites the first, and end removes the
     * entry, so each begin pairs with at most one end.
     */
    private static Map<String, Long> sEventStartTimes = new HashMap<>();

    public static void onEvent(Context context, String key, String... attributes) {
        MyApp myApp = MyApp.getInstance();
        // With fewer than two attributes only the key is logged; with an odd count the last one is
        // dropped, so ("a","1","b") gives {a=1}.
        if (attributes.length >= 2) {
            HashMap<String, String> params = new HashMap<>();
            for (int index = 0; index < attributes.length && index + 1 < attributes.length; index += 2) {
                params.put(attributes[index], attributes[index + 1]);
            }
            onEvent(myApp, key, params);
        } else {
            Log.i(TAG, key);
        }
    }

    public static void onEvent(Context context, String key, @NonNull HashMap<String, String> params) {
        Log.i(TAG, key + ":" + params);
    }

    public static void onEventBegin(String key) {
        // elapsedRealtime is monotonic and unaffected by wall-clock changes, so the durations stay
        // valid.
        sEventStartTimes.put(key, SystemClock.elapsedRealtime());
    }

    /**
     * 与onEventBegin对应，用来统计两次事件间的时长。
     *
     * @param key
     * @param attributes
     * @return 返回事件间的时长
     */
    public static long onEventEnd(String key, String... attributes) {
        // Removing the entry means a second end for the same key finds nothing and returns 0.
        Long start = sEventStartTimes.remove(key);
        if (start == null) {
            Log.e(TAG, "onEventEnd:not start event=" + key);
            return 0L;
        } else {
            HashMap<String, String> params = new HashMap<>();
            for (int i = 0; i < attributes.length && i + 1 < attributes.length; i += 2) {
                params.put(attributes[i], attributes[i + 1]);
            }
            // For example, a begin at 10000 ms and an end at 12500 ms give 2500.
            long times = SystemClock.elapsedRealtime() - start;
            params.put("duration", String.valueOf(times));
            Log.i(TAG, "event=" + key + ",times=" + times);
            return times;
        }
    }
}
