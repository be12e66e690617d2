/*
 * Drives the app's Firebase messaging service directly, against a local shop server and a local
 * push server. A data message in the push SDK's keys must post exactly one notification with its
 * title. A new token must be stored in preferences and in the SDK right away, then reach both
 * servers in the background, which the test polls for with short sleeps.
 */
package kr.co.velrolin.mobile.momq.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.google.firebase.messaging.RemoteMessage;
import com.tms.sdk.common.util.SdkSettings;

import java.util.List;

import kr.co.velrolin.mobile.momq.MyFirebaseMessagingService;
import kr.co.velrolin.mobile.momq.util.PrefStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.PushServer;
import stubs.ShopServer;

/** FCM receipt and token refresh at the app's messaging service. */
@RunWith(RobolectricTestRunner.class)
public class FcmServiceTest {

    private Application app;
    private ShopServer shop;
    private PushServer push;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The shop server files devices by this id, so the registration lookup below uses it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        shop = new ShopServer().start();
        shop.pointApp();
        push = PushServer.start();
        // Sends the push SDK's own requests to the local push server.
        SdkSettings.setServerUrl(app, push.baseUrl());
    }

    @After
    public void tearDown() {
        shop.stop();
        push.stop();
    }

    @Test
    public void aMessageIsShownByThePushSdkAndANewTokenIsRegisteredWithBothServers() throws Exception {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();

        Bundle message = new Bundle();
        message.putString("from", "100000000001");
        message.putString("i", "7001");
        message.putString("notiTitle", "주말 특가");
        message.putString("notiMsg", "전 상품 10% 할인");
        // The payload uses the push SDK's keys; the title comes back as the notification title
        // below.
        message.putString("t", "T");
        service.onMessageReceived(new RemoteMessage(message));
        // Drains the main looper so a notification posted through it is shown before counting.
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("주말 특가", String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE)));

        service.onNewToken("fcm-token-0002");
        // The token is stored locally before onNewToken returns; the server registrations follow
        // asynchronously.
        assertEquals("fcm-token-0002", new PrefStore(app).getString("PREF_TOKEN_VALUE", ""));
        assertEquals("fcm-token-0002", SdkSettings.getRegistrationId(app));
        ShopServer.Device device = null;
        // Polls up to 200 times at 25 ms, about 5 s, until the shop has a device for this id with
        // a token.
        for (int i = 0; i < 200 && (device == null || device.token == null); i++) {
            Thread.sleep(25);
            device = shop.devices.get("a1b2c3d4e5f60718");
        }
        assertTrue("token registered with the shop push server", device != null);
        assertEquals("fcm-token-0002", device.token);
        for (int i = 0; i < 200 && !push.calls().contains("deviceCert.m"); i++) {
            Thread.sleep(25);
            // Idling the looper as well lets a push server call queued on the main looper go out.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(push.calls().toString(), push.calls().contains("deviceCert.m"));
    }
}
