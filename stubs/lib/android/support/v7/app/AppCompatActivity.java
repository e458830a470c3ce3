// Stand-in replacement of the Android support library's AppCompatActivity, written for this project.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

/**
 * Adds nothing here; the support library's class adds action bar and theme support.
 */
public class AppCompatActivity extends FragmentActivity {
}
