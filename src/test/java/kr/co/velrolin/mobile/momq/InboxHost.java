package kr.co.velrolin.mobile.momq;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import kr.co.velrolin.mobile.momq.util.AppConstants;
import stubs.ShopServer;
import stubs.Stubs;

/**
 * The host's part for the push inbox tests: the stand-in servers, the app's main screen as the
 * inbox and bookmark screens are opened from it, and waiting for the app's background work.
 */
final class InboxHost {

    private InboxHost() {
    }

    static ShopServer startServers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the device's id, as every Android device has one
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c0a9e2b1d4c77");
        Stubs.startAll(app);
        return ShopServer.running;
    }

    /** MainActivity as the launcher hands over to it, once it holds the shop's settings. */
    static MainActivity startMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil(() -> AppConstants.settingsCache != null && !AppConstants.settingsCache.isEmpty());
        return main;
    }

    /** The activity the given one started last, brought up as Android would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("expected " + type.getSimpleName() + ", got " + intent,
                intent != null && intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lays a list out on a phone-sized screen so its rows exist as views. */
    static void layout(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
    }
}
