// Stand-in replacement of the Android support library's Fragment, written for this project.
package android.support.v4.app;

/** A fragment of the framework, managed through FragmentActivity.getSupportFragmentManager(). */
public class Fragment extends android.app.Fragment {
}
