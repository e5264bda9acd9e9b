package brivetec.huashujia.www.net;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import brivetec.huashujia.www.net.news.activity.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Waits for the app's background work and reads what it shows. */
public class Wait {

    /** Runs the main looper until the condition holds (the app's HTTP replies come on other threads). */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 10 seconds of real time.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Runs callbacks that background HTTP threads posted to the main looper before
            // checking, so the condition sees their effects.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // A real sleep lets the background threads make progress between checks.
            Thread.sleep(20);
        }
    }

    /** Runs what the main looper has now, and gives the latest toast's text. */
    public static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        // Null when no toast has been shown.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Signs the stand-in's user in through LoginActivity, started with the given intent. */
    public static LoginActivity signIn(Intent intent) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.ed_phone)).setText("13800000000");
        ((EditText) login.findViewById(R.id.password)).setText("123456");
        login.findViewById(R.id.login_btn).performClick();
        // The screen finishing is the sign that login succeeded.
        until(login::isFinishing);
        return login;
    }

    /** Points the app's HTTP at a closed port, as when the server can't be reached. */
    public static void serverDown() throws IOException {
        // Closed at once, so the port has no listener and every connection to it fails.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
        }
    }

    /** Lets the clock run until the activity starts another one, checks its class, and starts it. */
    public static <T extends Activity> T started(Activity from, Class<T> expected) throws InterruptedException {
        // A one-element array, because the lambda cannot assign a local variable.
        Intent[] next = new Intent[1];
        until(() -> {
            // Each round advances the looper clock by 500 ms so that delayed handovers fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return (next[0] = shadowOf(from).getNextStartedActivity()) != null;
        });
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(expected, next[0]).setup().get();
    }

    /** The texts of the shown TextViews under a view, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden view and everything under it are skipped.
        if (view == null || !view.isShown()) {
            return texts;
        }
        // Empty TextViews are left out. Buttons and EditTexts are TextViews, so their text counts
        // too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth-first, so texts come out in layout order.
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
