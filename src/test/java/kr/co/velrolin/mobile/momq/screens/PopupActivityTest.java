/*
 * Robolectric tests of PopupActivity, the ad and links popup shown over MainActivity. The first
 * test starts the popup for a result from a real MainActivity, then checks two things. Links to
 * click.html go to the browser and other links stay in the popup. The confirm button returns an
 * end flag that makes MainActivity finish once the result is handed back. The second test opens
 * the popup alone and checks that the close button finishes with no result.
 */
package kr.co.velrolin.mobile.momq.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import kr.co.velrolin.mobile.momq.MainActivity;
import kr.co.velrolin.mobile.momq.PopupActivity;
import kr.co.velrolin.mobile.momq.R;
import kr.co.velrolin.mobile.momq.util.AppConstants;
import stubs.ShopServer;
import stubs.Stubs;

/** The ad/links popup over MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class PopupActivityTest {

    /**
     * Only has to match between startActivityForResult and receiveResult; the value itself is not
     * checked.
     */
    private static final int REQUEST_POPUP = 77;

    @Before
    public void startServers() throws Exception {
        Stubs.startAll(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServers() {
        ShopServer.running.stop();
    }

    @Test
    public void confirmEndsTheAppAndClickLinksGoToTheBrowser() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        main.startActivityForResult(new Intent(main, PopupActivity.class), REQUEST_POPUP);
        // Takes the popup request so its intent can build the popup and later route the result
        // back to main.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).clearNextStartedActivities();

        PopupActivity popup = Robolectric.buildActivity(PopupActivity.class, started.intent).setup().get();
        WebView webView = popup.findViewById(R.id.popupWebView);
        // The popup is expected to load adUrl with homeHost appended.
        assertEquals(AppConstants.adUrl + AppConstants.homeHost, shadowOf(webView).getLastLoadedUrl());

        // the page's links: click.html leaves for the browser, others stay in the popup
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String click = ShopServer.running.baseUrl() + "app/click.html?no=3";
        // True means the client handled the link itself by starting a VIEW intent for the browser.
        assertTrue(client.shouldOverrideUrlLoading(webView, click));
        Intent browser = shadowOf(popup).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(click), browser.getData());
        // False means the WebView loads this link itself, so nothing is started, as the next line
        // checks.
        assertFalse(client.shouldOverrideUrlLoading(webView, ShopServer.running.baseUrl() + "app/links.html?page=2"));
        assertNull(shadowOf(popup).getNextStartedActivity());

        popup.findViewById(R.id.btn_confirm).performClick();
        assertTrue(popup.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());
        Intent result = shadowOf(popup).getResultIntent();
        // The extra end=Y is what MainActivity receives to decide to close.
        assertEquals("Y", result.getStringExtra("end"));

        // the system hands the result back to MainActivity, which closes
        shadowOf(main).receiveResult(started.intent, shadowOf(popup).getResultCode(), result);
        assertTrue(main.isFinishing());
    }

    @Test
    public void closeLeavesWithoutResult() {
        PopupActivity popup = Robolectric.buildActivity(PopupActivity.class).setup().get();
        popup.findViewById(R.id.btn_close).performClick();
        assertTrue(popup.isFinishing());
        // RESULT_CANCELED means finish() ran without a result ever being set.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(popup).getResultCode());
    }
}
