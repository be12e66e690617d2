package stubs;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The shop stand-in server's endpoints for the app's own push paths (token insert/update, push
 * click stats, push agreement), served by ShopServer on 127.0.0.1. Each request does its work on
 * the state kept here: a token upload stores the device under its uuid, an opt-in update stores
 * alim_yn under the device keycode, a click is counted under its push key, and a push agreement is
 * stored under the decoded member id.
 */
public final class PushPathsEndpoints {

    /** Devices by uuid, each the fields of its latest token upload. */
    private final Map<String, Map<String, String>> devices = new LinkedHashMap<>();
    /** alim_yn by device keycode (update_token_new). */
    private final Map<String, String> optIns = new LinkedHashMap<>();
    /** Click count by push key (daily_push_stats2). */
    private final Map<String, Integer> clicks = new LinkedHashMap<>();
    /** Fields of every click report, in arrival order. */
    private final List<Map<String, String>> clickReports = new ArrayList<>();
    /** push_agree by member id (mellelix_join.html SET_PUSH_AGREE). */
    private final Map<String, String> pushAgree = new LinkedHashMap<>();

    /**
     * Answers a request to one of these endpoints, or returns null when the path (or, on the join
     * API, the type) is not one of them. path may carry doubled slashes (homeUrl ends in "/").
     */
    public synchronized String reply(String path, Map<String, String> form) {
        String p = path.replaceAll("/{2,}", "/");
        if (p.endsWith("/api/insert_token_new.html")) {
            String token = form.get("token");
            if (isEmpty(form.get("shop_id")) || isEmpty(token)) {
                return fail("shop_id and token are required");
            }
            String uuid = isEmpty(form.get("uuid")) ? "token:" + token : form.get("uuid");
            boolean known = devices.containsKey(uuid);
            devices.put(uuid, new LinkedHashMap<>(form));
            notifyAll();
            return "{\"result\":true,\"action\":\"" + (known ? "updated" : "inserted") + "\"}";
        }
        if (p.endsWith("/api/update_token_new.html")) {
            String keycode = form.get("keycode");
            String alimYn = form.get("alim_yn");
            if (isEmpty(keycode) || !("Y".equals(alimYn) || "N".equals(alimYn))) {
                return fail("keycode and alim_yn (Y/N) are required");
            }
            optIns.put(keycode, alimYn);
            notifyAll();
            return "{\"result\":true,\"alim_yn\":\"" + alimYn + "\"}";
        }
        if (p.endsWith("/api/daily_push_stats2.html")) {
            String skey = form.get("skey");
            if (isEmpty(skey)) {
                return fail("skey is required");
            }
            int count = clicks.getOrDefault(skey, 0) + 1;
            clicks.put(skey, count);
            clickReports.add(new LinkedHashMap<>(form));
            notifyAll();
            return "{\"result\":true,\"skey\":\"" + skey + "\",\"count\":" + count + "}";
        }
        if (p.endsWith("/list/API/mellelix_join.html") && "SET_PUSH_AGREE".equals(form.get("type"))) {
            String agree = form.get("push_agree");
            if (isEmpty(form.get("admin_id")) || isEmpty(form.get("q")) || !("Y".equals(agree) || "N".equals(agree))) {
                return fail("admin_id, q and push_agree (Y/N) are required");
            }
            String userId = new String(Base64.getMimeDecoder().decode(form.getOrDefault("user_id", "")),
                    StandardCharsets.UTF_8);
            pushAgree.put(userId, agree);
            notifyAll();
            return "{\"result\":true}";
        }
        return null;
    }

    public synchronized Map<String, String> device(String uuid) {
        return devices.get(uuid);
    }

    public synchronized List<Map<String, String>> devices() {
        return new ArrayList<>(devices.values());
    }

    public synchronized String optIn(String keycode) {
        return optIns.get(keycode);
    }

    public synchronized int clicks(String skey) {
        return clicks.getOrDefault(skey, 0);
    }

    public synchronized List<Map<String, String>> clickReports() {
        return new ArrayList<>(clickReports);
    }

    public synchronized String pushAgree(String userId) {
        return pushAgree.get(userId);
    }

    /** Waits up to timeoutMs until check holds (it is evaluated under this object's lock). */
    public synchronized boolean await(java.util.function.BooleanSupplier check, long timeoutMs)
            throws InterruptedException {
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

    private static String fail(String msg) {
        return "{\"result\":false,\"msg\":\"" + msg + "\"}";
    }
}
