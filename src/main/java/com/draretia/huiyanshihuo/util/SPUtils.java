package com.draretia.huiyanshihuo.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in the app's own preference file, apart from MyApp's login preferences.
 */
public class SPUtils {

    public static final String FILE_NAME = "share_data";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores the value by its type: String or Boolean; anything else as its text.
     */
    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = getSp(context).edit();
        // A null value goes to putString, which the editor treats as removing the key. Integers,
        // longs and floats are stored as text, so get reads them back only with a String default.
        if (object == null || object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else {
            editor.putString(key, object.toString());
        }
        // commit writes before returning; its success flag is ignored.
        editor.commit();
    }

    /**
     * Returns the stored value in the type of the default, boxed, or the default when none is
     * stored.
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = getSp(context);
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        }
        // Any other default, including null, returns null without reading.
        return null;
    }

    public static void remove(Context context, String key) {
        getSp(context).edit().remove(key).commit();
    }
}
