/*
 * Round-trips one location push through the local database: insert returns the row id, a lookup by
 * push id 77 must return that same row with its coordinates, link and description unchanged, and
 * deleting by row id succeeds once and then reports false because the row is gone.
 */
package kr.co.velrolin.mobile.momq.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalPushDbTest {

    @Test
    public void storesLooksUpAndDeletesALocationPush() {
        LocalPushDb db = new LocalPushDb(RuntimeEnvironment.getApplication()).open();
        long rowId = db.insert(new LocalPush.LocalPushBuilder(77, 37.5665, 126.978)
                .directUrl("http://127.0.0.1/map").description("store nearby").build());

        LocalPush found = db.getByPushId(77);
        assertEquals(rowId, found.id);
        // A delta of 0 demands exactly the double that was inserted.
        assertEquals(37.5665, found.latitude, 0);
        assertEquals(126.978, found.longitude, 0);
        assertEquals("http://127.0.0.1/map", found.directUrl);
        assertEquals("store nearby", found.description);

        assertTrue(db.deleteById(found.id));
        assertFalse(db.deleteById(found.id));
        db.close();
    }
}
