/*
 * Stand-in for the push SDK's push server (com.tms.sdk ApiClient talks to it): a JDK HttpServer on
 * 127.0.0.1 serving the endpoints the SDK calls ("<base>/deviceCert.m", "readMsg.m", ...). Same
 * protocol as ApiClient: one form field "d"; deviceCert.m is encrypted with the SDK's protocol key,
 * every other request is {"id": appUserId, "data": enc(body, encKey)} encrypted with the device's
 * encKey; answers are {"code", "msg", ...} encrypted the same way. The cipher is the SDK's
 * (com.tms.sdk.crypto.TextCipher): AES-128/CBC/PKCS5, key = first 16 bytes of SHA-256(key text),
 * Base64(IV + cipher text).
 *
 * It does the work from the requests: registers devices (appUserId, encKey), keeps receipts, clicks,
 * settings, logs and the messages it holds for newMsg.m (paged). It is also the licence authority,
 * and as such it always answers that the licence is not granted ("license": "P", pending).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class PushServer {

    /** The key the SDK encrypts deviceCert.m with (SdkSettings.getSecretKey). */
    public static final String PROTOCOL_KEY = "KEY_PLACEHOLDER";
    public static final String BASE_PATH = "/msg-api/";

    /** One registered device (deviceCert.m) and what it has sent since. */
    public static final class Device {
        public final String appUserId;
        public final String encKey;
        public volatile JSONObject cert;
        public volatile String custId = "";
        public volatile String notiFlag = "Y";
        public volatile String mktFlag = "Y";
        public volatile String loginState = "N";
        public final List<JSONObject> reads = new CopyOnWriteArrayList<>();
        public final List<JSONObject> clicks = new CopyOnWriteArrayList<>();
        public final List<JSONObject> logs = new CopyOnWriteArrayList<>();

        Device(String appUserId, String encKey) {
            this.appUserId = appUserId;
            this.encKey = encKey;
        }
    }

    private final HttpServer server;
    private final Map<String, Device> devicesByUuid = new ConcurrentHashMap<>();
    private final List<JSONObject> messages = new CopyOnWriteArrayList<>();
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private final AtomicInteger nextUserId = new AtomicInteger(1000);
    private volatile String privateFlag = "N";
    private volatile String privateProtocol = "T";
    private volatile String signKeyPem = "";
    private volatile String signKeyPass = "";

    private PushServer(HttpServer server) {
        this.server = server;
    }

    public static PushServer start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        PushServer push = new PushServer(http);
        http.createContext(BASE_PATH, push::handle);
        http.start();
        return push;
    }

    public void stop() {
        server.stop(0);
    }

    /** The SDK's server_url: requests go to baseUrl() + "xxx.m". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + BASE_PATH;
    }

    /** Private (MQTT) push is offered to devices from now on, over "T" (tcp) or "S" (ssl). */
    public void offerPrivatePush(String protocol) {
        privateFlag = "Y";
        privateProtocol = protocol;
    }

    /** The CA certificate (PEM) and password getSignKey.m hands out for MQTT over SSL. */
    public void setSignKey(String pem, String pass) {
        signKeyPem = pem;
        signKeyPass = pass;
    }

    /** A message the server holds for newMsg.m (keys as in the SDK's Message2: userMsgId, msgGrpCd, ...). */
    public void addMessage(JSONObject message) {
        messages.add(message);
    }

    public Device device(String uuid) {
        return devicesByUuid.get(uuid);
    }

    public List<Device> devices() {
        return new ArrayList<>(devicesByUuid.values());
    }

    /** Endpoints called so far, in order (e.g. "deviceCert.m"). */
    public List<String> calls() {
        return Collections.unmodifiableList(calls);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String endpoint = exchange.getRequestURI().getPath().substring(BASE_PATH.length());
        calls.add(endpoint);
        String d = formField(readAll(exchange.getRequestBody()), "d");
        String answer;
        try {
            if ("deviceCert.m".equals(endpoint)) {
                answer = encrypt(deviceCert(new JSONObject(decrypt(d, PROTOCOL_KEY))).toString(), PROTOCOL_KEY);
            } else {
                Device device = null;
                JSONObject outer = null;
                for (Device candidate : devicesByUuid.values()) {
                    JSONObject plain = tryDecryptJson(d, candidate.encKey);
                    if (plain != null && candidate.appUserId.equals(plain.optString("id"))) {
                        outer = plain;
                        device = candidate;
                        break;
                    }
                }
                if (device == null) {
                    // unknown device or keys: the SDK re-certifies on 901
                    answer = result("901", "unknown appUserId or encKey").toString();
                } else {
                    JSONObject body = new JSONObject(decrypt(outer.getString("data"), device.encKey));
                    answer = encrypt(dispatch(endpoint, device, body).toString(), device.encKey);
                }
            }
        } catch (Exception e) {
            answer = result("905", "bad request: " + e).toString();
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject deviceCert(JSONObject cert) throws Exception {
        String uuid = cert.getString("uuid");
        Device device = devicesByUuid.get(uuid);
        if (device == null) {
            device = new Device("U" + nextUserId.incrementAndGet(), UUID.randomUUID().toString().replace("-", ""));
            devicesByUuid.put(uuid, device);
        }
        device.cert = cert;
        device.custId = cert.optString("custId", "");
        JSONObject answer = result("000", "success");
        answer.put("appUserId", device.appUserId);
        answer.put("encKey", device.encKey);
        answer.put("license", "P");
        answer.put("sdkHalt", "N");
        answer.put("collectApiLogFlag", "N");
        answer.put("collectPrivateLogFlag", "N");
        answer.put("notiFlag", device.notiFlag);
        answer.put("mktFlag", device.mktFlag);
        answer.put("privateFlag", privateFlag);
        answer.put("privateProtocol", privateProtocol);
        return answer;
    }

    private JSONObject dispatch(String endpoint, Device device, JSONObject body) throws Exception {
        JSONObject answer = result("000", "success");
        switch (endpoint) {
            case "login.m":
                device.custId = body.optString("custId", "");
                device.loginState = "Y";
                answer.put("notiFlag", device.notiFlag).put("mktFlag", device.mktFlag);
                return answer;
            case "logout.m":
                device.custId = "";
                device.loginState = "N";
                answer.put("notiFlag", device.notiFlag).put("mktFlag", device.mktFlag);
                return answer;
            case "setConfig.m":
                device.notiFlag = body.optString("notiFlag", device.notiFlag);
                device.mktFlag = body.optString("mktFlag", device.mktFlag);
                device.loginState = body.optString("loginState", device.loginState);
                answer.put("notiFlag", device.notiFlag).put("mktFlag", device.mktFlag);
                return answer;
            case "readMsg.m":
                addAll(device.reads, body.getJSONArray("reads"));
                return answer;
            case "clickMsg.m":
                addAll(device.clicks, body.getJSONArray("clicks"));
                return answer;
            case "collectLog.m":
                device.logs.add(body);
                return answer;
            case "getSignKey.m":
                answer.put("signKey", signKeyPem).put("signPw", signKeyPass);
                return answer;
            case "newMsg.m":
                return newMessages(body, answer);
            case "sessionErrorTest.m":
                return result("901", "session error test");
            default:
                return result("904", "no such endpoint: " + endpoint);
        }
    }

    private JSONObject newMessages(JSONObject body, JSONObject answer) throws Exception {
        long after = Long.parseLong(body.optString("reqUserMsgId", "-1"));
        String group = body.optString("msgGrpCd", "-1");
        JSONObject pageInfo = body.getJSONObject("pageInfo");
        int page = Integer.parseInt(pageInfo.getString("page"));
        int row = Integer.parseInt(pageInfo.getString("row"));
        List<JSONObject> selected = new ArrayList<>();
        long max = -1;
        for (JSONObject m : messages) {
            long id = Long.parseLong(m.getString("userMsgId"));
            max = Math.max(max, id);
            if (id > after && ("-1".equals(group) || group.equals(m.optString("msgGrpCd")))) {
                selected.add(m);
            }
        }
        selected.sort((a, b) -> Long.compare(Long.parseLong(a.optString("userMsgId")), Long.parseLong(b.optString("userMsgId"))));
        JSONArray msgs = new JSONArray();
        for (int i = (page - 1) * row; i < Math.min(selected.size(), page * row); i++) {
            msgs.put(selected.get(i));
        }
        answer.put("maxUserMsgId", String.valueOf(max));
        answer.put("msgs", msgs);
        return answer;
    }

    private static void addAll(List<JSONObject> into, JSONArray items) throws Exception {
        for (int i = 0; i < items.length(); i++) {
            into.add(items.getJSONObject(i));
        }
    }

    private static JSONObject result(String code, String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("msg", msg);
        } catch (Exception ignored) {
        }
        return json;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }

    private static String formField(String form, String name) throws IOException {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && name.equals(URLDecoder.decode(pair.substring(0, eq), "UTF-8"))) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        throw new IOException("form field " + name + " missing");
    }

    // ---- the SDK's protocol cipher ----

    public static String encrypt(String plain, String key) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec(key), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[16 + body.length];
        System.arraycopy(iv, 0, out, 0, 16);
        System.arraycopy(body, 0, out, 16, body.length);
        return Base64.getEncoder().encodeToString(out);
    }

    public static String decrypt(String text, String key) throws Exception {
        byte[] in = Base64.getDecoder().decode(text);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec(key), new IvParameterSpec(in, 0, 16));
        return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
    }

    private static JSONObject tryDecryptJson(String text, String key) {
        try {
            return new JSONObject(decrypt(text, key));
        } catch (Exception e) {
            return null;
        }
    }

    private static SecretKeySpec keySpec(String key) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        byte[] aes = new byte[16];
        System.arraycopy(digest, 0, aes, 0, 16);
        return new SecretKeySpec(aes, "AES");
    }
}
