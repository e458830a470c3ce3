import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.draretia.huiyanshihuo.R;
import com.draretia.huiyanshihuo.Ui;
import com.draretia.huiyanshihuo.main.view.MyGuideActivity;
import com.draretia.huiyanshihuo.main.view.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import shopapi.ShopApi;

/**
 * The start: runs the shop-API stand-in, launches SplashActivity under Robolectric as a first start and then as a
 * later one, follows each screen it opens (finishing the guide as a user would) and saves a screenshot of each under
 * target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTour {

    private int shots;

    @Test
    public void start() throws Exception {
        System.out.println("shop-API stand-in at " + ShopApi.shared().url("/"));
        // Launched twice: the first run is a first start, and the second sees what the first left
        // behind, so it takes the later-start path.
        follow(Ui.launch(SplashActivity.class, null));
        follow(Ui.launch(SplashActivity.class, null));
    }

    private void follow(Activity screen) throws Exception {
        while (screen != null) {
            Ui.later(1500);
            // The counter runs across both launches. Two digits keep up to 99 shots sorted by file
            // name in visit order, e.g. 03-… after 02-….
            File file = Ui.shot(screen, new File("target/screens", String.format("%02d-%s.png", ++shots,
                    screen.getClass().getSimpleName())));
            System.out.println("screen: " + file.getPath());
            Intent next = Ui.next();
            // The guide opens no next screen by itself, so jump to its last page and press start,
            // as a user would.
            if (next == null && screen instanceof MyGuideActivity) {
                ViewPager pages = (ViewPager) screen.findViewById(R.id.vp_guide);
                pages.setCurrentItem(pages.getAdapter().getCount() - 1);
                Ui.click(screen, R.id.btn_start);
                next = Ui.next();
            }
            // No next intent ends the walk for this launch.
            screen = next == null ? null : Ui.launch(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next);
        }
    }
}
