package stubs;

import com.mellelix.tracking.TrackingRequest;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import kr.co.velrolin.mobile.momq.GCMIntentService;
import kr.co.velrolin.mobile.momq.NotificationReceiveActivity;
import kr.co.velrolin.mobile.momq.RegistrationIntentService;
import kr.co.velrolin.mobile.momq.receiver.NotificationReceiver;

/**
 * The shop stand-in server's endpoints for the app's own push paths (not the real service),
 * served by ShopServer on 127.0.0.1: push click stats (daily_push_stats2.html) and the member's
 * push agreement (mellelix_join.html type SET_PUSH_AGREE). A click is counted under its push key;
 * an agreement is checked against its q (enc(shop|androidId|member id)) and stored under the
 * member. Token uploads of these paths are ShopServer's insert_token_new.html.
 */
public final class PushPathsEndpoints {

    /** the tracking stand-in of a run, started by pointApp */
    public static TrackingServer tracking;

    /** Click count by push key. */
    private final Map<String, Integer> clicks = new LinkedHashMap<>();
    /** Fields of every click report, in arrival order. */
    private final List<Map<String, String>> clickReports = new ArrayList<>();
    /** push_agree by shop id + "|" + member id. */
    private final Map<String, String> pushAgree = new LinkedHashMap<>();

    /**
     * Points the push paths' own settings at the shop stand-in (base URL ending in "/") and starts
     * the tracking stand-in for the tracking SDK.
     */
    public static void pointApp(String shopBase) throws IOException {
        GCMIntentService.tokenUrl = shopBase + "api/insert_token_new.html";
        RegistrationIntentService.tokenUrl = shopBase + "api/insert_token_new.html";
        NotificationReceiveActivity.statsUrl = shopBase + "api/daily_push_stats2.html";
        NotificationReceiver.statsUrl = shopBase + "api/daily_push_stats2.html";
        if (tracking == null) {
            tracking = new TrackingServer();
        }
        TrackingRequest.serverUrl = tracking.url();
    }

    /**
     * The android id in a token upload of the push paths (GCMIntentService and
     * RegistrationIntentService encrypt it under their own key literals), or null.
     */
    static String uuidOf(String uuid) {
        String androidId = ShopServer.decrypt(uuid, "YOUR_32_BYTE_ENCRYPTION_KEY_HERE");
        return androidId != null ? androidId : ShopServer.decrypt(uuid, ShopServer.KEY_KEYCODE);
    }

    /** Whether the request is one of these endpoints. */
    boolean handles(String path, Map<String, String> form) {
        return path.endsWith("/api/daily_push_stats2.html")
                || (path.endsWith("/list/API/mellelix_join.html") && "SET_PUSH_AGREE".equals(form.get("type")));
    }

    /** Does the request's work and answers it (JSON). */
    synchronized String reply(String path, Map<String, String> form) {
        if (path.endsWith("/api/daily_push_stats2.html")) {
            String skey = form.get("skey");
            if (isEmpty(form.get("shop_id")) || isEmpty(skey)) {
                return "{\"result\":false,\"msg\":\"shop_id and skey are required\"}";
            }
            int count = clicks.getOrDefault(skey, 0) + 1;
            clicks.put(skey, count);
            clickReports.add(new LinkedHashMap<>(form));
            notifyAll();
            return "{\"result\":true,\"skey\":" + ShopServer.quote(skey) + ",\"count\":" + count + "}";
        }
        String shop = form.getOrDefault("admin_id", "");
        String userId = new String(Base64.getMimeDecoder().decode(form.getOrDefault("user_id", "")),
                StandardCharsets.UTF_8);
        String q = ShopServer.decrypt(form.get("q"), ShopServer.KEY_USER);
        String agree = form.get("push_agree");
        if (q == null || !q.startsWith(shop + "|") || !q.endsWith("|" + userId)
                || !("Y".equals(agree) || "N".equals(agree))) {
            return "{\"result\":false,\"msg\":\"bad request\"}";
        }
        pushAgree.put(shop + "|" + userId, agree);
        notifyAll();
        return "{\"result\":true}";
    }

    public synchronized int clicks(String skey) {
        return clicks.getOrDefault(skey, 0);
    }

    public synchronized List<Map<String, String>> clickReports() {
        return new ArrayList<>(clickReports);
    }

    public synchronized String pushAgree(String shopId, String userId) {
        return pushAgree.get(shopId + "|" + userId);
    }

    /** Waits up to timeoutMs until check holds (checked under this object's lock). */
    public synchronized boolean await(BooleanSupplier check, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!check.getAsBoolean()) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return false;
            }
            wait(left);
        }
        return true;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
