/*
 * Drives a legacy GCM registration intent through GCMIntentService and checks two results: the
 * device record that reaches a local ShopServer, and the token saved in PrefStore. setUp fixes the
 * ANDROID_ID, grants the phone-state permissions, and points both the app and the push endpoints
 * at the server. The test then polls the server's devices map.
 */
package kr.co.velrolin.mobile.momq.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import kr.co.velrolin.mobile.momq.GCMIntentService;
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

/** A legacy GCM registration is stored and reaches the shop push server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GcmRegistrationTest {

    private Application app;
    private ShopServer shop;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // This ANDROID_ID is the key the test later looks up in shop.devices, so the two strings
        // must stay equal.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        shop = new ShopServer().start();
        shop.pointApp();
        PushPathsEndpoints.pointApp(shop.baseUrl());
    }

    @After
    public void tearDown() {
        shop.stop();
    }

    @Test
    public void aGcmRegistrationIsStoredAndUploadedWithTheDeviceFields() throws Exception {
        new PrefStore(app).putString("PREF_ALIM_VALUE", "Y");
        Intent registration = new Intent("com.google.android.c2dm.intent.REGISTRATION")
                .putExtra("registration_id", "gcm-reg-0001");
        Robolectric.buildService(GCMIntentService.class, registration).create().startCommand(0, 1);

        ShopServer.Device device = null;
        // Polls at most 200 times with a 50 ms sleep, about 10 seconds. The test does not assume
        // the upload has reached the server by the time startCommand returns.
        for (int i = 0; i < 200 && device == null; i++) {
            Thread.sleep(50);
            device = shop.devices.get("a1b2c3d4e5f60718");
        }
        assertTrue("device registered", device != null);
        assertEquals("gcm-reg-0001", device.token);
        assertEquals("Y", device.alimYn);
        assertEquals("gcm-reg-0001", new PrefStore(app).getString("PREF_TOKEN_VALUE", ""));
    }
}
