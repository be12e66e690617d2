/*
 * Exercises PushAgreeTask twice on a live MainActivity. The first time is the prompt after login,
 * where the agree button should store Y and show a toast naming the shop. The second time a JS
 * bridge handler is installed; the stored Y should then be sent to the shop server and one message
 * should reach the bridge. setUp fixes the ANDROID_ID, starts a local ShopServer, registers a shop
 * under AppConstants.appPassword and points the app at it.
 */
package kr.co.velrolin.mobile.momq.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;

import kr.co.velrolin.mobile.momq.MainActivity;
import kr.co.velrolin.mobile.momq.R;
import kr.co.velrolin.mobile.momq.util.AppConstants;
import kr.co.velrolin.mobile.momq.util.AppSession;
import kr.co.velrolin.mobile.momq.util.PrefStore;
import kr.co.velrolin.mobile.momq.util.PushAgreeTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.PushPathsEndpoints;
import stubs.ShopServer;

/** The push agreement prompt after login, and sending a changed choice to the shop. */
@RunWith(RobolectricTestRunner.class)
public class PushAgreementTest {

    private Application app;
    private PrefStore prefs;
    private ShopServer shop;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        prefs = new PrefStore(app);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        shop = new ShopServer().start();
        shop.pointApp();
        shop.addShop(AppConstants.appPassword, "모모큐");
        PushPathsEndpoints.pointApp(shop.baseUrl());
    }

    @After
    public void tearDown() {
        shop.stop();
    }

    @Test
    public void thePromptStoresTheChoiceAndAChangedChoiceIsSentToTheShop() throws Exception {
        // Clears the static settings cache, then polls for up to about 5 seconds until
        // MainActivity refills it. This way the agreement tasks below run only after the shop
        // settings have loaded from this test's server.
        AppConstants.settingsCache = null;
        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 200 && AppConstants.settingsCache == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        prefs.putString("PREF_USER_ID", "member01");

        PushAgreeTask afterLogin = new PushAgreeTask(screen, true, null);
        afterLogin.setAgreeValue("N");
        afterLogin.decideAction();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.dialog_pushtype_agree_button).performClick();
        assertFalse(prompt.isShowing());
        assertEquals("Y", prefs.getString("PREF_ALIM_VALUE", ""));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("모모큐"));

        final int[] bridged = {0};
        AppSession.getInstance().setJsBridge(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                bridged[0]++;
            }
        });
        // The second task again gets N, after the first one stored Y. The test then waits for the
        // shop to hold Y for member01 and for exactly one message on the bridge handler.
        PushAgreeTask nextLogin = new PushAgreeTask(screen, true, null);
        nextLogin.setAgreeValue("N");
        nextLogin.decideAction();

        boolean sent = shop.pushPaths.await(
                () -> "Y".equals(shop.pushPaths.pushAgree(AppConstants.appPassword, "member01")), 10000);
        // On failure, the assertion message lists every request the server received.
        assertTrue(shop.requests.toString(), sent);
        for (int i = 0; i < 200 && bridged[0] == 0; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, bridged[0]);
    }
}
