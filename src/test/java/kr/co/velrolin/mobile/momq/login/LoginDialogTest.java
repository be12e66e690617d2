/*
 * Exercises the login dialog that MainActivity opens when its WebView client intercepts the shop's
 * login link, against local test servers for the shop, the login steps and the push paths. A
 * shadow of WebView.postUrl records the target and body instead of posting, and the WebView
 * shadow's last loaded URL and headers show where the dialog sent the WebView; fetch then requests
 * those pages from the server directly to check that they answer. waitFor, which LoginActivityTest
 * also imports, steps the main looper and sleeps until a condition holds or its attempts run out.
 */
package kr.co.velrolin.mobile.momq.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import kr.co.velrolin.mobile.momq.MainActivity;
import kr.co.velrolin.mobile.momq.R;
import kr.co.velrolin.mobile.momq.util.AppConstants;
import kr.co.velrolin.mobile.momq.util.AppSession;
import kr.co.velrolin.mobile.momq.util.PrefStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowDialog;

import stubs.LoginEndpoints;
import stubs.PushPathsEndpoints;
import stubs.ShopServer;

/** The login dialog as MainActivity opens it for the shop page's login link. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoginDialogTest.PostedUrl.class)
public class LoginDialogTest {

    /** The WebView host's part of postUrl: remember what the page would be posted. */
    @Implements(WebView.class)
    public static class PostedUrl extends ShadowWebView {
        /**
         * Static so the test can read them after the click; they keep the last call until
         * overwritten, which is why a test resets last before the action it checks.
         */
        static String url;
        static byte[] last;

        @Implementation
        protected void postUrl(String postUrl, byte[] postData) {
            url = postUrl;
            last = postData;
        }
    }

    private Application app;
    private ShopServer shop;
    private MainActivity main;
    private WebView web;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3c9a1e2b7d4c60");
        shop = new ShopServer().start();
        shop.pointApp();
        shop.addShop(AppConstants.appPassword, "모모큐");
        PushPathsEndpoints.pointApp(shop.baseUrl());
        LoginEndpoints.pointApp(shop.baseUrl());
        shop.login.addShop(AppConstants.appPassword);
        // Starts from a disconnected session, which the first test expects to become connected
        // after signing in.
        AppSession.getInstance().setConnected(false);
        AppConstants.settingsCache = null;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> AppConstants.settingsCache != null);
        // The test uses the WebView that MainActivity keeps in a static field; every page load
        // below is checked through its shadow.
        web = MainActivity.mainWebView;
    }

    @After
    public void tearDown() {
        shop.stop();
    }

    @Test
    public void twoStepLoginRefusesAWrongPasswordThenSignsInAgreesToPushAndLoadsTheMemberPage() throws Exception {
        Dialog login = openLoginDialog();
        type(login, R.id.id_input, "member01");
        type(login, R.id.password_input, "wrong-pass");
        login.findViewById(R.id.login_btn).performClick();
        Dialog refused = waitForDialog(login);
        assertEquals("아이디 또는 비밀번호가 일치하지 않습니다.", text(refused, R.id.dialog_message));
        // Closing the refusal leaves the login dialog open for a second try.
        refused.findViewById(R.id.auth_btn).performClick();
        assertTrue(login.isShowing());

        type(login, R.id.password_input, "pass1234!");
        login.findViewById(R.id.login_btn).performClick();
        // A successful sign-in ends with the WebView loading the member page, so polling on that
        // URL waits out all the login requests.
        waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("m/member.html"));

        PrefStore prefs = new PrefStore(app);
        assertFalse(login.isShowing());
        assertTrue(AppSession.getInstance().isConnected());
        assertEquals("김모모", prefs.getString("PREF_USER_NAME", ""));
        // the auto-login toggle was left off
        assertEquals("N", prefs.getString("PREF_AUTOLOGIN_VALUE", ""));
        // The push agreement reaches the server asynchronously, so await polls for it with a 10000
        // limit before the stored Y is checked.
        assertTrue(shop.pushPaths.await(() -> "Y".equals(shop.pushPaths.pushAgree(AppConstants.appPassword, "member01")), 10000));
        waitFor(() -> "Y".equals(prefs.getString("PREF_ALIM_VALUE", "")));

        String member = shadowOf(web).getLastLoadedUrl();
        Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders();
        // The member URL carries the session key between these fixed parts, with auto_login=N to
        // match the stored N.
        assertTrue(member, member.startsWith(AppConstants.homeUrl + "m/member.html?type=login&msecure_key="));
        assertTrue(member, member.endsWith("&auto_login=N"));
        assertEquals("ANDROID", headers.get("OS"));
        // UUID must equal the ANDROID_ID set in setUp.
        assertEquals("5f3c9a1e2b7d4c60", headers.get("UUID"));
        // the WebView's part: fetch the page with the headers the app gave it
        assertTrue(fetch(member, headers, null).contains("김모모 님, 환영합니다"));
    }

    @Test
    public void invitePanelStaysBehindTheDeviceCheckInviteJoinLostPasswordGuestOrderAndSocialPages() throws Exception {
        // A second account, so there is a real member to accept as the invite code.
        shop.login.addAccount(AppConstants.appPassword, "friend01", "friend-pw", "이친구", "friend@example.com");
        Dialog login = openLoginDialog();

        // the device-trust check: this device (no SIM, test keys) may not open the invite panel
        login.findViewById(R.id.invite_check).performClick();
        // The alert is read at once, so the device check has shown it by the time the tap returns.
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.root_device_alert), text(alert, R.id.dialog_message));
        alert.findViewById(R.id.auth_btn).performClick();
        assertEquals(View.GONE, login.findViewById(R.id.invite_layout).getVisibility());

        // behind the check: the invite code is checked against the shop's members
        type(login, R.id.id_input, "member01");
        type(login, R.id.invite_input, "nobody");
        login.findViewById(R.id.invite_check_btn).performClick();
        // Each wait passes the dialog just closed, so it returns only the newer answer from the
        // server.
        Dialog invalid = waitForDialog(alert);
        assertEquals("존재하지 않는 추천인 아이디입니다.", text(invalid, R.id.dialog_message));
        invalid.findViewById(R.id.auth_btn).performClick();
        type(login, R.id.invite_input, "friend01");
        login.findViewById(R.id.invite_check_btn).performClick();
        Dialog valid = waitForDialog(invalid);
        assertEquals("추천인 friend01 님이 확인되었습니다.", text(valid, R.id.dialog_message));
        valid.findViewById(R.id.auth_btn).performClick();
        // After a confirmed invite the check control is hidden.
        assertEquals(View.GONE, login.findViewById(R.id.invite_check).getVisibility());

        // join terms page
        login.findViewById(R.id.join_btn).performClick();
        assertFalse(login.isShowing());
        // Join closes the dialog and loads the terms page in the WebView, which the server must
        // serve.
        assertEquals(AppConstants.homeUrl + "m/join_contract.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(fetch(shadowOf(web).getLastLoadedUrl(), null, null).contains("제1조(목적)"));

        // lost password page
        openLoginDialog().findViewById(R.id.lostpass_btn).performClick();
        assertEquals(AppConstants.homeUrl + "m/lostpass.html", shadowOf(web).getLastLoadedUrl());

        // social sign-in page with its parameters (returnurl: the page that opened the login)
        String from = web.getUrl();
        Dialog social = openLoginDialog();
        social.findViewById(R.id.social_login_check).performClick();
        social.findViewById(R.id.kakao_login_btn).performClick();
        String kakao = shadowOf(web).getLastLoadedUrl();
        assertEquals(AppConstants.homeUrl + "list/API/login_kakao.html?invite_user=&returnurl="
                + java.net.URLEncoder.encode(from, "EUC-KR") + "&login_device=mellelix", kakao);
        assertTrue(fetch(kakao, null, null).contains("kakao 로그인 (stand-in)"));

        // guest order: an empty field is refused, then the form goes to the order page
        Dialog order = openLoginDialog();
        order.findViewById(R.id.guest_order_check).performClick();
        order.findViewById(R.id.order_lookup_btn).performClick();
        // With the name and number empty, lookup is refused and the dialog stays open.
        assertTrue(order.isShowing());
        type(order, R.id.order_name_input, "박손님");
        type(order, R.id.order_number_input, "20261216-0001");
        // Cleared so only a post made by the next tap can satisfy the checks below.
        PostedUrl.last = null;
        order.findViewById(R.id.order_lookup_btn).performClick();
        assertFalse(order.isShowing());
        assertEquals(AppConstants.homeUrl + "m/order_list.html", PostedUrl.url);
        // Replaying the recorded body as a form POST must reach the server's order page for this
        // guest.
        assertTrue(fetch(PostedUrl.url, null, PostedUrl.last).contains("박손님 님: 겨울 니트 1개"));
    }

    /** The shop page's login link, as the WebView hands it to the app's client. */
    private Dialog openLoginDialog() {
        final Uri link = Uri.parse(AppConstants.homeUrl + "m/login.html");
        // Hands the client a request built as a tapped main-frame GET that is not a redirect, as
        // the WebView would; the dialog is read right after, so the client must have opened it
        // before returning.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new WebResourceRequest() {
            public Uri getUrl() { return link; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    static void type(Dialog dialog, int id, String value) {
        ((EditText) dialog.findViewById(id)).setText(value);
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Waits for a dialog newer than the given one. */
    static Dialog waitForDialog(Dialog before) throws InterruptedException {
        // Only a showing dialog that has an auth_btn view counts, and it must differ from before.
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.auth_btn) != null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Up to 300 rounds: each advances the main looper's clock by 50 ms, running what falls due,
     * then sleeps 20 ms of real time so background threads can answer; the final assert fails the
     * test if the condition never held, after at least 6 s of real time and 15 s of looper time.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The WebView's part: load a page from the stand-in (GET, or POST of the given form). */
    static String fetch(String url, Map<String, String> headers, byte[] post) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                c.setRequestProperty(h.getKey(), h.getValue());
            }
        }
        // For a form body the method, output flag and content type must be set and the body
        // written before the response is read, because reading sends the request.
        if (post != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(post);
        }
        // getInputStream throws on an error status, so a failing page fails the test; the body is
        // read whole and decoded as UTF-8.
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8.name());
        }
    }
}
