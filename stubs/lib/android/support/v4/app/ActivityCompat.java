// Stand-in replacement of the Android support library's ActivityCompat, written for this project.
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

    /** Asks for the permissions; the answer comes to the activity's onRequestPermissionsResult. */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Unlike the library, this stub makes no API-level check before the framework call.
        activity.requestPermissions(permissions, requestCode);
    }
}
