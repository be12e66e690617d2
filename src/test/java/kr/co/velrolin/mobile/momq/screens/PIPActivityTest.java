/*
 * Robolectric tests of PIPActivity, the picture-in-picture player screen. They act as the player
 * page by calling methods on the WebView's JavaScript interface through reflection. They then
 * check the JavaScript the activity evaluates back, its picture-in-picture state and the
 * activities it starts. The setup starts the stubs and MainActivity first, because the tests read
 * the static PIPActivity.webView and MainActivity.mainWebView fields that those screens set, and
 * they stop the shop server after each test.
 */
package kr.co.velrolin.mobile.momq.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

import kr.co.velrolin.mobile.momq.MainActivity;
import kr.co.velrolin.mobile.momq.PIPActivity;
import kr.co.velrolin.mobile.momq.R;
import stubs.ShopServer;
import stubs.Stubs;

/** The live-commerce player page in picture-in-picture. */
@RunWith(RobolectricTestRunner.class)
public class PIPActivityTest {

    private MainActivity main;
    /**
     * Kept so the exit test can drive the player through pause, stop and destroy.
     */
    private ActivityController<PIPActivity> controller;
    private PIPActivity pip;
    /**
     * The object registered as sauceflex on the player's WebView; it is typed as Object, so page()
     * finds and calls its methods by reflection.
     */
    private Object bridge;

    @Before
    public void openPlayer() throws Exception {
        Stubs.startAll(RuntimeEnvironment.getApplication());
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work MainActivity posted during setup before the player opens over it.
        shadowOf(Looper.getMainLooper()).idle();
        String live = ShopServer.running.baseUrl() + "live/player.html?broadcast=42";
        Intent intent = new Intent(main, PIPActivity.class).putExtra("nb_url", live);
        controller = Robolectric.buildActivity(PIPActivity.class, intent).setup();
        pip = controller.get();
        // Drops any activities MainActivity started while setting up, so the
        // getNextStartedActivity checks see only starts caused by the test steps.
        shadowOf(main).clearNextStartedActivities();
        bridge = shadowOf(PIPActivity.webView).getJavascriptInterface("sauceflex");
    }

    @After
    public void stopServers() {
        ShopServer.running.stop();
    }

    /** the page calls the bridge, as the WebView's JavaScript would */
    private void page(String method, String... json) throws Exception {
        // Picks the no-argument method or the single-String overload by whether JSON was given,
        // e.g. page("sauceflexEnter") looks up sauceflexEnter().
        Method m = json.length == 0 ? bridge.getClass().getMethod(method)
                : bridge.getClass().getMethod(method, String.class);
        m.setAccessible(true);
        // The cast spreads the String array as the argument list, so an empty array calls the
        // no-argument method.
        m.invoke(bridge, (Object[]) json);
        // Lets anything the bridge posted to the main thread run before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void productLinkGoesToPictureInPictureAndTheMainPage() throws Exception {
        WebView webView = pip.findViewById(R.id.webview);
        ShadowWebView player = shadowOf(webView);
        // The nb_url extra is expected to load unchanged.
        assertEquals(ShopServer.running.baseUrl() + "live/player.html?broadcast=42", player.getLastLoadedUrl());
        assertEquals(MainActivity.currentUrl2, webView.getSettings().getUserAgentString());

        page("sauceflexEnter");
        assertTrue(player.getLastEvaluatedJavascript().contains("sauceflexPictureInPictureUse(true)"));

        String product = ShopServer.running.baseUrl() + "m/product.html?no=1";
        // The page passes the product as JSON with a linkUrl field; the activity should tell the
        // page and enter picture-in-picture.
        page("sauceflexMoveProduct", "{\"linkUrl\":\"" + product + "\"}");
        assertTrue(player.getLastEvaluatedJavascript().contains("dispatchEvent(sauceflexPictureInPictureOn)"));
        assertTrue(pip.isInPictureInPictureMode());

        // the system reports the mode change: the main page opens the product and comes to front
        pip.onPictureInPictureModeChanged(true, new Configuration());
        // The product URL from linkUrl is loaded in MainActivity's static WebView.
        assertEquals(product, shadowOf(MainActivity.mainWebView).getLastLoadedUrl());
        Intent front = shadowOf(pip).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), front.getComponent().getClassName());
        // Checks the REORDER_TO_FRONT bit, so the existing MainActivity comes forward instead of a
        // new one.
        assertTrue((front.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);

        // the user expands the player again
        pip.onPictureInPictureModeChanged(false, new Configuration());
        assertTrue(player.getLastEvaluatedJavascript().contains("dispatchEvent(sauceflexPictureInPictureOff)"));
    }

    @Test
    public void backGoesToPictureInPictureWithoutLeavingThePage() throws Exception {
        pip.onBackPressed();
        assertTrue(pip.isInPictureInPictureMode());
        assertFalse(pip.isFinishing());
        pip.onPictureInPictureModeChanged(true, new Configuration());
        // Unlike the product-link path, entering picture-in-picture from back starts no activity.
        assertEquals(null, shadowOf(pip).getNextStartedActivity());
    }

    @Test
    public void exitClosesThePlayerAndReturnsToMain() throws Exception {
        // Kept before exit because the static field is expected to be null after destroy.
        WebView webView = PIPActivity.webView;
        page("sauceflexMoveExit");
        assertTrue(pip.isFinishing());
        Intent front = shadowOf(pip).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), front.getComponent().getClassName());

        // Drives the rest of the lifecycle so onDestroy runs.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(webView).wasDestroyCalled());
        assertEquals(null, PIPActivity.webView);
    }
}
