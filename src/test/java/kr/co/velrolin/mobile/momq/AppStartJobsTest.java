/*
 * Robolectric tests of the app's start: IntroActivity handles permissions, the network check, deep
 * links, push clicks and token registration, then hands over to MainActivity, whose web views load
 * pages from a local ShopServer. setUp clears static AppConstants and AppSession state and serves
 * one shop keyed by AppConstants.appPassword; tearDown stops the server. startIntro and startMain
 * drive each activity until queued work and page loads have settled. The tests then check
 * preferences, files, server records, loaded URLs and dialogs, and steer MainActivity's pages
 * through WebPage.act.
 */
package kr.co.velrolin.mobile.momq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import kr.co.velrolin.mobile.momq.database.PushHistoryDb;
import kr.co.velrolin.mobile.momq.start.AppStart;
import kr.co.velrolin.mobile.momq.start.WebPage;
import kr.co.velrolin.mobile.momq.util.AppConstants;
import kr.co.velrolin.mobile.momq.util.AppSession;
import kr.co.velrolin.mobile.momq.util.AppUtils;
import kr.co.velrolin.mobile.momq.util.PrefStore;
import stubs.PushServer;
import stubs.ShopServer;

/** The app's start, from the launcher or MainActivity, against the shop stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppStartJobsTest {

    /**
     * The key under which the shop server records this device's registration, read back when the
     * token is checked.
     */
    private static final String ANDROID_ID = "5f3c9a1e2b7d4c60";

    private Application app;
    private ShopServer shop;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppStart.prepareHost(app);
        // These statics and the AppSession singleton outlive a single test, so they are reset
        // before each one.
        AppConstants.isNetworkChecked = false;
        AppConstants.settingsCache = null;
        AppSession.getInstance().setConnected(false);
        shop = new ShopServer().start();
        shop.addShop(AppConstants.appPassword, "Test Shop");
        shop.pointApp();
    }

    @After
    public void tearDown() {
        shop.stop();
    }

    /** Starts IntroActivity as the launcher (or a link/notification) would; the user allows. */
    private Intent startIntro(Intent intent) throws Exception {
        // setup() takes the activity through create, start and resume before settle runs its
        // queued work.
        Activity intro = Robolectric.buildActivity(IntroActivity.class, intent).setup().get();
        AppStart.settle();
        intro.findViewById(R.id.ctaTextView).performClick();
        AppStart.settle();
        // The request is null when nothing was asked for. Otherwise every requested permission is
        // granted, and a zero-filled array reports each as PERMISSION_GRANTED (0).
        ShadowActivity.PermissionsRequest request = shadowOf(intro).getLastRequestedPermission();
        if (request != null) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            intro.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            AppStart.settle();
        }
        // Pops started activities, skipping any whose component is not MainActivity; next ends
        // null if none was started.
        Intent next;
        do {
            next = shadowOf(intro).getNextStartedActivity();
        } while (next != null && !MainActivity.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName()));
        assertTrue(intro.isFinishing());
        return next;
    }

    private Intent launcher() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /**
     * settle runs again after finishLoads so that work triggered by the finished page loads also
     * completes.
     */
    private MainActivity startMain(Intent intent) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        AppStart.settle();
        WebPage.finishLoads(main.getWindow().getDecorView());
        AppStart.settle();
        return main;
    }


    @Test
    public void startAsksPermissionsRegistersTokenAndOpensTheShopHome() throws Exception {
        Activity intro = Robolectric.buildActivity(IntroActivity.class, launcher()).setup().get();
        // Before the call-to-action is clicked, the permission explanation is visible.
        assertEquals(View.VISIBLE, intro.findViewById(R.id.permissionLayout).getVisibility());

        Intent toMain = startIntro(launcher());
        // A plain launcher start carries status false; link starts carry true.
        assertFalse(toMain.getBooleanExtra("status", true));
        assertEquals(AppStart.FCM_TOKEN, new PrefStore(app).getString("PREF_TOKEN_VALUE", ""));
        // The token saved in preferences must also be the one the server recorded under this
        // device's ID.
        assertEquals(AppStart.FCM_TOKEN, shop.devices.get(ANDROID_ID).token);

        startMain(toMain);
        assertEquals(AppConstants.homeUrl, shadowOf(MainActivity.mainWebView).getLastLoadedUrl());
        assertEquals("Test Shop", AppConstants.settingsCache.get(AppConstants.shopName));
        // A non-empty file shows that the home image from the shop settings was downloaded and
        // saved.
        assertTrue(new java.io.File(app.getFilesDir(), "mellelix_home.png").length() > 0);
    }

    @Test
    public void loggedInWithoutANameStillGoesOnWhenTheNameLookupFails() throws Exception {
        new PrefStore(app).putString("PREF_USER_ID", "hong");
        // Port 1 on localhost has no listener, so the name request fails.
        AppConstants.homeUrl = "http://127.0.0.1:1/";
        assertNotNull(startIntro(launcher()));
        // The default "x" is not returned, so the start still wrote an empty name before going on.
        assertEquals("", new PrefStore(app).getString("PREF_USER_NAME", "x"));
    }

    @Test
    public void aMenuImageNamedWithoutThePrefixStillLetsTheOtherImagesDownload() throws Exception {
        String path = "/shopimages/" + AppConstants.appPassword + "/menu.gif";
        // The setting points at menu.gif, a name without the mellelix_ prefix; the server serves
        // the PNG bytes at that path.
        shop.settings.get(AppConstants.appPassword).put(AppConstants.menuPathKey, shop.baseUrl() + path.substring(1));
        shop.images.put(path, shop.images.get("/shopimages/" + AppConstants.appPassword + "/mellelix_menu.png"));
        startMain(new Intent(app, MainActivity.class));
        // That image is saved as mellelix_menu.gif.png, and the home image is still saved beside
        // it.
        assertTrue(new java.io.File(app.getFilesDir(), "mellelix_menu.gif.png").length() > 0);
        assertTrue(new java.io.File(app.getFilesDir(), "mellelix_home.png").length() > 0);
    }

    @Test
    public void loggedInWithoutANameFetchesTheNameBeforeMain() throws Exception {
        new PrefStore(app).putString("PREF_USER_ID", "hong");
        // Members are keyed as shop password, "|", then user ID.
        shop.members.put(AppConstants.appPassword + "|hong", "홍길동");
        assertNotNull(startIntro(launcher()));
        assertEquals("홍길동", new PrefStore(app).getString("PREF_USER_NAME", ""));
    }

    @Test
    public void deniedPhonePermissionEndsTheStart() throws Exception {
        Activity intro = Robolectric.buildActivity(IntroActivity.class, launcher()).setup().get();
        intro.findViewById(R.id.ctaTextView).performClick();
        AppStart.settle();
        ShadowActivity.PermissionsRequest request = shadowOf(intro).getLastRequestedPermission();
        int[] denied = new int[request.requestedPermissions.length];
        // Every requested permission is reported as denied.
        java.util.Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        intro.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        assertTrue(intro.isFinishing());
        // Drains all started activities; none may be MainActivity.
        for (Intent next = shadowOf(intro).getNextStartedActivity(); next != null; next = shadowOf(intro).getNextStartedActivity()) {
            assertFalse(MainActivity.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName()));
        }
    }

    @Test
    public void offlineStartShowsTheNoNetworkNotice() throws Exception {
        // With no active network and Wi-Fi off, the intro shows the no-network dialog instead of
        // the permission flow.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        Activity intro = Robolectric.buildActivity(IntroActivity.class, launcher()).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.no_network), ((TextView) dialog.findViewById(R.id.dialog_content_text)).getText().toString());
        dialog.findViewById(R.id.dialog_ok).performClick();
        // Confirming the notice finishes the intro.
        assertTrue(intro.isFinishing());
    }


    @Test
    public void deepLinkCarriesPageKeywordAndReferrerToMain() throws Exception {
        // param: Base64 of the EUC-KR URL-encoded keyword
        String param = android.util.Base64.encodeToString(
                java.net.URLEncoder.encode("원피스", "EUC-KR").getBytes("UTF-8"), android.util.Base64.NO_WRAP);
        // direct_link and param are URL-encoded as query values of the app's own scheme.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("kr.co.velrolin.mobile.momq://intro?direct_link="
                + Uri.encode("m/product.html?no=1") + "&param=" + Uri.encode(param)));
        Intent toMain = startIntro(link.setClass(app, IntroActivity.class));
        assertTrue(toMain.getBooleanExtra("status", false));
        assertEquals("m/product.html?no=1", toMain.getStringExtra("direct_link"));
        assertEquals("원피스", toMain.getStringExtra("keywordParam"));
        startMain(toMain);
        // The direct link is appended to homeUrl as it stands.
        assertEquals(AppConstants.homeUrl + "m/product.html?no=1", shadowOf(MainActivity.mainWebView).getLastLoadedUrl());

        // A direct_link beginning with "referrer_" is not a page; its suffix is recorded as a
        // referral under password|summer.
        Intent referrer = new Intent(Intent.ACTION_VIEW, Uri.parse("kr.co.velrolin.mobile.momq://intro?direct_link=referrer_summer"));
        startIntro(referrer.setClass(app, IntroActivity.class));
        // The second element of that referral's record becomes 1.
        assertEquals(1, shop.referrals.get(AppConstants.appPassword + "|summer")[1]);
    }

    @Test
    public void keywordOnlyLinkOpensTheSearchPage() throws Exception {
        // A keyword with no direct_link opens the search page with the keyword as its query.
        Intent toMain = new Intent(app, MainActivity.class).putExtra("status", true).putExtra("keywordParam", "bag");
        startMain(toMain);
        assertEquals(AppConstants.homeUrl + "m/search.html?search=bag", shadowOf(MainActivity.mainWebView).getLastLoadedUrl());
    }

    @Test
    public void pushClickOpensItsLinkAndAsksForTheReadReceipt() throws Exception {
        // an earlier test's push SDK may hold a finished device certificate; start from none
        com.tms.sdk.TmsTestSupport.resetSdk();
        PushServer push = PushServer.start();
        try {
            // Pointing the SDK's landing URL at the push server makes the read-receipt requests
            // reach it.
            com.tms.sdk.TmsManager.getInstance(app).setLandingUrl(push.baseUrl());
            // Built the way the SDK's notification click would reach IntroActivity: message ID,
            // title, text, type and a d JSON whose l becomes the direct link.
            Intent click = new Intent("com.tms.sdk.push.NOTIFICATION_CLICK").setClass(app, IntroActivity.class)
                    .putExtra("i", "msg-7").putExtra("notiTitle", "Sale").putExtra("notiMsg", "Today only")
                    .putExtra("t", "T").putExtra("d", "{\"l\":\"m/product.html?no=7\"}");
            Intent toMain = startIntro(click);
            assertEquals("m/product.html?no=7", toMain.getStringExtra("direct_link"));
            // the read request begins with the device certificate (the licence then holds it back)
            InboxHost.waitUntil(() -> push.calls().contains("deviceCert.m"));
        } finally {
            // Stopping in finally frees the server even when an assertion fails.
            push.stop();
        }
    }


    @Test
    public void windowOpenOpensTwoPopupLevelsAndPopupCloseClosesEach() throws Exception {
        MainActivity main = startMain(new Intent(app, MainActivity.class));
        // The first popup goes into the overlay and hides the main web view.
        WebPage.act(main, "open:m/popup.html");
        FrameLayout overlay = main.findViewById(R.id.main_overlay_layout);
        FrameLayout second = main.findViewById(R.id.childwebview2frame);
        assertEquals(1, overlay.getChildCount());
        assertEquals(View.GONE, MainActivity.mainWebView.getVisibility());

        WebPage.act(main, "open:m/product.html");
        assertEquals(1, second.getChildCount());
        // A second open nests in the second frame, which becomes the front page.
        assertEquals(main.subWebView2, WebPage.front(main));

        // Each close removes only the front level, so two are needed before the main web view is
        // visible again.
        WebPage.act(main, "close");
        AppStart.settle();
        assertEquals(0, second.getChildCount());
        WebPage.act(main, "close");
        AppStart.settle();
        assertEquals(0, overlay.getChildCount());
        assertEquals(View.VISIBLE, MainActivity.mainWebView.getVisibility());
    }

    @Test
    public void jsDialogsAndTheLoginStateChannel() throws Exception {
        MainActivity main = startMain(new Intent(app, MainActivity.class));
        WebPage.act(main, "alert:Added to cart");
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals("Added to cart", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // Answering the dialog and settling dismisses it.
        WebPage.answerDialog();
        AppStart.settle();
        assertFalse(alert.isShowing());

        // a one-character confirm in the main page reports the login state and shows nothing
        WebPage.act(main, "confirm:Y");
        assertTrue(AppSession.getInstance().isConnected());
        WebPage.act(main, "confirm:N");
        assertFalse(AppSession.getInstance().isConnected());
        // The latest dialog is still the dismissed alert, so neither confirm opened a new one.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void uploadDownloadAndExternalLinks() throws Exception {
        MainActivity main = startMain(new Intent(app, MainActivity.class));
        // With camera permission granted, the chooser offers the camera capture intent first.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        // A one-element array lets the lambda store the Uri array the chooser callback returns.
        final Uri[][] picked = new Uri[1][];
        shadowOf(MainActivity.mainWebView).getWebChromeClient().onShowFileChooser(MainActivity.mainWebView, value -> picked[0] = value, null);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A result with no data falls back to the camera's own image URI.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals(main.cameraImageUri, picked[0][0]);
        assertEquals("kr.co.velrolin.mobile.momq.imageprovider", picked[0][0].getAuthority());

        WebPage.act(main, "open:m/popup.html");
        // The download starts from a popup.
        WebPage.act(main, "download:files/guide.pdf");
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // the file name lookup runs off the main thread; the download follows it
        InboxHost.waitUntil(() -> shadowOf(dm).getRequestCount() > 0);
        AppStart.settle();
        // Exactly one request after settle: the name lookup does not enqueue a second download.
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals(AppConstants.homeUrl + "files/guide.pdf", shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
        // the popup opened only for the download closes again
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.main_overlay_layout)).getChildCount());

        WebPage.act(main, "open:m/popup.html");
        // A tel: link inside the popup is handed to another app as an intent instead of being
        // loaded.
        WebPage.act(main, "link:tel:0212345678");
        assertEquals(Uri.parse("tel:0212345678"), shadowOf(main).getNextStartedActivity().getData());
    }


    @Test
    public void pushTapRunsTheDeferredActionAfterTheFirstPage() throws Exception {
        PushHistoryDb db = new PushHistoryDb(app).open();
        // A stored push whose link the noticlick extra should reopen; the last argument is N here
        // and Y in the later insert.
        db.insertPushHistory("msg", "title", "", "20261216", "k1", AppConstants.homeUrl + "m/product.html?no=9", "", "Y", "N");
        org.robolectric.android.controller.ActivityController<MainActivity> controller = Robolectric.buildActivity(
                MainActivity.class, new Intent(app, MainActivity.class).putExtra("noticlick", "20261216101010")).setup();
        AppStart.settle();
        WebPage.finishLoads(controller.get().getWindow().getDecorView());
        AppStart.settle();
        // The stored link is loaded only after the first page has finished, not in its place.
        assertEquals(AppConstants.homeUrl + "m/product.html?no=9", shadowOf(MainActivity.mainWebView).getLastLoadedUrl());

        // a benefit push needs login: the notice shows, then its page opens
        db = new PushHistoryDb(app).open();
        db.insertPushHistory("msg", "title", "", "20261216", "k2", AppConstants.homeUrl + "m/product.html?no=10", "", "Y", "Y");
        // The second tap reaches the running activity through onNewIntent rather than a new start.
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("noticlick", "20261216101011"));
        AppStart.settle();
        assertEquals(AppConstants.homeUrl + "m/product.html?no=10", shadowOf(MainActivity.mainWebView).getLastLoadedUrl());
    }

    @Test
    public void pushTapWithoutAStoredPushOpensTheInbox() throws Exception {
        MainActivity main = startMain(new Intent(app, MainActivity.class).putExtra("noticlick", "20261216101010"));
        // With no matching stored push, the inbox opens for a result with request code 1000.
        ShadowActivity.IntentForResult inbox = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(PushHistoryActivity.class.getName(), inbox.intent.getComponent().getClassName());
        assertEquals(1000, inbox.requestCode);
    }

    @Test
    public void domainChangeNoticeClearsTheDomainAndCloses() throws Exception {
        AppUtils.initImageLoader(app);
        // A domain in the shop settings makes MainActivity save it and show the change notice.
        shop.settings.get(AppConstants.appPassword).put("domain", "new.shop.example");
        MainActivity main = startMain(new Intent(app, MainActivity.class));
        assertEquals("new.shop.example", new PrefStore(app).getString(PrefStore.NEW_DOMAIN, null));
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.new_domain_notice), ((TextView) notice.findViewById(R.id.txt_content)).getText().toString());
        notice.findViewById(R.id.ok_button).performClick();
        // OK clears the saved domain and finishes the activity before any page is loaded.
        assertNull(new PrefStore(app).getString(PrefStore.NEW_DOMAIN, null));
        assertTrue(main.isFinishing());
        assertNull(shadowOf(MainActivity.mainWebView).getLastLoadedUrl());
    }
}
