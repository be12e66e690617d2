package com.tms.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.tms.sdk.push.PushMessagingService;

import org.robolectric.Robolectric;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Test helper: clears the push SDK's static singletons between tests and delivers FCM messages. */
public final class TmsTestSupport {

    private TmsTestSupport() {
    }

    public static void resetSdk() throws Exception {
        // a device has an ANDROID_ID (the SDK's device UUID is made from it); Robolectric has none
        android.provider.Settings.Secure.putString(
                org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "5a1f00d2c0ffee42");
        Field db = Class.forName("com.tms.sdk.db.MessageDatabase").getDeclaredField("instance");
        db.setAccessible(true);
        Object database = db.get(null);
        if (database != null) {
            Field helper = Class.forName("com.tms.sdk.database.DatabaseHelper").getDeclaredField("openHelper");
            helper.setAccessible(true);
            Object openHelper = helper.get(database);
            if (openHelper != null) {
                ((android.database.sqlite.SQLiteOpenHelper) openHelper).close();
            }
        }
        clear("com.tms.sdk.db.MessageDatabase", "instance");
        clear("com.tms.sdk.api.ApiClient", "instance");
        clear("com.tms.sdk.TmsManager", "instance");
        clear("com.tms.sdk.common.util.NotificationBuilder", "instance");
        clear("com.tms.sdk.common.util.AssetConfig", "properties");
        clear("com.tms.sdk.NotificationPopup", "instance");
    }

    private static void clear(String className, String field) throws Exception {
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Delivers a data message from the configured FCM sender to the SDK's messaging service. */
    public static void deliverFcm(Map<String, String> data) {
        Bundle bundle = new Bundle();
        bundle.putString("from", "100000000001");
        for (Map.Entry<String, String> e : data.entrySet()) {
            bundle.putString(e.getKey(), e.getValue());
        }
        PushMessagingService service = Robolectric.buildService(PushMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(bundle));
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (Volley answers arrive from its threads). */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            // Volley's ImageLoader hands results over after a 100 ms batch delay on the main looper
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(25);
        }
        return false;
    }

    /** A web server on 127.0.0.1 serving one 64x32 PNG at any path (the image a push points at). */
    public static HttpServer startImageHost() throws Exception {
        BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 32; y++) {
                image.setRGB(x, y, x < 32 ? 0xCC3333 : 0x3333CC);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        final byte[] body = png.toByteArray();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    public static String url(HttpServer server, String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }
}
