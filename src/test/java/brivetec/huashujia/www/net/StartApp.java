/*
 * Starts the server, opens SplashActivity and prints its visible texts, then follows it into
 * MainActivity and prints that screen once the category tabs and the pager have content.
 */
package brivetec.huashujia.www.net;

import android.app.Activity;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import brivetec.huashujia.www.net.splash.activity.SplashActivity;
import standin.StandInServer;

/**
 * The start: the stand-in backend, then the app as a person sees it, splash first.
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInServer.start();
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        print("SplashActivity", splash);
        // Robolectric only records the started intent; Wait.started lets the delay run and builds
        // MainActivity from that intent.
        Activity main = Wait.started(splash, MainActivity.class);
        // Ready means the tab strip's first child has tabs and the pager shows at least one text.
        Wait.until(() -> main.findViewById(R.id.smart_tab) != null
                && ((ViewGroup) ((ViewGroup) main.findViewById(R.id.smart_tab)).getChildAt(0)).getChildCount() > 0
                && Wait.texts(main.findViewById(R.id.viewpager)).size() > 0);
        print("MainActivity", main);
    }

    private static void print(String screen, Activity activity) {
        System.out.println("== " + screen);
        for (String text : Wait.texts(activity.getWindow().getDecorView())) {
            System.out.println("   " + text);
        }
    }
}
