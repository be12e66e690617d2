/*
 * Checks that a rich FCM data push starts the matching foreground service, which then shows a
 * notification, caches three images fetched from a local HTTP server, and obeys control actions.
 * Each test delivers the push through deliverRich, which returns the service start the SDK
 * recorded. Robolectric only records that start, so the test builds the service and sends it
 * further intents through onStartCommand. Reflection helpers read the service's private
 * bitmapCache and currentIndex fields to follow its progress. setUp resets the SDK's static state
 * before each test, and tearDown clears the static log callback that one test installs.
 */
package com.tms.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;
import com.tms.sdk.common.util.Logger;
import com.tms.sdk.push.NotificationAnimatedService;
import com.tms.sdk.push.NotificationSlideService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Animated ("A") and slide ("S") rich pushes run in their foreground services. */
@RunWith(RobolectricTestRunner.class)
public class RichPushTest {

    private Application app;
    private NotificationManager nm;
    private HttpServer imageHost;

    @Before
    public void setUp() throws Exception {
        // Runs first so that singletons and the database left by an earlier test are not reused
        // when the push is delivered.
        TmsTestSupport.resetSdk();
        app = RuntimeEnvironment.getApplication();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The host binds an ephemeral port, so every image URL must be built with
        // TmsTestSupport.url from this server.
        imageHost = TmsTestSupport.startImageHost();
        // install-time (normal) permissions the device grants from the manifest
        shadowOf(app).grantPermissions(android.Manifest.permission.FOREGROUND_SERVICE,
                android.Manifest.permission.FOREGROUND_SERVICE_SPECIAL_USE);
    }

    @After
    public void tearDown() {
        imageHost.stop(0);
        // Logger's callback is static; without clearing it, the frame-collecting lambda would keep
        // receiving messages in later tests.
        Logger.setCallback(null);
    }

    /**
     * Adds the rich type, ft and a d JSON (link l plus three img URLs on the image host) to a base
     * push, then delivers it. It returns the first service start the delivery queued, and fails
     * the test if there was none.
     */
    private Intent deliverRich(String type, String msgId) {
        Map<String, String> data = PushReceiptTest.push(msgId, "Look", "Three pictures");
        data.put("richPushType", type);
        data.put("ft", "250");
        data.put("d", "{\"l\":\"https://shop.example/\",\"img\":[\"" + TmsTestSupport.url(imageHost, "/1.png")
                + "\",\"" + TmsTestSupport.url(imageHost, "/2.png") + "\",\"" + TmsTestSupport.url(imageHost, "/3.png") + "\"]}");
        TmsTestSupport.deliverFcm(data);
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        return started;
    }

    /**
     * getDeclaredField looks only at the runtime class itself, not its superclasses; a missing or
     * inaccessible field becomes an AssertionError carrying the cause.
     */
    private static int intField(Object target, String name) {
        try {
            Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.getInt(target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A size of 3 means all three pictures listed in d.img have been downloaded into the service's
     * map.
     */
    private static int cached(Object service) {
        try {
            Field f = service.getClass().getDeclaredField("bitmapCache");
            f.setAccessible(true);
            return ((Map<?, ?>) f.get(service)).size();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Returns the notification currently posted under id, matched by identity against the shadow's
     * list, or null when none is posted.
     */
    private Notification shown(int id) {
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            if (shadowOf(nm).getNotification(id) == n) {
                return n;
            }
        }
        return null;
    }

    @Test
    public void animatedServiceShowsStepsAndStops() throws Exception {
        Intent start = deliverRich("A", "2001");
        assertEquals(NotificationAnimatedService.class.getName(), start.getComponent().getClassName());
        assertEquals("NotificationAnimatedService.ACTION_START", start.getAction());

        ServiceController<NotificationAnimatedService> controller =
                Robolectric.buildService(NotificationAnimatedService.class, start).create().startCommand(0, 1);
        NotificationAnimatedService service = controller.get();
        // The notification counts as rendered only once its expanded (big) content view is set,
        // not merely posted.
        assertTrue(TmsTestSupport.waitFor(() -> shown(236) != null && shown(236).bigContentView != null));
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        // the other frames are fetched after frame 0 is shown
        assertTrue(TmsTestSupport.waitFor(() -> cached(service) == 3));

        // the frames drawn, as the SDK's log callback reports them
        Set<Integer> frames = new HashSet<>();
        // Captures the number logged before "command : 1". For example, "UpdateNotificationHandler
        // 2 command : 1 …" adds 2 to frames.
        Pattern drawn = Pattern.compile("UpdateNotificationHandler (\\d+) command : 1 ");
        Logger.setCallback(message -> {
            Matcher m = drawn.matcher(message);
            if (m.find()) {
                // The callback and the waiting lambda both lock frames, so the HashSet is never
                // read and written at once, whichever thread logs.
                synchronized (frames) {
                    frames.add(Integer.parseInt(m.group(1)));
                }
            }
        });
        // Copying start keeps its component and extras and changes only the action, so the service
        // sees the same push.
        Intent play = new Intent(start).setAction("NotificationAnimatedService.ACTION_PAUSE_OR_START");
        service.onStartCommand(play, 0, 2);
        // Three distinct frame numbers show that playback went through different frames, not one
        // frame redrawn.
        assertTrue(TmsTestSupport.waitFor(() -> {
            synchronized (frames) {
                return frames.size() >= 3;
            }
        }));

        service.onStartCommand(new Intent(start).setAction("NotificationAnimatedService.ACTION_STOP"), 0, 3);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void slideServiceShowsNextPrevAndStops() throws Exception {
        Intent start = deliverRich("S", "2002");
        assertEquals(NotificationSlideService.class.getName(), start.getComponent().getClassName());

        NotificationSlideService service =
                Robolectric.buildService(NotificationSlideService.class, start).create().startCommand(0, 1).get();
        assertTrue(TmsTestSupport.waitFor(() -> shown(235) != null && shown(235).bigContentView != null));
        // the other two pictures are fetched after the first is shown
        assertTrue(TmsTestSupport.waitFor(() -> cached(service) == 3));

        Service s = service;
        s.onStartCommand(new Intent(start).setAction("NotificationSlideService.ACTION_NEXT"), 0, 2);
        // NEXT from the first picture, index 0, moves to 1.
        assertEquals(1, intField(service, "currentIndex"));
        s.onStartCommand(new Intent(start).setAction("NotificationSlideService.ACTION_PREV"), 0, 3);
        s.onStartCommand(new Intent(start).setAction("NotificationSlideService.ACTION_PREV"), 0, 4);
        // From 1, PREV goes to 0, and the next PREV wraps to the last of the three pictures, index
        // 2.
        assertEquals(2, intField(service, "currentIndex"));

        s.onStartCommand(new Intent(start).setAction("NotificationSlideService.ACTION_STOP"), 0, 5);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
