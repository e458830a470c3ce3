/*
 * Starts an activity of the given class with a plain explicit intent from the caller's context.
 */
package com.draretia.huiyanshihuo.util;

import android.content.Context;
import android.content.Intent;

public class IntentUtil {

    public static void start_activity(Context context, Class<?> cls) {
        context.startActivity(new Intent(context, cls));
    }
}
