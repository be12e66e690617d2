/*
 * Tests the launcher badge count broadcasts and the do-not-disturb window through TmsManager.
 * setUp resets the SDK before getInstance, so each test gets the manager created after the reset.
 * badgeCounts reads back, in send order, every broadcast Robolectric recorded with the badge
 * action, so one list shows the whole sequence of counts. The quiet-time test sends a push inside
 * a one-hour window on each side of now and then another with the window off.
 */
package com.tms.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.tms.sdk.common.util.Options;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Launcher badge broadcasts and the do-not-disturb window. */
@RunWith(RobolectricTestRunner.class)
public class BadgeAndQuietTimeTest {

    private Application app;
    private TmsManager tms;

    @Before
    public void setUp() throws Exception {
        TmsTestSupport.resetSdk();
        app = RuntimeEnvironment.getApplication();
        tms = TmsManager.getInstance(app);
    }

    private List<Integer> badgeCounts() {
        List<Integer> counts = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())) {
                // A broadcast without the extra shows up as -1, so a missing count fails the list
                // comparison rather than being skipped.
                counts.add(i.getIntExtra("badge_count", -1));
            }
        }
        return counts;
    }

    @Test
    public void setIncreaseDecreaseAndClearCarryTheCount() {
        // launcher badge on, auto update on
        tms.applyBadgeConfig(new Options.Builder().setOptionB(true).setOptionC(true).build());

        tms.sendBadgeCountBroadcast(3);
        TmsTestSupport.idle();
        // With auto update on, this push raises the count from 3 to 4.
        TmsTestSupport.deliverFcm(PushReceiptTest.push("4001", "One more", "badge +1"));
        Intent delete = new Intent(app, com.tms.sdk.push.PushReceiver.class)
                .setAction("pushreceiver.badge.action").putExtra("pushreceiver.badge.type", 1);
        app.sendBroadcast(delete);
        TmsTestSupport.idle();
        tms.sendBadgeClearBroadcast(true);
        TmsTestSupport.idle();

        // Worked sequence: set 3, push raises it to 4, the badge action lowers it to 3, and the
        // clear sends 0.
        assertEquals(List.of(3, 4, 3, 0), badgeCounts());
        assertEquals(0, tms.getBadgeCount());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The clear also removed the notification that the push posted.
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void pushInsideDoNotDisturbWindowIsNotShown() {
        SimpleDateFormat hhmm = new SimpleDateFormat("HHmm");
        long now = System.currentTimeMillis();
        tms.setDoNotDisturb(true);
        // The window runs from an hour before now to an hour after, formatted as HHmm; within an
        // hour of midnight it wraps, e.g. at 23:30 it is 2230 to 0030.
        tms.setDoNotDisturbTime(hhmm.format(new Date(now - 3600_000L)), hhmm.format(new Date(now + 3600_000L)));
        TmsTestSupport.deliverFcm(PushReceiptTest.push("4002", "Quiet", "not now"));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());

        tms.setDoNotDisturb(false);
        TmsTestSupport.deliverFcm(PushReceiptTest.push("4003", "Loud", "now"));
        // Exactly one notification shows that the quiet push was not posted while the later push
        // was.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }
}
