/*
 * Checks what NotificationReceiver does with a push tap broadcast while PushHistoryActivity is
 * already open and the session is marked hidden. The test seeds a badge of 1 and the matching push
 * log key, sends the broadcast and runs the main looper. It then expects the badge cleared, the
 * open inbox finished and started again, a tracking event carrying the push key, and one click
 * recorded by the shop server. setUp puts the app process in the foreground and points the app and
 * the push endpoints at a local ShopServer.
 */
package kr.co.velrolin.mobile.momq.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import java.util.List;
import java.util.Map;

import kr.co.velrolin.mobile.momq.PushHistoryActivity;
import kr.co.velrolin.mobile.momq.receiver.NotificationReceiver;
import kr.co.velrolin.mobile.momq.util.AppConstants;
import kr.co.velrolin.mobile.momq.util.AppSession;
import kr.co.velrolin.mobile.momq.util.PrefStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.PushPathsEndpoints;
import stubs.ShopServer;

/** Before Android 12 (NotificationReceiver): a tap while the push inbox is open. */
@RunWith(RobolectricTestRunner.class)
public class InboxTapTest {

    private Application app;
    private ShopServer shop;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Host.appInForeground(app);
        shop = new ShopServer().start();
        shop.pointApp();
        PushPathsEndpoints.pointApp(shop.baseUrl());
    }

    @After
    public void tearDown() {
        shop.stop();
    }

    @Test
    public void aTapWhileTheInboxIsOpenReopensItAndTheOpenReachesTheTracker() throws Exception {
        PrefStore prefs = new PrefStore(app);
        prefs.putInt("PREF_BADGE_COUNT", 1);
        prefs.putString("PREF_BADGE_PUSH_LOG", "6001");
        Activity inbox = Robolectric.buildActivity(PushHistoryActivity.class).setup().get();
        // The isFinishing check below is made on this same instance, so the static has to name the
        // inbox that was just built.
        PushHistoryActivity.appContext = inbox;
        AppSession.getInstance().setHidden(true);
        // Counts the tracking events already recorded, so the wait below looks for exactly one
        // more and takes the last one as the open event.
        int before = PushPathsEndpoints.tracking.events().size();

        app.sendBroadcast(new Intent(app, NotificationReceiver.class)
                .setAction(AppConstants.receivedAction).putExtra("push_key", "6001"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, prefs.getInt("PREF_BADGE_COUNT", -1));
        assertTrue(inbox.isFinishing());
        assertEquals(PushHistoryActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        List<Map<String, String>> events = PushPathsEndpoints.tracking.awaitEvents(before + 1, 10000);
        Map<String, String> open = events.get(events.size() - 1);
        assertEquals("6001", open.get("rkey"));
        assertEquals(AppConstants.appPassword, open.get("shop_id"));
        assertTrue(shop.pushPaths.await(() -> shop.pushPaths.clicks("6001") == 1, 10000));
    }
}
