/*
 * Runs RegistrationIntentService once with a previous and a current token stored. It checks that
 * the device record on a local ShopServer carries the new token, the push choice and the member
 * name. The device is found under the ANDROID_ID that setUp writes.
 */
package kr.co.velrolin.mobile.momq.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import java.net.URLEncoder;

import kr.co.velrolin.mobile.momq.RegistrationIntentService;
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

/** Re-upload: a changed token reaches the shop push server stand-in with its fields. */
@RunWith(RobolectricTestRunner.class)
public class TokenReuploadTest {

    private Application app;
    private ShopServer shop;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        shop = new ShopServer().start();
        shop.pointApp();
        PushPathsEndpoints.pointApp(shop.baseUrl());
    }

    @After
    public void tearDown() {
        shop.stop();
    }

    @Test
    public void aChangedTokenIsUploadedAgainWithTheMemberName() throws Exception {
        PrefStore prefs = new PrefStore(app);
        // The previous token differs from the current one, which is the changed-token case this
        // test covers.
        prefs.putString("PREF_TOKEN_VALUE_PREV", "token-old");
        prefs.putString("PREF_TOKEN_VALUE", "token-new");
        prefs.putString("PREF_USER_NAME", "홍길동");
        prefs.putString("PREF_ALIM_VALUE", "Y");

        Robolectric.buildService(RegistrationIntentService.class, new Intent()).create().startCommand(0, 1);

        ShopServer.Device device = null;
        // Waits up to about 10 seconds for the upload to appear on the server.
        for (int i = 0; i < 200 && device == null; i++) {
            Thread.sleep(50);
            device = shop.devices.get("a1b2c3d4e5f60718");
        }
        assertTrue("device registered", device != null);
        assertEquals("token-new", device.token);
        assertEquals("Y", device.alimYn);
        // The server is expected to receive the name URL-encoded in UTF-8, so the stored value is
        // compared against that encoding rather than the raw text.
        assertEquals(URLEncoder.encode("홍길동", "UTF-8"), device.userName);
    }
}
