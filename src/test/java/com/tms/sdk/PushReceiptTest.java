/*
 * Tests that FCM pushes delivered through TmsTestSupport are stored and posted in the style the
 * payload selects. push builds the minimal data map: id under "i", title, message, type "T", and a
 * "d" JSON whose "l" link is derived from the id; the other test classes reuse it. only asserts
 * that exactly one notification is posted and returns it. The image test starts a local HTTP host
 * for pictures, and tearDown stops it only when it was started.
 */
package com.tms.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import com.tms.sdk.common.util.NotificationOptions;
import com.tms.sdk.db.MessageDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** An FCM push reaches PushReceiver, is stored and posted in its style. */
@RunWith(RobolectricTestRunner.class)
public class PushReceiptTest {

    private Context context;
    private NotificationManager nm;
    private HttpServer imageHost;

    @Before
    public void setUp() throws Exception {
        TmsTestSupport.resetSdk();
        context = RuntimeEnvironment.getApplication();
        nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        if (imageHost != null) {
            // A delay of 0 stops the host at once without waiting for open exchanges.
            imageHost.stop(0);
        }
    }

    static Map<String, String> push(String msgId, String title, String msg) {
        Map<String, String> data = new HashMap<>();
        data.put("i", msgId);
        data.put("notiTitle", title);
        data.put("notiMsg", msg);
        data.put("t", "T");
        data.put("d", "{\"l\":\"https://shop.example/item/" + msgId + "\"}");
        return data;
    }

    private Notification only() {
        List<Notification> all = shadowOf(nm).getAllNotifications();
        assertEquals(1, all.size());
        return all.get(0);
    }

    @Test
    public void textPushIsStoredAndPostedAsBigText() {
        TmsTestSupport.deliverFcm(push("1001", "Sale", "Today only"));

        Notification n = only();
        assertEquals("Sale", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Today only", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT)));
        assertNotNull(n.contentIntent);
        // A text push is also recorded in the database's special group under its message id.
        assertTrue(MessageDatabase.getInstance(context).existsInSpecialGroup("1001"));
    }

    @Test
    public void imagePushIsPostedAsBigPictureAndConversationStyleC() throws Exception {
        // Image pushes fetch the picture from this host, so posting happens later and the test
        // waits for it.
        imageHost = TmsTestSupport.startImageHost();
        Map<String, String> image = push("1002", "New arrivals", "Spring collection");
        image.put("notiImg", TmsTestSupport.url(imageHost, "/banner.png"));
        TmsTestSupport.deliverFcm(image);
        assertTrue(TmsTestSupport.waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1));
        assertNotNull(only().extras.get(Notification.EXTRA_PICTURE));

        // cancelAll clears the first notification so that only can check the second push alone.
        nm.cancelAll();
        Map<String, String> custom = push("1003", "Chat", "A message with a picture");
        custom.put("notiImg", TmsTestSupport.url(imageHost, "/chat.png"));
        // "style" set to "C" makes a push with an image post with the MessagingStyle template
        // instead of big picture.
        custom.put("style", "C");
        TmsTestSupport.deliverFcm(custom);
        assertTrue(TmsTestSupport.waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1));
        assertEquals(Notification.MessagingStyle.class.getName(), only().extras.getString(Notification.EXTRA_TEMPLATE));
    }

    @Test
    public void customLayoutSettingPostsRemoteViews() {
        TmsManager.getInstance(context).applyNotificationConfig(
                new NotificationOptions.Builder().setUseCustomLayout(true).build());
        TmsTestSupport.deliverFcm(push("1004", "Custom", "Own layout"));

        Notification n = only();
        assertNotNull(n.contentView);
        assertEquals("Custom", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
    }

    @Test
    public void pushAfterTheRingSettingChangedIsPostedOnAnExistingChannel() {
        TmsTestSupport.deliverFcm(push("1006", "First", "Rings"));
        // Changing the ring mode between pushes must still leave the second notification on a
        // channel that the NotificationManager knows.
        TmsManager.getInstance(context).setRingMode(false);
        nm.cancelAll();
        TmsTestSupport.deliverFcm(push("1007", "Second", "Silent"));

        assertNotNull(nm.getNotificationChannel(only().getChannelId()));
    }

    @Test
    public void payloadMissingARequiredFieldIsDropped() {
        Map<String, String> noTitle = push("1005", "x", "No title");
        // Without notiTitle the push is dropped entirely: nothing is posted and nothing is stored.
        noTitle.remove("notiTitle");
        TmsTestSupport.deliverFcm(noTitle);

        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        assertFalse(MessageDatabase.getInstance(context).existsInSpecialGroup("1005"));
    }
}
