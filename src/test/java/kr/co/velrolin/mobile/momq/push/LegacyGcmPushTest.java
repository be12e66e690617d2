/*
 * Runs legacy GCM data pushes through two steps: the broadcast to GcmReceiver, then the
 * JobScheduler job it enqueued, executed by Host.runJob on NotificationJobService. Each test sets
 * the local hour with Host.localTimeAt and a few PrefStore values, and delivers pushes built by
 * gcmPush. It then reads the posted notifications, the badge preferences and the PushHistoryDb
 * rows. localTimeAt replaces the JVM-wide default time zone, so setUp saves it and tearDown
 * restores it. Host.freshProcess clears JobIntentService's static enqueuers so each test starts
 * like a new process.
 */
package kr.co.velrolin.mobile.momq.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import kr.co.velrolin.mobile.momq.GCMIntentService;
import kr.co.velrolin.mobile.momq.NotificationJobService;
import kr.co.velrolin.mobile.momq.database.PushHistoryDb;
import kr.co.velrolin.mobile.momq.receiver.GcmReceiver;
import kr.co.velrolin.mobile.momq.util.AppConstants;
import kr.co.velrolin.mobile.momq.util.PrefStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A legacy GCM data push through GcmReceiver → NotificationJobService. */
@RunWith(RobolectricTestRunner.class)
public class LegacyGcmPushTest {

    private Application app;
    private TimeZone zone;
    private PrefStore prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        zone = TimeZone.getDefault();
        prefs = new PrefStore(app);
        Host.appInForeground(app);
        Host.freshProcess();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /**
     * Builds a RECEIVE intent with the extras a legacy push carries. The title and message are
     * URL-encoded in EUC-KR, so the Korean text asserted later matches only if the receiving side
     * decodes with that same charset.
     */
    static Intent gcmPush(String key, String title, String message) throws Exception {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.putExtra("from", AppConstants.gcmSenderId);
        push.putExtra("type", "mellelix");
        push.putExtra("key", key);
        push.putExtra("title", URLEncoder.encode(title, "EUC-KR"));
        push.putExtra("message", URLEncoder.encode(message, "EUC-KR"));
        push.putExtra("url", "");
        push.putExtra("load_url", "http://127.0.0.1/goods/" + key);
        return push;
    }

    /** GCM delivering a push: the app's receiver, then JobScheduler running the job it enqueued. */
    static void deliver(Application app, Intent push) throws Exception {
        app.sendBroadcast(new Intent(push).setClass(app, GcmReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        // Job id 1000 is the one the test expects GcmReceiver to have enqueued. It is also the job
        // id runJob puts in its JobParameters.
        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(1000);
        assertNotNull("GcmReceiver enqueued the job", job);
        assertEquals(NotificationJobService.class.getName(), job.getService().getClassName());
        // The job's work item is the push, copied and addressed to GCMIntentService. runJob blocks
        // until the service completes that item, failing after 20 seconds.
        Host.runJob(NotificationJobService.class,
                new Intent(push).setComponent(new ComponentName(app, GCMIntentService.class)));
    }

    private List<Notification> shown() {
        return new ArrayList<>(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications());
    }

    private static String title(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    @Test
    public void pushIsShownWithTheMemberNameSavedInTheHistoryAndCountedOnTheBadge() throws Exception {
        Host.localTimeAt(12);
        prefs.putString("PREF_USER_NAME", "홍길동");

        deliver(app, gcmPush("1234", "[NAME]님 쿠폰 도착", "오늘만 20% 할인"));

        List<Notification> shown = shown();
        assertEquals(1, shown.size());
        // The shown title has [NAME] replaced by PREF_USER_NAME, while the history row below keeps
        // the raw title. The body is a fixed text, not the push's message.
        assertEquals("홍길동님 쿠폰 도착", title(shown.get(0)));
        assertEquals("알림내용보기에서 내용을 확인하세요!",
                String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals(1, prefs.getInt("PREF_BADGE_COUNT", 0));
        assertEquals("1234", prefs.getString("PREF_BADGE_PUSH_LOG", ""));

        PushHistoryDb db = new PushHistoryDb(app).open();
        Cursor rows = db.getAllPushHistory();
        assertTrue(rows.moveToFirst());
        assertEquals("1234", rows.getString(rows.getColumnIndexOrThrow("key")));
        assertEquals("[NAME]님 쿠폰 도착", rows.getString(rows.getColumnIndexOrThrow("title")));
        assertEquals("http://127.0.0.1/goods/1234", rows.getString(rows.getColumnIndexOrThrow("loadurl")));
        rows.close();
        db.close();
    }

    @Test
    public void withKeywordsOnlyAPushThatNamesOneIsShownButEveryPushIsCounted() throws Exception {
        Host.localTimeAt(12);
        prefs.putString("PREF_ALIM_KEYWORD", "세일,쿠폰");

        // Keywords are comma-separated. The first push names neither keyword; the second contains
        // 세일. So one notification is shown, while the badge counts both pushes.
        deliver(app, gcmPush("2001", "신상품 입고", "봄 신상품이 들어왔어요"));
        deliver(app, gcmPush("2002", "주말 세일", "전 품목 세일"));

        List<Notification> shown = shown();
        assertEquals(1, shown.size());
        assertEquals("주말 세일", title(shown.get(0)));
        assertEquals(2, prefs.getInt("PREF_BADGE_COUNT", 0));
    }

    @Test
    public void atNightOnlyTheIntegratedPushKey00IsShown() throws Exception {
        // localTimeAt(23) sets the clock to 23:30. The first push leaves nothing shown, so the
        // single notification afterwards must come from the key 00 push.
        Host.localTimeAt(23);

        deliver(app, gcmPush("3001", "야간 할인", "지금 주문하세요"));
        assertEquals(0, shown().size());

        deliver(app, gcmPush("00", "통합 공지", "서비스 점검 안내"));
        List<Notification> shown = shown();
        assertEquals(1, shown.size());
        assertEquals("통합 공지", title(shown.get(0)));
    }

    @Test
    public void aDelNRetryHidesTheStoredPushOfItsKey() throws Exception {
        Host.localTimeAt(12);
        deliver(app, gcmPush("8001", "회수될 알림", "잠시 후 회수"));

        // The retry intent carries only a key and retry=del_n, with no sender, title or message.
        // The test expects the stored row for key 8001 to end with use_yn N.
        Intent retry = new Intent("com.google.android.c2dm.intent.RECEIVE");
        retry.putExtra("key", "8001");
        retry.putExtra("retry", "del_n");
        deliver(app, retry);

        PushHistoryDb db = new PushHistoryDb(app).open();
        Cursor rows = db.getAllPushHistory();
        assertTrue(rows.moveToFirst());
        assertEquals("8001", rows.getString(rows.getColumnIndexOrThrow("key")));
        assertEquals("N", rows.getString(rows.getColumnIndexOrThrow("use_yn")));
        rows.close();
        db.close();
    }

    @Test
    public void withKeywordsADelNRetryStillHidesTheStoredPushAndAddsNothing() throws Exception {
        Host.localTimeAt(12);
        prefs.putString("PREF_ALIM_KEYWORD", "세일");
        deliver(app, gcmPush("8002", "주말 세일", "잠시 후 회수"));

        Intent retry = new Intent("com.google.android.c2dm.intent.RECEIVE");
        retry.putExtra("key", "8002");
        retry.putExtra("retry", "del_n");
        deliver(app, retry);

        PushHistoryDb db = new PushHistoryDb(app).open();
        Cursor rows = db.getAllPushHistory();
        // One row and a badge of 1 show that the del_n intent neither stored nor counted a new
        // push, even with a keyword filter set.
        assertEquals(1, rows.getCount());
        assertTrue(rows.moveToFirst());
        assertEquals("N", rows.getString(rows.getColumnIndexOrThrow("use_yn")));
        rows.close();
        db.close();
        assertEquals(1, prefs.getInt("PREF_BADGE_COUNT", 0));
    }

    @Test
    public void duringTheManagerHoursAPushIsSavedButNotShown() throws Exception {
        Host.localTimeAt(12);
        // The range 11:00 to 13:59 brackets the 12:30 clock, so the push falls inside the manager
        // hours: it is counted on the badge but not posted.
        prefs.putString("PREF_MANAGER_START_VALUE", "11:00");
        prefs.putString("PREF_MANAGER_END_VALUE", "13:59");

        deliver(app, gcmPush("4001", "점심 특가", "한정 수량"));

        assertEquals(0, shown().size());
        assertEquals(1, prefs.getInt("PREF_BADGE_COUNT", 0));
    }
}
