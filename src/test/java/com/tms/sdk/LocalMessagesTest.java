/*
 * Exercises the local message box through TmsManager on rows inserted straight into
 * MessageDatabase. message builds a full Message2 whose msgId is "M" plus userMsgId, so the tests
 * can address a row by either id. The test checks listing, grouping, unread counts, marking read
 * and deleting, and a second test reads after closeDb.
 */
package com.tms.sdk;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.tms.sdk.db.MessageDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import model.Message2;

/** The local message box through TmsManager. */
@RunWith(RobolectricTestRunner.class)
public class LocalMessagesTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        TmsTestSupport.resetSdk();
        context = RuntimeEnvironment.getApplication();
    }

    private static Message2 message(String userMsgId, String group, String readYn) {
        Message2 m = new Message2();
        m.userMsgId = userMsgId;
        // markMessageRead and getMessageById take this msgId, so message 3 is "M3".
        m.msgId = "M" + userMsgId;
        m.msgGrpCd = group;
        m.msgGrpNm = "group " + group;
        m.pushTitle = "title " + userMsgId;
        m.msgText = "text " + userMsgId;
        m.msgType = "T";
        m.readYn = readYn;
        m.delYn = "N";
        m.expireDate = "29991231000000";
        // The regDate is built from the user id, so message 2 gets a later regDate than message 1.
        m.regDate = "2026121" + userMsgId + "000000";
        return m;
    }

    @Test
    public void listGroupUnreadMarkReadAndDelete() {
        MessageDatabase db = MessageDatabase.getInstance(context);
        db.insertMessage(message("1", "10", "N"));
        db.insertMessage(message("2", "10", "Y"));
        db.insertMessage(message("3", "20", "N"));
        TmsManager tms = TmsManager.getInstance(context);

        assertEquals(3, tms.getAllMessages().size());
        List<Message2> group10 = tms.getMessagesByGroup("10");
        assertEquals(2, group10.size());
        // Message 2, the one with the later regDate, comes first in group 10.
        assertEquals("2", group10.get(0).userMsgId);
        // Messages 1 and 3 are unread ("N"); message 2 was inserted as read.
        assertEquals(2, tms.getUnreadCount());

        // The return value of 1 is the number of rows marked read.
        assertEquals(1, tms.markMessageRead("M3"));
        assertEquals(1, tms.getUnreadCount());
        assertEquals("Y", tms.getMessageById("M3").readYn);

        tms.deleteMessages();
        assertEquals(0, tms.getAllMessages().size());
    }

    @Test
    public void closingTheDatabaseKeepsTheStoredMessages() {
        MessageDatabase.getInstance(context).insertMessage(message("1", "10", "N"));
        TmsManager tms = TmsManager.getInstance(context);
        tms.closeDb();
        // A read after closeDb still finds the stored row.
        assertEquals(1, tms.getAllMessages().size());
    }
}
