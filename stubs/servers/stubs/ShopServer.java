/*
 * One local HTTP server whose root handler records every request path, gathers query and POST form
 * parameters, then picks a reply by testing the path in order: the app-info, user-name, token and
 * referral-count endpoints; the login, inbox, push-path and delivery helpers; then the image, file
 * and page maps; and finally a 404. Token, keycode and q parameters go through the AES pair below,
 * and a decrypt that fails gives null, which becomes a false result. addShop fills the maps that
 * later requests read. pointApp writes this server's address into the app's settings. A runtime
 * exception in any branch is answered with status 500.
 */
package stubs;

/*
 * Stand-in for the shop's servers that the app start calls (not the real service): one JDK HTTP
 * server on 127.0.0.1 answering, by path, the endpoints of the shop builder's app-info API, the
 * shop's member API, its mobile web pages, images and files, and the app push server's token,
 * opt-in and referral APIs. It keeps what the requests send (tokens, opt-ins, referral counts)
 * and answers from what it holds (shop settings, members, pages, images, files).
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class ShopServer {

    /** keys of the request protocol (the app's CryptoUtil callers use the same literals) */
    static final String KEY_USER = "CHANGE_ME_32_BYTE_ENCRYPTION_KEY";
    static final String KEY_UUID = "ENCRYPTION_KEY_PLACEHOLDER";
    static final String KEY_KEYCODE = "YOUR_ENCRYPTION_KEY";

    /** a device's push registration */
    public static final class Device {
        public final String androidId;
        public volatile String token;
        public volatile String alimYn;
        public volatile String userName;

        Device(String androidId) {
            this.androidId = androidId;
        }
    }

    /** the one Stubs.startAll started */
    public static ShopServer running;

    private final HttpServer server;
    /** shop id -> app settings */
    public final Map<String, Map<String, String>> settings = new ConcurrentHashMap<>();
    /** shop id + "|" + member id -> member name */
    public final Map<String, String> members = new ConcurrentHashMap<>();
    /** android id -> push registration */
    public final Map<String, Device> devices = new ConcurrentHashMap<>();
    /** shop id + "|" + referrer -> [install count, link count] */
    public final Map<String, int[]> referrals = new ConcurrentHashMap<>();
    /** path -> HTML page of the mobile web */
    public final Map<String, String> pages = new ConcurrentHashMap<>();
    /** path -> PNG image */
    public final Map<String, byte[]> images = new ConcurrentHashMap<>();
    /** path -> downloadable file */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** every request path, in order */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** the push inbox's endpoints */
    public final InboxEndpoints inbox = new InboxEndpoints(this);
    /** the app's push paths: click stats, push agreement */
    public final PushPathsEndpoints pushPaths = new PushPathsEndpoints();
    /** the app's login: SSL step, member login, invite check, join terms, find account, guest order */
    public final LoginEndpoints login = new LoginEndpoints(this);
    /** deliveries the delivery page asks for (find_delivery) */
    public final ShopDeliveries deliveries = new ShopDeliveries();

    public ShopServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    public ShopServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /** points the app's URL settings (AppConstants) at this server */
    public void pointApp() {
        String base = baseUrl();
        kr.co.velrolin.mobile.momq.util.AppConstants.homeUrl = base;
        kr.co.velrolin.mobile.momq.util.AppConstants.homeHost = host();
        kr.co.velrolin.mobile.momq.util.AppConstants.serverHost = host();
        kr.co.velrolin.mobile.momq.util.AppConstants.boardUploadHost = host();
        kr.co.velrolin.mobile.momq.util.AppConstants.appInfoUrl = base + "appinfo/list.html";
        kr.co.velrolin.mobile.momq.util.AppConstants.tokenRegisterUrl = base + "api/insert_token_new.html";
        kr.co.velrolin.mobile.momq.util.AppConstants.tokenUpdateUrl = base + "api/update_token_new.html";
        kr.co.velrolin.mobile.momq.util.AppConstants.adPushCountUrl = base + "api/ad_push_cnt.html";
        kr.co.velrolin.mobile.momq.util.AppConstants.adUrl = base + "app/links.html?domain=";
        kr.co.velrolin.mobile.momq.util.AppConstants.stagingAdUrl = base + "app/links.html?domain=";
        InboxEndpoints.pointApp(base);
    }

    /**
     * A shop as the builder holds it: its app settings (intro image, menu icons, alert-on page,
     * service period), its home page, a download and one member.
     */
    public void addShop(String shopId, String shopName) {
        String base = baseUrl();
        Map<String, String> s = new LinkedHashMap<>();
        s.put("shopname", shopName);
        s.put("server", "www");
        s.put("domain", host());
        s.put("android_version", "1.0.0");
        s.put("enddate", "29991231");
        s.put("adult_type", "N");
        s.put("use_intro_image", "Y");
        s.put("intro_android", base + "shopimages/" + shopId + "/mellelix_intro_android.png");
        s.put("use_alerton", "NO");
        s.put("alerton_page_url", base + "m/alerton.html");
        for (String icon : new String[]{"back", "forward", "delivery", "invite", "review", "push", "menu", "home",
                "category", "mypage", "basket", "refresh"}) {
            String path = "shopimages/" + shopId + "/mellelix_" + icon + ".png";
            s.put(icon + "_path", base + path);
            images.put("/" + path, png(0xFF3F6FB5));
        }
        inbox.addShop(shopId, s);
        settings.put(shopId, s);
        images.put("/shopimages/" + shopId + "/mellelix_intro_android.png", png(0xFFE8553E));
        pages.put("/", "<html><head><title>" + shopName + "</title></head><body><h1>" + shopName + "</h1>"
                + "<a href=\"/m/product.html?no=1\">product</a> <a href=\"/files/guide.pdf\">guide</a>"
                + " <a href=\"javascript:window.open('/m/popup.html')\">popup</a></body></html>");
        pages.put("/m/", pages.get("/"));
        pages.put("/m/popup.html", "<html><body><h2>popup</h2><a href=\"javascript:popup_close();\">close</a></body></html>");
        pages.put("/m/product.html", "<html><body><h2>product</h2></body></html>");
        pages.put("/m/search.html", "<html><body><h2>search</h2></body></html>");
        pages.put("/m/alerton.html", "<html><body><h2>alert on</h2></body></html>");
        files.put("/files/guide.pdf", "%PDF-1.4 guide".getBytes(StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        requests.add(path);
        Map<String, String> p = params(ex);
        try {
            if (path.endsWith("/appinfo/list.html")) {
                Map<String, String> s = settings.get(p.getOrDefault("shop_id", ""));
                json(ex, s == null ? "{\"result\":\"false\",\"msg\":\"unknown shop\"}"
                        : "{\"result\":\"true\",\"data\":" + toJson(s) + "}");
            } else if (path.endsWith("/list/API/mellelix_join.html") && "GET_USER_NAME".equals(p.get("type"))) {
                userName(ex, p);
            } else if (path.endsWith("/api/insert_token_new.html")) {
                String androidId = decrypt(p.get("uuid"), KEY_UUID);
                androidId = androidId != null ? androidId : PushPathsEndpoints.uuidOf(p.get("uuid"));
                if (androidId == null || !"ANDROID".equals(p.get("app_id")) || p.get("token") == null) {
                    json(ex, "{\"result\":\"false\"}");
                    return;
                }
                Device d = devices.computeIfAbsent(androidId, Device::new);
                d.token = p.get("token");
                d.alimYn = p.get("alim_yn");
                d.userName = p.get("user_name");
                json(ex, "{\"result\":\"true\"}");
            } else if (path.endsWith("/api/update_token_new.html")) {
                String keycode = decrypt(p.get("keycode"), KEY_KEYCODE);
                Device d = keycode == null || !keycode.startsWith("mellelix|") ? null
                        : devices.get(keycode.substring("mellelix|".length()));
                if (d == null) {
                    json(ex, "{\"result\":\"false\"}");
                    return;
                }
                d.alimYn = p.get("alim_yn");
                json(ex, "{\"result\":\"true\"}");
            } else if (path.endsWith("/api/ad_push_cnt.html")) {
                String keycode = decrypt(p.get("keycode"), KEY_USER);
                if (keycode == null || !keycode.startsWith("mellelix|")) {
                    json(ex, "{\"result\":\"false\"}");
                    return;
                }
                int[] count = referrals.computeIfAbsent(p.get("shop_id") + "|" + p.get("ref"), k -> new int[2]);
                synchronized (count) {
                    count["0".equals(p.get("gubun")) ? 0 : 1]++;
                }
                json(ex, "{\"result\":\"true\",\"count\":" + (count[0] + count[1]) + "}");
            } else if (login.handles(path, p)) { // before the inbox: both serve ssl/msecure_ssl.html (ok=makeshop is the login's)
                byte[] raw = ex.getAttribute("body") == null ? new byte[0] : (byte[]) ex.getAttribute("body");
                send(ex, 200, LoginEndpoints.type(path),
                        login.reply(path, p, raw, ex.getRequestHeaders()).getBytes(StandardCharsets.UTF_8), null);
            } else if (inbox.handles(path, p)) {
                json(ex, inbox.reply(path, p, ex.getRequestHeaders().getFirst("Cookie")));
            } else if (pushPaths.handles(path, p)) {
                json(ex, pushPaths.reply(path, p));
            } else if (ShopDeliveries.handles(path, p)) {
                deliveries.answer(ex, p);
            } else if (images.containsKey(path)) {
                send(ex, 200, "image/png", images.get(path), null);
            } else if (files.containsKey(path)) {
                String name = path.substring(path.lastIndexOf('/') + 1);
                send(ex, 200, "application/octet-stream", files.get(path), "attachment; filename=\"" + name + "\"");
            } else if (pages.containsKey(path)) {
                send(ex, 200, "text/html; charset=UTF-8", pages.get(path).getBytes(StandardCharsets.UTF_8), null);
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), null);
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8), null);
        }
    }

    /** GET_USER_NAME: q = enc(shop|androidId|userId) must match admin_id and user_id */
    private void userName(HttpExchange ex, Map<String, String> p) throws IOException {
        String shop = p.get("admin_id");
        String userId = new String(Base64.getMimeDecoder().decode(p.getOrDefault("user_id", "")), StandardCharsets.UTF_8);
        String q = decrypt(p.get("q"), KEY_USER);
        if (q == null || !q.startsWith(shop + "|") || !q.endsWith("|" + userId)) {
            json(ex, "{\"result\":false,\"msg\":\"bad request\"}");
            return;
        }
        String name = members.get(shop + "|" + userId);
        json(ex, name == null ? "{\"result\":true,\"data\":{}}"
                : "{\"result\":true,\"data\":{\"name\":" + quote(encrypt(name, KEY_USER)) + "}}");
    }

    // --- protocol cipher: AES/CBC/PKCS5Padding, zero IV, key = UTF-8 bytes padded/cut to 32 ---

    static String encrypt(String plain, String key) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 32), "AES"),
                    new IvParameterSpec(new byte[16]));
            return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String decrypt(String encoded, String key) {
        if (encoded == null || encoded.isEmpty()) {
            return null;
        }
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 32), "AES"),
                    new IvParameterSpec(new byte[16]));
            return new String(c.doFinal(Base64.getMimeDecoder().decode(encoded)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    // --- HTTP helpers ---

    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        parse(query, p);
        if ("POST".equals(ex.getRequestMethod())) {
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                body.write(buf, 0, n);
            }
            parse(body.toString("UTF-8"), p);
            ex.setAttribute("body", body.toByteArray());
        }
        return p;
    }

    private static void parse(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(k, v);
        }
    }

    private static void json(HttpExchange ex, String body) throws IOException {
        send(ex, 200, "application/json; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8), null);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body, String disposition) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if (disposition != null) {
            ex.getResponseHeaders().set("Content-Disposition", disposition);
        }
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(status, -1);
        } else {
            ex.sendResponseHeaders(status, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
        ex.close();
    }

    static String toJson(Map<String, String> map) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, String> e : map.entrySet()) {
            if (sb.length() > 1) {
                sb.append(',');
            }
            sb.append(quote(e.getKey())).append(':').append(quote(e.getValue()));
        }
        return sb.append('}').toString();
    }

    static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') {
                sb.append('\\').append(ch);
            } else if (ch < 0x20) {
                sb.append(String.format("\\u%04x", (int) ch));
            } else {
                sb.append(ch);
            }
        }
        return sb.append('"').toString();
    }

    /** a 4x4 PNG of one colour (ARGB) */
    static byte[] png(int argb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < 4; y++) {
                raw.write(0);
                for (int x = 0; x < 4; x++) {
                    raw.write((argb >> 16) & 0xFF);
                    raw.write((argb >> 8) & 0xFF);
                    raw.write(argb & 0xFF);
                    raw.write((argb >>> 24) & 0xFF);
                }
            }
            Deflater deflater = new Deflater();
            deflater.setInput(raw.toByteArray());
            deflater.finish();
            byte[] buf = new byte[1024];
            int len = deflater.deflate(buf);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            chunk(out, "IHDR", new byte[]{0, 0, 0, 4, 0, 0, 0, 4, 8, 6, 0, 0, 0});
            chunk(out, "IDAT", Arrays.copyOf(buf, len));
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        out.write(new byte[]{(byte) (data.length >>> 24), (byte) (data.length >>> 16), (byte) (data.length >>> 8), (byte) data.length});
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long v = crc.getValue();
        out.write(new byte[]{(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v});
    }
}
