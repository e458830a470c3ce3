// Stand-in replacement of the Android support library's ContextCompat, written for this project.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
