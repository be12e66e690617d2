/*
 * Opens NotificationReceiveActivity with the content intent that tap builds, and checks what the
 * tap does. It looks at the badge count, the stored one-time key, the next activity started, and
 * the click the shop server records. setUp points the app and the push endpoints at a local
 * ShopServer. The first test waits for the click and for PREF_BADGE_PUSH_LOG to empty, since both
 * land after create returns. The second test covers key 00, which is expected to leave the badge
 * and the one-time key untouched.
 */
package kr.co.velrolin.mobile.momq.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import kr.co.velrolin.mobile.momq.IntroActivity;
import kr.co.velrolin.mobile.momq.NotificationReceiveActivity;
import kr.co.velrolin.mobile.momq.util.AppConstants;
import kr.co.velrolin.mobile.momq.util.PrefStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.PushPathsEndpoints;
import stubs.ShopServer;

/** Tapping a push notification (Android 12+: the tap opens NotificationReceiveActivity). */
@RunWith(RobolectricTestRunner.class)
public class NotificationTapTest {

    private Application app;
    private PrefStore prefs;
    private ShopServer shop;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = new PrefStore(app);
        shop = new ShopServer().start();
        shop.pointApp();
        PushPathsEndpoints.pointApp(shop.baseUrl());
    }

    @After
    public void tearDown() {
        shop.stop();
    }

    /** The notification's content intent, as the push receipt builds it. */
    private Intent tap(String pushKey) {
        // The push_key extra may carry a suffix after a vertical bar, as the first test's key
        // does.
        return new Intent(app, NotificationReceiveActivity.class)
                .setAction(AppConstants.receivedAction)
                .putExtra("push_key", pushKey);
    }

    @Test
    public void tappingLowersTheBadgeSendsTheClickAndOpensTheIntro() throws Exception {
        prefs.putInt("PREF_BADGE_COUNT", 2);
        prefs.putString("PREF_BADGE_PUSH_LOG", "5150");
        prefs.putString("PREF_USER_ID", "member01");

        ActivityController<NotificationReceiveActivity> trampoline =
                Robolectric.buildActivity(NotificationReceiveActivity.class, tap("5150|makepowerapp")).create();

        assertEquals(1, prefs.getInt("PREF_BADGE_COUNT", 0));
        assertEquals("5150", prefs.getString("PREF_ONETIME_RKEY_VALUE", ""));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Y", next.getStringExtra("direct_link"));
        assertTrue(trampoline.get().isFinishing());

        assertTrue(shop.pushPaths.await(() -> shop.pushPaths.clicks("5150") == 1, 10000));
        assertEquals("member01", shop.pushPaths.clickReports().get(0).get("userId"));
        // Up to 200 rounds of 25 ms, about 5 seconds. Each round idles the main looper, so work
        // posted back to the main thread can clear PREF_BADGE_PUSH_LOG.
        for (int i = 0; i < 200 && !prefs.getString("PREF_BADGE_PUSH_LOG", "").isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("", prefs.getString("PREF_BADGE_PUSH_LOG", ""));
    }

    @Test
    public void anIntegratedPushKeepsNoClickKeyAndTheBadgeStaysAtZero() throws Exception {
        prefs.putInt("PREF_BADGE_COUNT", 0);

        Robolectric.buildActivity(NotificationReceiveActivity.class, tap("00")).create();

        assertEquals(0, prefs.getInt("PREF_BADGE_COUNT", -1));
        assertEquals("", prefs.getString("PREF_ONETIME_RKEY_VALUE", ""));
        assertEquals(IntroActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
