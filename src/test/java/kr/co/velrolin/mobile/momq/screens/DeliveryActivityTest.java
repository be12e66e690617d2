/*
 * Checks that DeliveryActivity loads its page into the WebView. When the WebViewClient reports the
 * page finished, the activity should fetch the member's deliveries from the shop server and pass
 * them to the page as a javascript:insertData call. The tests call onPageFinished themselves,
 * because the shadow WebView runs no page. awaitJavascript then idles the main looper until a
 * script has been evaluated. Stubs.startAll starts the servers and sets ShopServer.running. The
 * second test stops that server first, to check the call made when the fetch fails.
 */
package kr.co.velrolin.mobile.momq.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.text.SimpleDateFormat;
import java.util.Date;

import kr.co.velrolin.mobile.momq.DeliveryActivity;
import kr.co.velrolin.mobile.momq.R;
import kr.co.velrolin.mobile.momq.util.AppConstants;
import kr.co.velrolin.mobile.momq.util.PrefStore;
import stubs.ShopServer;
import stubs.Stubs;

/** The delivery tracking page gets its rows from the shop server. */
@RunWith(RobolectricTestRunner.class)
public class DeliveryActivityTest {

    @Before
    public void startServers() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Stubs.startAll(app);
        new PrefStore(app).putString("PREF_USER_ID", "momq_user");
    }

    @After
    public void stopServers() {
        ShopServer.running.stop();
    }

    @Test
    public void deliveryPageGetsTheMembersRecentDeliveries() throws Exception {
        // Three rows are added: one for today, one on an old date, and one for another user.
        // Exactly one row is expected in the result, showing that only the member's recent
        // delivery is passed on.
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        ShopServer.running.deliveries.add(AppConstants.appPassword, "momq_user", today, "니트 가디건", "612345678901", "배송중");
        ShopServer.running.deliveries.add(AppConstants.appPassword, "momq_user", "20200105", "지난 주문", "600000000001", "배송완료");
        ShopServer.running.deliveries.add(AppConstants.appPassword, "other_user", today, "남의 주문", "600000000002", "배송중");

        DeliveryActivity activity = Robolectric.buildActivity(DeliveryActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        ShadowWebView page = shadowOf(webView);
        assertEquals("https://pushapp2.example/api/delivery/delivery.html", page.getLastLoadedUrl());

        // the WebView's part: the page finished loading
        page.getWebViewClient().onPageFinished(webView, page.getLastLoadedUrl());
        String js = awaitJavascript(page);

        assertTrue(js, js.startsWith("javascript:insertData([") && js.endsWith("])"));
        // Strips the insertData( prefix and the closing parenthesis, leaving the JSON array handed
        // to the page.
        JSONArray rows = new JSONArray(js.substring("javascript:insertData(".length(), js.length() - 1));
        assertEquals(1, rows.length());
        assertEquals("니트 가디건", rows.getJSONObject(0).getString("title"));
        assertEquals("612345678901", rows.getJSONObject(0).getString("number"));
        assertTrue(ShopServer.running.requests.get(ShopServer.running.requests.size() - 1).endsWith("/list/API/mellelix_info.html"));
    }

    @Test
    public void deliveryPageGetsNullWhenTheServerRefuses() throws Exception {
        ShopServer.running.stop();
        DeliveryActivity activity = Robolectric.buildActivity(DeliveryActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        ShadowWebView page = shadowOf(webView);
        page.getWebViewClient().onPageFinished(webView, page.getLastLoadedUrl());
        assertEquals("javascript:insertData(null)", awaitJavascript(page));
    }

    /**
     * Returns whatever script was last evaluated, or null once 20 seconds pass without one. A
     * timeout therefore surfaces in the caller's assertions.
     */
    static String awaitJavascript(ShadowWebView page) throws InterruptedException {
        long until = System.currentTimeMillis() + 20000;
        while (page.getLastEvaluatedJavascript() == null && System.currentTimeMillis() < until) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return page.getLastEvaluatedJavascript();
    }
}
