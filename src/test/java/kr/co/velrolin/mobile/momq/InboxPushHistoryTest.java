/*
 * Tests the push inbox opened from the main screen. The @Before method stores twelve push rows,
 * with push 4 marked "N", saves member1 as the user id, and sets the shop server's sign-in cookie.
 * Each test can queue server changes and benefit flags on shop.inbox before calling openInbox,
 * because the inbox syncs with the server when it opens. openInbox starts PushHistoryActivity with
 * request 1000, waits for its adapter and lays the list out. row() finds a row by its title, and
 * stored() counts rows in the database, hidden ones included.
 */
package kr.co.velrolin.mobile.momq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import kr.co.velrolin.mobile.momq.database.LocalPush;
import kr.co.velrolin.mobile.momq.database.LocalPushDb;
import kr.co.velrolin.mobile.momq.database.PushHistoryDb;
import kr.co.velrolin.mobile.momq.util.AppConstants;
import kr.co.velrolin.mobile.momq.util.AppSession;
import kr.co.velrolin.mobile.momq.util.AppUtils;
import kr.co.velrolin.mobile.momq.util.PrefStore;
import stubs.ShopServer;

/** The push inbox opened from the main screen, and a benefit push's secure login. */
@RunWith(RobolectricTestRunner.class)
public class InboxPushHistoryTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ShopServer shop;
    private String shopId;

    @Before
    public void pushesReceivedAndMemberSignedIn() throws Exception {
        shop = InboxHost.startServers();
        // The shop id is the prefix of every benefit key and change record used below.
        shopId = AppConstants.appPassword;
        // twelve pushes stored as the push paths store them; push 4 was hidden by a retry message
        PushHistoryDb db = new PushHistoryDb(app).open();
        for (int i = 1; i <= 12; i++) {
            // Each push's contact string, "i|makepowerapp", identifies it. The server's changes
            // and benefit keys name pushes by the same number.
            db.insertPushHistory("message " + i, "title " + i, "", "2026/12/16 10:" + (10 + i) + ":00",
                    i + "|makepowerapp", "product.html?no=" + i, "", i == 4 ? "N" : "Y", "N");
        }
        db.close();
        new PrefStore(app).putString(PrefStore.USER_ID, "member1");
        // The cookie is set on homeUrl so the app's requests go out as member1.
        CookieManager.getInstance().setCookie(AppConstants.homeUrl, shop.inbox.signIn(shopId, "member1", "VIP", "500"));
    }

    private PushHistoryActivity openInbox() {
        MainActivity main = InboxHost.startMain();
        // as OpenPushHistoryRunnable opens it (request 1000)
        main.startActivityForResult(new android.content.Intent(main, PushHistoryActivity.class), 1000);
        PushHistoryActivity inbox = InboxHost.next(main, PushHistoryActivity.class);
        ListView list = inbox.findViewById(R.id.push_list);
        // The adapter is only set once the background load finishes. waitUntil runs the main
        // looper between checks.
        InboxHost.waitUntil(() -> list.getAdapter() != null);
        InboxHost.layout(list);
        return inbox;
    }

    /** The row showing the given push number. */
    private static View row(ListView list, String title) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View v = adapter.getView(i, null, list);
            if (((TextView) v.findViewById(R.id.summary)).getText().toString().equals(title)) {
                return v;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private int stored() {
        PushHistoryDb db = new PushHistoryDb(app).open();
        // Counts all stored pushes, hidden ones included. That is why one row remains after every
        // shown push is deleted.
        Cursor c = db.getAllPushHistory();
        int n = c.getCount();
        c.close();
        db.close();
        return n;
    }

    @Test
    public void syncsPagesMarksBenefitsAndDeletes() {
        // These changes are keyed by contact string, so they apply to the seeded pushes 2, 3 and
        // 4. Push 2 gets a new title, message and link.
        shop.inbox.addChange(shopId, "2026-12-16 10:00:00", "1", "2|makepowerapp", "new title 2", "new message 2", "", "product.html?no=22");
        shop.inbox.addChange(shopId, "2026-12-16 10:01:00", "2", "3|makepowerapp", "title 3", "message 3", "", "");
        shop.inbox.addChange(shopId, "2026-12-16 10:02:00", "3", "4|makepowerapp", "title 4", "message 4", "", "");
        // Keys take the form shopId|push number. True gives push 5 a benefit button, and false
        // gives push 6 none.
        shop.inbox.benefits.put(shopId + "|5", true);
        shop.inbox.benefits.put(shopId + "|6", false);

        PushHistoryActivity inbox = openInbox();
        ListView list = inbox.findViewById(R.id.push_list);

        assertTrue(AppSession.getInstance().isConnected());
        // The sync reports the device by its Android id.
        assertEquals(AppUtils.getAndroidId(app), shop.inbox.syncedDevices.get(0));
        // two pages of five, newest first; push 3 hidden and push 4 shown by the server's changes
        assertEquals(10, list.getAdapter().getCount());
        // A touch-scroll state is set first, then onScroll reports rows 5 to 9 of 10 visible,
        // which is the end of the list. The next page brings the one remaining shown push, for 11
        // in total.
        inbox.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        inbox.onScroll(list, 5, 5, 10);
        assertEquals(11, list.getAdapter().getCount());
        assertEquals("new message 2", ((TextView) row(list, "new title 2").findViewById(R.id.message)).getText().toString());
        // the benefit mark: push 5's benefit button, none on push 6
        assertEquals(View.VISIBLE, row(list, "title 5").findViewById(R.id.detail_button).getVisibility());
        assertEquals(View.GONE, row(list, "title 6").findViewById(R.id.detail_button).getVisibility());

        inbox.findViewById(R.id.push_edit).performClick();
        // After select all, each row's title view shows the push_purged text.
        inbox.findViewById(R.id.push_select_all).performClick();
        assertEquals(inbox.getString(R.string.push_purged),
                ((TextView) row(list, "title 1").findViewById(R.id.title)).getText().toString());
        inbox.findViewById(R.id.push_delete).performClick();
        // The toast starts with the number deleted, 11: twelve pushes, less the one the server
        // hid.
        assertEquals("11" + inbox.getString(R.string.push_suc_delete), ShadowToast.getTextOfLatestToast());
        assertEquals(1, stored()); // push 3 stays hidden
        // With no rows left, the list is hidden and the empty text is shown in its place.
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.push_empty_text).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void benefitButtonLogsInSecurelyMarksReadAndOpensThePage() {
        shop.inbox.benefits.put(shopId + "|5", true);
        PushHistoryActivity inbox = openInbox();
        ListView list = inbox.findViewById(R.id.push_list);

        // The click sends the shop id, member and link to the server, which records them in
        // granted. The button disappears once that call returns.
        row(list, "title 5").findViewById(R.id.detail_button).performClick();
        InboxHost.waitUntil(() -> !shop.inbox.granted.isEmpty());
        assertEquals(shopId + "|member1|product.html?no=5", shop.inbox.granted.get(0));
        InboxHost.waitUntil(() -> row(list, "title 5").findViewById(R.id.detail_button).getVisibility() == View.GONE);

        PushHistoryDb db = new PushHistoryDb(app).open();
        Cursor c = db.getAllPushHistory();
        // The cursor is in insertion order, so position 4 is push 5. Its check_yn reads "Y" after
        // the click.
        c.moveToPosition(4);
        assertEquals("Y", c.getString(c.getColumnIndex("check_yn")));
        c.close();
        db.close();

        // The page load is delayed, so the looper runs three seconds ahead before the session web
        // view shows homeUrl + "m/" + the push's link.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals(AppConstants.homeUrl + "m/product.html?no=5",
                shadowOf(AppSession.getInstance().getWebView()).getLastLoadedUrl());
    }

    @Test
    public void locationPushRowOpensTheMapPage() {
        PushHistoryDb db = new PushHistoryDb(app).open();
        // The row id returned here links the LocalPush below to this push. That link is what gives
        // the row a map button.
        long id = db.insertPushHistory("a store near you", "store event", "", "2026/12/16 11:00:00",
                "location|makepowerapp", "", "", "Y", "N");
        db.close();
        LocalPushDb local = new LocalPushDb(app).open();
        local.insert(new LocalPush.LocalPushBuilder(id, 37.5665, 126.978).description("Seoul store").build());
        local.close();

        PushHistoryActivity inbox = openInbox();
        View map = row(inbox.findViewById(R.id.push_list), "store event").findViewById(R.id.map_btn);
        assertEquals(View.VISIBLE, map.getVisibility());
        map.performClick();

        CommonWebView page = InboxHost.next(inbox, CommonWebView.class);
        // The map page takes the LocalPush's description as its title, and its address carries the
        // stored latitude and longitude.
        assertEquals("Seoul store", ((TextView) page.findViewById(R.id.common_webview_title)).getText().toString());
        assertEquals("http://push-service.example/api/map.html?lat=37.5665&lng=126.978",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.common_webview)).getLastLoadedUrl());
    }

    @Test
    public void pushWithAnEmptyMessageIsListed() {
        PushHistoryDb db = new PushHistoryDb(app).open();
        db.insertPushHistory("", "image only", "", "2026/12/16 11:00:00", "13|makepowerapp", "", "", "Y", "N");
        db.close();

        PushHistoryActivity inbox = openInbox();
        // An empty message still produces a row, with an empty message view.
        assertEquals("", ((TextView) row(inbox.findViewById(R.id.push_list), "image only")
                .findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void locationPushWithoutItsPlaceIsListedWithoutTheMapButton() {
        PushHistoryDb db = new PushHistoryDb(app).open();
        db.insertPushHistory("a store near you", "store event", "", "2026/12/16 11:00:00",
                "location|makepowerapp", "", "", "Y", "N");
        db.close();

        PushHistoryActivity inbox = openInbox();
        // A location push with no LocalPush row is still listed, but without the map button.
        assertEquals(View.GONE, row(inbox.findViewById(R.id.push_list), "store event")
                .findViewById(R.id.map_btn).getVisibility());
    }
}
