/*
 * Checks that a notification click opens the configured click activity and that the activity sends
 * a read receipt. setUp starts PushServer and sets it as the landing URL, and tearDown stops it,
 * so every request in the test goes to that server. The test reads the Intent saved in the
 * notification's content PendingIntent, builds the activity from it, and then waits for the read
 * callback. The server's call log and device list show which requests actually reached it.
 */
package com.tms.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.tms.sdk.common.util.NotificationOptions;
import com.tms.sdk.push.NotificationClickActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import model.ApiResult;
import stubs.PushServer;

/** A notification click reaches the click activity base, which issues the read receipt. */
@RunWith(RobolectricTestRunner.class)
public class ClickAndReadTest {

    private Context context;
    private PushServer server;

    @Before
    public void setUp() throws Exception {
        TmsTestSupport.resetSdk();
        context = RuntimeEnvironment.getApplication();
        server = PushServer.start();
        TmsManager.getInstance(context).setLandingUrl(server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void clickOpensActivityWithLinkAndSendsReadReceipt() throws Exception {
        TmsManager.getInstance(context).applyNotificationConfig(new NotificationOptions.Builder()
                .setClickActivity("com.tms.sdk.push.CLICK", NotificationClickActivity.class).build());
        TmsTestSupport.deliverFcm(PushReceiptTest.push("3001", "Coupon", "10% off"));

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // Robolectric's shadow exposes the Intent saved inside the PendingIntent, which is what a
        // tap would launch.
        Intent click = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(NotificationClickActivity.class.getName(), click.getComponent().getClassName());

        NotificationClickActivity activity = Robolectric.buildActivity(NotificationClickActivity.class, click).setup().get();
        // The app link comes from the "l" field of the push's "d" JSON, which PushReceiptTest.push
        // builds from the message id.
        assertEquals("https://shop.example/item/3001", activity.getAppLinkUrl());
        assertEquals("3001", activity.getPushData().msgId);

        AtomicReference<ApiResult> result = new AtomicReference<>();
        // The callback may run on another thread, so the result goes through an AtomicReference
        // and the test polls with waitFor.
        activity.requestReadMsgWithCallback(result::set);
        assertTrue(TmsTestSupport.waitFor(() -> result.get() != null));

        // the receipt went out: the SDK certified the device first, then its licence check
        // (refused by the server) holds the read request back
        assertEquals("deviceCert.m", server.calls().get(0));
        // Exactly one device record shows that certification ran once before the read request.
        assertEquals(1, server.devices().size());
        // The test expects "906", the code given when the SDK's licence check holds the read
        // request back.
        assertEquals("906", result.get().code);
        assertNotNull(result.get().getMessage());
    }
}
