/*
 * Runs the SDK's server requests against a local PushServer, and an MQTT broker for private push.
 * Device certification succeeds and stores what later requests need, after which the SDK's licence
 * check answers later requests with "906" without calling the server. certify and code turn the
 * callback requests into blocking calls by waiting until a callback has set a result. The server's
 * call log shows which requests actually reached it. The tests also cover a read receipt queued
 * for resend when the server is unreachable, and how collected logs are grouped by day.
 */
package com.tms.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.tms.sdk.api.ApiClient;
import com.tms.sdk.api.request.CollectLogRequest;
import com.tms.sdk.api.request.ConfigRequest;
import com.tms.sdk.api.request.DeviceCertRequest;
import com.tms.sdk.api.request.LoginRequest;
import com.tms.sdk.api.request.LogoutRequest;
import com.tms.sdk.api.request.MessageListRequest;
import com.tms.sdk.api.request.ReadMsgRequest;
import com.tms.sdk.api.request.SignKeyRequest;
import com.tms.sdk.common.util.DateUtil;
import com.tms.sdk.common.util.SdkSettings;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import model.ApiResult;
import stubs.MqttBroker;
import stubs.PushServer;

/** The SDK's server jobs against the stand-in push server (the licence authority, which refuses). */
@RunWith(RobolectricTestRunner.class)
public class PushServerJobsTest {

    private Context context;
    private PushServer server;

    @Before
    public void setUp() throws Exception {
        TmsTestSupport.resetSdk();
        context = RuntimeEnvironment.getApplication();
        server = PushServer.start();
        TmsManager.getInstance(context).setLandingUrl(server.baseUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Runs device certification and waits until its callback has set the result.
     */
    private ApiResult certify() throws InterruptedException {
        AtomicReference<ApiResult> cert = new AtomicReference<>();
        new DeviceCertRequest(context).requestCertWithResult(cert::set);
        assertTrue(TmsTestSupport.waitFor(() -> cert.get() != null));
        return cert.get();
    }

    /**
     * The lambda starts a request with the given callback; the first code reported is returned
     * once waitFor sees it.
     */
    private String code(java.util.function.Consumer<ApiClient.ResponseCallback> call) throws InterruptedException {
        AtomicReference<String> code = new AtomicReference<>();
        call.accept((c, json) -> code.set(c));
        assertTrue(TmsTestSupport.waitFor(() -> code.get() != null));
        return code.get();
    }

    @Test
    public void deviceCertStoresWhatLaterRequestsNeedAndAppliesTheLicenceRefusal() throws Exception {
        // The token is registered before certification so the cert body carries it as pushToken.
        TmsManager.getInstance(context).registerToken("fcm-token-1");
        ApiResult cert = certify();

        assertTrue(cert.isSuccess());
        PushServer.Device device = server.devices().get(0);
        assertEquals("fcm-token-1", device.cert.getString("pushToken"));
        assertEquals("3.9.36", device.cert.getString("sdkVer"));
        // The user id and encryption key the server issued are stored in SdkSettings exactly as
        // the server recorded them.
        assertEquals(device.appUserId, SdkSettings.getAppUserId(context));
        assertEquals(device.encKey, SdkSettings.getEncKey(context));
        // "P" is the licence flag stored from the server's answer; the next request is held back
        // under it.
        assertEquals("P", SdkSettings.getLicenseFlag(context));

        // the next request stops at the SDK's licence check and never reaches the server
        assertEquals("906", code(cb -> new ReadMsgRequest(context).sendRead(new ReadMsgRequest(context).buildIdArray("9"), cb)));
        // The log holds only deviceCert.m, so the read request never reached the server.
        assertEquals(List.of("deviceCert.m"), server.calls());
    }

    @Test
    public void readReceiptIsQueuedForResendWhenTheServerIsUnreachable() throws Exception {
        String url = server.baseUrl();
        // The server is stopped but its URL is kept, so the read request cannot connect.
        server.stop();
        TmsManager.getInstance(context).setLandingUrl(url);

        assertEquals("902", code(cb -> new ReadMsgRequest(context).sendRead(new ReadMsgRequest(context).buildIdArray("5001"), cb)));
        // The failed receipt is queued under its msgId in the read list for a later resend.
        assertEquals("5001", SdkSettings.getReadList(context).getJSONObject(0).getString("msgId"));
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // An alarm is scheduled to retry the queued receipt.
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        // A new server is started so that tearDown has a running server to stop.
        server = PushServer.start();
    }

    @Test
    public void messageSyncIsHeldBackByTheLicenceCheck() throws Exception {
        // 25 messages wait on the server, but the licence check stops the sync before any of them
        // is fetched.
        for (int i = 1; i <= 25; i++) {
            server.addMessage(new JSONObject().put("userMsgId", String.valueOf(i)).put("msgId", "M" + i)
                    .put("msgGrpCd", "7").put("msgType", "T").put("pushTitle", "t" + i)
                    .put("expireDate", "29991231000000").put("regDate", DateUtil.currentDateTime()));
        }
        certify();

        assertEquals("906", code(cb -> new MessageListRequest(context).requestMsgList(cb)));
        assertTrue(TmsManager.getInstance(context).getAllMessages().isEmpty());
        // newMsg.m never appears in the call log, so the list request did not go out.
        assertFalse(server.calls().contains("newMsg.m"));
    }

    @Test
    public void privatePushArrivesOverMqttAndIsShown() throws Exception {
        MqttBroker broker = MqttBroker.start();
        try {
            server.offerPrivatePush("T");
            // The broker's TCP URL goes first; the second URL points at port 1 on loopback.
            TmsManager.getInstance(context).setServerUrls(broker.tcpUrl(), "ssl://127.0.0.1:" + 1);
            // Certification starts the MQTT connection, so the test waits until the broker counts
            // one client.
            certify();
            assertTrue(TmsTestSupport.waitFor(() -> broker.connectedClients() == 1));

            String push = new JSONObject(PushReceiptTest.push("7001", "Private", "over MQTT")).toString();
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            boolean shown = false;
            // the device subscribes right after connecting; the server publishes until it is there
            for (int i = 0; i < 10 && !shown; i++) {
                // Pushes are published on the topic named by the app key.
                broker.publish(SdkSettings.getAppKey(context), push);
                shown = TmsTestSupport.waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
            }
            assertTrue(shown);
            Notification n = shadowOf(nm).getAllNotifications().get(0);
            assertEquals("Private", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        } finally {
            broker.stop();
        }
    }

    @Test
    public void privateLogsOfEachDaySummariseThatDayAlone() throws Exception {
        // Days are counted in the Asia/Seoul zone and formatted as yyyyMMdd, so both test days
        // fall before today there.
        java.time.LocalDate today = java.time.LocalDate.now(java.time.ZoneId.of("Asia/Seoul"));
        String[] days = {today.minusDays(2).format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE),
                today.minusDays(1).format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE)};
        // Two rows on the earlier day at 09 and 10 o'clock and one row on the later day at 09.
        String[][] rows = {{days[0], "090000", "1"}, {days[0], "100000", "2"}, {days[1], "090000", "3"}};
        for (String[] row : rows) {
            model.LogEntry log = new model.LogEntry();
            log.date = row[0];
            log.time = row[1];
            log.logTypeFlag = "P";
            log.privateLog = row[2];
            com.tms.sdk.db.MessageDatabase.getInstance(context).insertLog(log);
        }
        // Private logs are collected only while private_log_flag is "Y".
        com.tms.sdk.common.util.DataKeyUtil.setValue(context, "private_log_flag", "Y");

        // Private logs are grouped by day and then by the hour taken from the first two digits of
        // the time, e.g. day one's row at 100000 goes under "10".
        JSONObject logs = new CollectLogRequest(context).buildLogJson(days[0]).getJSONObject("privateLogs");
        JSONObject first = logs.getJSONObject(days[0]), second = logs.getJSONObject(days[1]);
        assertEquals("1", first.getString("09"));
        assertEquals("2", first.getString("10"));
        assertEquals("3", second.getString("09"));
        // The 10 o'clock row belongs to the earlier day only, so the later day has no "10" entry.
        assertFalse(second.has("10"));
        assertTrue(second.has(""));
    }

    @Test
    public void accountConfigSignKeyAndLogRequestsEndAtTheLicenceCheck() throws Exception {
        certify();
        // one API log row of yesterday (the upload covers the days before today), as ApiClient
        // writes them while api_log_flag is "Y"
        String yesterday = java.time.LocalDate.now(java.time.ZoneId.of("Asia/Seoul")).minusDays(1)
                .format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
        model.LogEntry log = new model.LogEntry();
        log.date = yesterday;
        log.time = "101500";
        log.logTypeFlag = "A";
        log.api = "readMsg";
        log.param = "{}";
        log.result = "{\"code\":\"000\"}";
        com.tms.sdk.db.MessageDatabase.getInstance(context).insertLog(log);
        // API log rows are included only while api_log_flag is "Y".
        com.tms.sdk.common.util.DataKeyUtil.setValue(context, "api_log_flag", "Y");

        // A concurrent map, since response callbacks may run on other threads.
        Map<String, String> codes = new ConcurrentHashMap<>();
        // before login: a new user's login wipes the local tables
        codes.put("collectLog", code(cb -> new CollectLogRequest(context).sendLogs(yesterday, cb)));
        codes.put("login", code(cb -> new LoginRequest(context).login("cust-1", cb)));
        codes.put("logout", code(cb -> new LogoutRequest(context).requestLogout(cb)));
        codes.put("config", code(cb -> new ConfigRequest(context).setConfig("Y", "N", cb)));
        codes.put("signKey", code(cb -> new SignKeyRequest(context).requestSignKey(cb)));

        // Every request after certification gets "906" from the licence check.
        assertEquals(Map.of("login", "906", "logout", "906", "config", "906", "signKey", "906", "collectLog", "906"), codes);
        // Both sides are copied into ArrayList so the comparison depends only on the elements and
        // their order.
        assertEquals(new ArrayList<>(List.of("deviceCert.m")), new ArrayList<>(server.calls()));
    }
}
