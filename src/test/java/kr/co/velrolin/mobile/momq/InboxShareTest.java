/*
 * Tests the share choices reached from the push inbox and the bookmark screen. Share popups are
 * outside the activity's view tree, so popupItem searches every window root through reflection.
 * Script shares are checked through the hidden web view's last evaluated JavaScript. Page shares
 * are checked through ShareActivity's popup web view, and the app and browser choices through the
 * intents they start. Within each test, each share starts again from the row button, since the
 * popup closes after a choice.
 */
package kr.co.velrolin.mobile.momq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URLEncoder;

import kr.co.velrolin.mobile.momq.database.PushHistoryDb;
import kr.co.velrolin.mobile.momq.powerfolder.BookMarkActivity;
import kr.co.velrolin.mobile.momq.util.AppConstants;
import stubs.ShopServer;

/** Sharing a push and a bookmark (Kakao scripts, Facebook/Twitter pages, Instagram). */
@RunWith(RobolectricTestRunner.class)
public class InboxShareTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** A choice in the share popup window the app just showed (the newest window holding it). */
    @SuppressWarnings("unchecked")
    private static View popupItem(int id) throws Exception {
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        java.lang.reflect.Field views = global.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        java.util.List<View> roots = (java.util.List<View>) views.get(global);
        for (int i = roots.size() - 1; i >= 0; i--) {
            View item = roots.get(i).findViewById(id);
            if (item != null) {
                return item;
            }
        }
        throw new AssertionError("no popup");
    }

    /** The share page opens its target with window.open; the web view hands the popup a window. */
    private static WebView openWindow(ShareActivity share) {
        WebView page = share.findViewById(R.id.popup_webview);
        WebView.WebViewTransport transport = page.new WebViewTransport();
        Message msg = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        shadowOf(page).getWebChromeClient().onCreateWindow(page, false, true, msg);
        return transport.getWebView();
    }

    @Test
    public void sharesAPushToKakaoFacebookAndInstagram() throws Exception {
        ShopServer shop = InboxHost.startServers();
        // The shop server serves this image's bytes from shop.images, which is compared with the
        // saved file at the end.
        String image = AppConstants.homeUrl + "shopimages/" + AppConstants.appPassword + "/mellelix_push.png";
        PushHistoryDb db = new PushHistoryDb(app).open();
        db.insertPushHistory("winter sale", "sale", image, "2026/12/16 10:00:00", "7|makepowerapp",
                "product.html?no=7", "", "Y", "N");
        db.close();
        // Instagram is installed
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.instagram.android", "com.instagram.Share"));
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("image/*");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("com.instagram.android", "com.instagram.Share"), send);

        MainActivity main = InboxHost.startMain();
        main.startActivityForResult(new Intent(main, PushHistoryActivity.class), 1000);
        PushHistoryActivity inbox = InboxHost.next(main, PushHistoryActivity.class);
        ListView list = inbox.findViewById(R.id.push_list);
        InboxHost.waitUntil(() -> list.getAdapter() != null);
        InboxHost.layout(list);
        WebView hidden = inbox.findViewById(R.id.WebView);
        // The inbox loads share.html into its hidden web view on start, and script shares run
        // inside that page.
        assertEquals(AppConstants.homeUrl + "m/share.html", shadowOf(hidden).getLastLoadedUrl());

        // On a push row, image_zoom opens the share popup.
        list.getChildAt(0).findViewById(R.id.image_zoom).performClick();
        popupItem(R.id.pop_kakao).performClick();
        String js = shadowOf(hidden).getLastEvaluatedJavascript();
        // The message arrives form-encoded with a newline added: "winter sale" becomes
        // "winter+sale%0A". Only the start of the call is checked.
        assertTrue(js, js.startsWith("javascript:sendToImg('kakao-" + AppConstants.appPassword + "','winter+sale%0A','sale','" + image + "'"));

        list.getChildAt(0).findViewById(R.id.image_zoom).performClick();
        popupItem(R.id.pop_facebook).performClick();
        ShareActivity share = InboxHost.next(inbox, ShareActivity.class);
        String facebook = "https://www.facebook.com/sharer.php?u="
                + URLEncoder.encode(AppConstants.homeUrl + "m/product.html?no=7", "UTF-8");
        // The u parameter is the push's product page, homeUrl + "m/" + its link, URL-encoded once.
        assertEquals("javascript:window.open('" + facebook + "')", shadowOf((WebView) share.findViewById(R.id.popup_webview)).getLastLoadedUrl());
        WebView window = openWindow(share);
        window.loadUrl(facebook);
        // The new window is added at index 2 of the page's parent, and the popup web view is
        // hidden.
        assertEquals(2, ((FrameLayout) share.findViewById(R.id.activity_main_webview_parent)).indexOfChild(window));
        assertEquals(View.GONE, share.findViewById(R.id.popup_webview).getVisibility());
        assertEquals(facebook, shadowOf(window).getLastLoadedUrl());

        list.getChildAt(0).findViewById(R.id.image_zoom).performClick();
        popupItem(R.id.pop_instagram).performClick();
        // The image is fetched in the background before the send intent starts. The condition only
        // peeks, so the intent stays queued for getNextStartedActivity below.
        InboxHost.waitUntil(() -> shadowOf(inbox).peekNextStartedActivity() != null
                && Intent.ACTION_SEND.equals(shadowOf(inbox).peekNextStartedActivity().getAction()));
        Intent insta = shadowOf(inbox).getNextStartedActivity();
        assertEquals("com.instagram.android", insta.getComponent().getPackageName());
        File saved = new File(((Uri) insta.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals(shop.images.get("/shopimages/" + AppConstants.appPassword + "/mellelix_push.png").length, saved.length());
    }

    @Test
    public void sharesABookmarkToKakaoTwitterAndTheBrowser() throws Exception {
        InboxHost.startServers();
        String page = AppConstants.homeUrl + "m/product.html?no=3";
        PushHistoryDb db = new PushHistoryDb(app).open();
        db.insertBookmark("coat", page, "");
        db.close();

        MainActivity main = InboxHost.startMain();
        main.startActivity(new Intent(main, BookMarkActivity.class));
        BookMarkActivity bookmarks = InboxHost.next(main, BookMarkActivity.class);
        ListView list = bookmarks.findViewById(R.id.bookmarklist);
        InboxHost.layout(list);

        // Outside edit mode, a bookmark row's share view opens the share popup.
        list.getChildAt(0).findViewById(R.id.share).performClick();
        popupItem(R.id.kakaotalk).performClick();
        // The arguments are the encoded title plus newline, the plain title, and then the page
        // address twice.
        assertEquals("javascript:sendToText('kakao-" + AppConstants.appPassword + "','coat%0A','coat','" + page + "','" + page + "')",
                shadowOf((WebView) bookmarks.findViewById(R.id.apa_wv)).getLastEvaluatedJavascript());

        list.getChildAt(0).findViewById(R.id.share).performClick();
        popupItem(R.id.twitter).performClick();
        ShareActivity share = InboxHost.next(bookmarks, ShareActivity.class);
        // The text and the page are each encoded twice and joined with no separator. For example,
        // "coat\n" becomes "coat%0A" and then "coat%250A".
        String tweet = "https://www.twitter.com/share?text=" + URLEncoder.encode(URLEncoder.encode("coat\n", "UTF-8"), "UTF-8")
                + URLEncoder.encode(URLEncoder.encode(page, "UTF-8"), "UTF-8");
        assertEquals("javascript:window.open('" + tweet + "')", shadowOf((WebView) share.findViewById(R.id.popup_webview)).getLastLoadedUrl());

        list.getChildAt(0).findViewById(R.id.share).performClick();
        popupItem(R.id.internet).performClick();
        // The internet choice starts ACTION_VIEW with the bookmark's address as its data.
        Intent browser = shadowOf(bookmarks).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(page, browser.getDataString());
    }
}
