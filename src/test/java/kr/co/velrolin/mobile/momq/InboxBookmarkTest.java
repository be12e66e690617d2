/*
 * Runs the bookmark screen end to end under Robolectric. The test seeds twelve bookmarks directly
 * into PushHistoryDb and opens BookMarkActivity from MainActivity. It then checks paging by ten,
 * renaming through the row dialog, adding through BookMarkDialog, deleting a toggled row, and
 * opening a row in the main web view. Every step works on the same list and database, so each
 * assertion depends on what the step before it left behind. Row 0 is always the newest bookmark.
 * stored() counts rows without the screen, by reading the database directly.
 */
package kr.co.velrolin.mobile.momq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import kr.co.velrolin.mobile.momq.database.PushHistoryDb;
import kr.co.velrolin.mobile.momq.powerfolder.BookMarkActivity;
import kr.co.velrolin.mobile.momq.powerfolder.BookMarkDialog;

/** Bookmarks listed, paged, edited and added in the dialog, deleted, and opened. */
@RunWith(RobolectricTestRunner.class)
public class InboxBookmarkTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Counts rows by reading getBookmarkPage in steps of ten until a page comes back empty,
     * closing each cursor before fetching the next. With 13 rows, offset 0 gives 10, offset 10
     * gives 3 and offset 20 gives 0, so the result is 13.
     */
    private int stored() {
        PushHistoryDb db = new PushHistoryDb(app).open();
        Cursor c = db.getBookmarkPage(0);
        Cursor all = c;
        int n = 0;
        for (int offset = 0; all.getCount() > 0; offset += 10) {
            n += all.getCount();
            all.close();
            all = db.getBookmarkPage(offset + 10);
        }
        all.close();
        db.close();
        return n;
    }

    @Test
    public void listsPagesEditsAddsDeletesAndOpensBookmarks() throws Exception {
        // The servers must be running before startMain, which waits until the shop's settings have
        // been loaded.
        InboxHost.startServers();
        String home = kr.co.velrolin.mobile.momq.util.AppConstants.homeUrl;
        PushHistoryDb db = new PushHistoryDb(app).open();
        for (int i = 1; i <= 12; i++) {
            // The title is stored percent-encoded. "page%20" + 12 becomes "page%2012", and the
            // list shows it decoded as "page 12".
            db.insertBookmark("page%20" + i, home + "m/product.html?no=" + i, "");
        }
        db.close();

        MainActivity main = InboxHost.startMain();
        main.startActivity(new Intent(main, BookMarkActivity.class));
        BookMarkActivity bookmarks = InboxHost.next(main, BookMarkActivity.class);
        ListView list = bookmarks.findViewById(R.id.bookmarklist);
        // Only the first page of ten is loaded before the list has been laid out.
        assertEquals(10, list.getAdapter().getCount());
        // laid out, the page's last row shows and the next page loads
        InboxHost.layout(list);
        assertEquals(12, list.getAdapter().getCount());
        // Newest first, so the last bookmark inserted heads the list.
        assertEquals("page 12", text(list.getChildAt(0), R.id.title));

        // edit the newest one's name in the dialog
        bookmarks.findViewById(R.id.edit_btn).performClick();
        InboxHost.layout(list);
        // In edit mode, a row's share view opens the rename dialog. Outside edit mode, the same
        // view opens the share popup.
        list.getChildAt(0).findViewById(R.id.share).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_popup_name)).setText("sale page");
        dialog.findViewById(R.id.txt_confirm).performClick();
        // The list must be laid out again so its row views show the saved name.
        InboxHost.layout(list);
        assertEquals("sale page", text(list.getChildAt(0), R.id.title));

        // a new one: name, memo (its address) and image
        View form = LayoutInflater.from(bookmarks).inflate(R.layout.bookmark_titlebar, null);
        // BookMarkDialog runs on a form inflated here. An id of -1 makes confirming insert a new
        // row rather than update one, as the count rising to 13 shows.
        BookMarkDialog add = new BookMarkDialog(bookmarks, form);
        add.setData(-1, "new page", home + "m/new.html", "", false);
        add.show2();
        form.findViewById(R.id.txt_confirm).performClick();
        assertEquals(13, stored());
        InboxHost.layout(list);
        assertEquals("new page", text(list.getChildAt(0), R.id.title));
        assertEquals(home + "m/new.html", text(list.getChildAt(0), R.id.url));

        bookmarks.findViewById(R.id.edit_btn).performClick();
        InboxHost.layout(list);
        // Row 1 is toggled because row 0 is now the added bookmark. Row 1 is the renamed "sale
        // page", which points to product 12.
        list.getChildAt(1).findViewById(R.id.toggleButton).performClick();
        bookmarks.findViewById(R.id.delete_btn).performClick();
        // The toast starts with the number of bookmarks deleted.
        assertEquals("1" + bookmarks.getString(R.string.del_bookmarks), ShadowToast.getTextOfLatestToast());
        assertEquals(12, stored());

        InboxHost.layout(list);
        // With "sale page" gone, row 1 is page 11. Clicking it loads that page into MainActivity's
        // web view and finishes the bookmark screen.
        list.getChildAt(1).findViewById(R.id.container).performClick();
        assertEquals(home + "m/product.html?no=11", shadowOf(MainActivity.mainWebView).getLastLoadedUrl());
        assertTrue(bookmarks.isFinishing());
    }
}
