/*
 * Checks the lookups by name and the deletes by contact on PushHistoryDb's bookmark and push
 * tables and on DeliveryDb. It also checks that ExpandableItemAdapter fills a group or child view
 * from that entry's own field list. The databases are opened and closed around each set of calls.
 * The adapter test builds views against a plain FrameLayout parent, without any activity.
 */
package kr.co.velrolin.mobile.momq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import kr.co.velrolin.mobile.momq.adapter.ExpandableItemAdapter;
import kr.co.velrolin.mobile.momq.database.DeliveryDb;
import kr.co.velrolin.mobile.momq.database.PushHistoryDb;

/** The stores' lookups by name/contact and the expandable list's fields, on the tables that exist. */
@RunWith(RobolectricTestRunner.class)
public class InboxStoreTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void looksUpAndDeletesByNameAndContact() {
        PushHistoryDb push = new PushHistoryDb(app).open();
        push.insertBookmark("coat", "http://127.0.0.1/m/coat.html", "");
        push.insertPushHistory("msg", "title", "", "2026/12/16", "9|makepowerapp", "", "", "Y", "N");
        // Finds the bookmark by its name, and the address is read from its bookmark_url column.
        Cursor c = push.getAddressByName("coat");
        assertTrue(c.moveToFirst());
        assertEquals("http://127.0.0.1/m/coat.html", c.getString(c.getColumnIndex("bookmark_url")));
        c.close();
        // Deletes the push stored with this contact string, and true reports that it was removed.
        assertTrue(push.deleteByContact("9|makepowerapp"));
        push.close();

        DeliveryDb delivery = new DeliveryDb(app).open();
        delivery.insertDelivery("Kim", "010-1234-5678", "ready", "coat", "1", "2026-12-16", "N", "N", "admin");
        // Finds the delivery by name, and the number is read from its number column.
        c = delivery.getNumberByName("Kim");
        assertTrue(c.moveToFirst());
        assertEquals("010-1234-5678", c.getString(c.getColumnIndex("number")));
        c.close();
        assertTrue(delivery.deleteByContact("010-1234-5678"));
        delivery.close();
    }

    @Test
    public void expandableListShowsEachGroupsOwnFields() {
        ArrayList<ArrayList<String>> groups = new ArrayList<>();
        // Each group is one list of fields. Index 1 is what getGroup returns, index 3 goes to
        // group_date and index 6 goes to group_sub.
        groups.add(new ArrayList<>(Arrays.asList("0", "order A", "2", "12-01", "4", "5", "paid")));
        groups.add(new ArrayList<>(Arrays.asList("0", "order B", "2", "12-02", "4", "5", "shipped")));
        ArrayList<ArrayList<String>> children = new ArrayList<>();
        // children.get(1) is group 1's single child, which is why getChildrenCount(1) is 1. Index
        // 0 goes to child_title and index 3 goes to price.
        children.add(new ArrayList<>(Arrays.asList("coat", "L", "x", "90,000")));
        children.add(new ArrayList<>(Arrays.asList("hat", "M", "x", "20,000")));
        ExpandableItemAdapter adapter = new ExpandableItemAdapter(app, groups, children);
        FrameLayout parent = new FrameLayout(app);

        assertEquals("order B", adapter.getGroup(1));
        View group = adapter.getGroupView(1, false, null, parent);
        assertEquals("shipped", ((TextView) group.findViewById(R.id.group_sub)).getText().toString());
        assertEquals("12-02", ((TextView) group.findViewById(R.id.group_date)).getText().toString());
        assertEquals(1, adapter.getChildrenCount(1));
        View child = adapter.getChildView(1, 0, true, null, parent);
        assertEquals("hat", ((TextView) child.findViewById(R.id.child_title)).getText().toString());
        assertEquals("20,000", ((TextView) child.findViewById(R.id.price)).getText().toString());
    }
}
