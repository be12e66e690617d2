package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the video SDK's (cloud.ixmerio.sdk) outside servers, on 127.0.0.1 (README: Video
 * SDK). One JDK HttpServer plays every host the SDK's network/ part calls:
 * <ul>
 * <li>config host: GET /{ak}/hosts.json and /{ak}/sdk_shorts_settings.json for the access keys it
 * holds (their hosts point back at this server), 404 with a message for any other key;</li>
 * <li>live config: GET /{ak}/live/{campaignKey}.json for the campaigns it holds;</li>
 * <li>event host: POST /v2/{ak}/conversion/event, /v2/{ak}/campaign/eventTrace,
 * /v1/{ak}/shortform/eventTrace: stores each JSON body, answers {};</li>
 * <li>shortform API under /sdk/v1/{ak}/: shortform/collection (id, tags with OR/AND, count and
 * reference paging over the OPENED shortforms it holds), shortform/ids, shortform/related (shared
 * tags), video/edit/filters;</li>
 * <li>uploader: shortform/uploadable hands out a session secret and the upload URL; POST /upload
 * (multipart: sessionSecret, image, video, videoWidth, videoHeight, videoDuration) stores the
 * files and answers a new videoId; POST shortform makes a shortform of an uploaded video;
 * POST shortform/{id}/thumbnail (multipart "file") replaces its thumbnail;</li>
 * <li>GET /files/{name}: files it holds (uploaded thumbnails, anything put with putFile).</li>
 * </ul>
 */
public final class IxmeRioServer {

    /** One stored event: which endpoint, for which key, and the body as sent. */
    public static final class Event {
        public final String kind;
        public final String accessKey;
        /** The x-sl-guest-uid the request came with. */
        public final String guestUid;
        public final JsonObject body;

        Event(String kind, String accessKey, String guestUid, JsonObject body) {
            this.kind = kind;
            this.accessKey = accessKey;
            this.guestUid = guestUid;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final Gson gson = new Gson();
    /** Per access key: the "sdk" object of its shorts settings. */
    private final Map<String, JsonObject> sdkSettings = new ConcurrentHashMap<>();
    /** Per access key: campaign key → live config. */
    private final Map<String, Map<String, JsonObject>> campaigns = new ConcurrentHashMap<>();
    /** Per access key: shortsId → shortform, in insertion order. */
    private final Map<String, Map<String, JsonObject>> shortforms = new ConcurrentHashMap<>();
    private final Map<String, JsonArray> filters = new ConcurrentHashMap<>();
    private final Set<String> sessionSecrets = ConcurrentHashMap.newKeySet();
    /** videoId → uploaded video bytes. */
    public final Map<String, byte[]> videos = new ConcurrentHashMap<>();
    /** name → bytes served under /files/. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final List<Event> events = new CopyOnWriteArrayList<>();

    private IxmeRioServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static IxmeRioServer start() throws IOException {
        return new IxmeRioServer();
    }

    /** The one startForApp started (for a run's other parts that add campaigns or keys). */
    public static IxmeRioServer running;

    /** Starts one and points the SDK's config base URLs at it (the code's default hosts stay). */
    public static IxmeRioServer startForApp() throws IOException {
        IxmeRioServer s = start();
        running = s;
        cloud.ixmerio.sdk.network.IxmeRioNetwork.setConfigHost(s.url());
        cloud.ixmerio.sdk.network.IxmeRioNetwork.setLiveConfigHost(s.url());
        cloud.ixmerio.sdk.network.IxmeRioNetwork.setServiceConfigHost(s.url());
        return s;
    }

    /** Base URL without a trailing slash, as the SDK's hosts are written. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Holds an access key with the given "sdk" part of its shorts settings. */
    public void addAccessKey(String accessKey, JsonObject sdk) {
        JsonObject copy = sdk == null ? new JsonObject() : sdk.deepCopy();
        if (!copy.has("detailUrl")) {
            copy.addProperty("detailUrl", url() + "/files/detail.html");
        }
        sdkSettings.put(accessKey, copy);
        campaigns.putIfAbsent(accessKey, new ConcurrentHashMap<>());
        shortforms.putIfAbsent(accessKey, Collections.synchronizedMap(new LinkedHashMap<>()));
        filters.putIfAbsent(accessKey, new JsonArray());
    }

    public void addCampaign(String accessKey, String campaignKey, JsonObject live) {
        campaigns.get(accessKey).put(campaignKey, live.deepCopy());
    }

    /** Holds an OPENED shortform with these tags; returns its id. */
    public String addShortform(String accessKey, String title, String... tags) {
        JsonObject s = new JsonObject();
        String id = "s" + UUID.randomUUID().toString().substring(0, 8);
        s.addProperty("shortsId", id);
        s.addProperty("title", title);
        s.add("tags", gson.toJsonTree(tags));
        s.addProperty("status", "OPENED");
        s.addProperty("convertStatus", "COMPLETE");
        s.addProperty("cardType", "IXMERIO");
        shortforms.get(accessKey).put(id, s);
        return id;
    }

    public void addFilter(String accessKey, String name, String type) {
        JsonObject f = new JsonObject();
        f.addProperty("name", name);
        f.addProperty("type", type);
        f.addProperty("url", url() + "/files/" + name + ".png");
        filters.get(accessKey).add(f);
    }

    public void putFile(String name, byte[] bytes) {
        files.put(name, bytes);
    }

    public List<Event> events(String kind) {
        List<Event> out = new ArrayList<>();
        for (Event e : events) {
            if (e.kind.equals(kind)) out.add(e);
        }
        return out;
    }

    // ---- routing

    private void handle(HttpExchange ex) throws IOException {
        try {
            // a caller without a guest uid gets a new one; a known one is answered back
            String guestUid = ex.getRequestHeaders().getFirst("x-sl-guest-uid");
            ex.getResponseHeaders().set("x-sl-guest-uid", guestUid != null ? guestUid : "g-" + UUID.randomUUID());
            String path = ex.getRequestURI().getPath();
            String[] p = path.substring(1).split("/");
            String method = ex.getRequestMethod();
            if (p.length == 2 && p[0].equals("files") && method.equals("GET")) {
                byte[] file = files.get(p[1]);
                if (file == null) error(ex, 404, "no such file");
                else send(ex, 200, "application/octet-stream", file);
            } else if (p.length == 1 && p[0].equals("upload") && method.equals("POST")) {
                upload(ex);
            } else if (p.length == 2 && p[1].equals("hosts.json") && method.equals("GET")) {
                if (known(ex, p[0])) hosts(ex);
            } else if (p.length == 2 && p[1].equals("sdk_shorts_settings.json") && method.equals("GET")) {
                if (known(ex, p[0])) shortsSettings(ex, p[0]);
            } else if (p.length == 3 && p[1].equals("live") && p[2].endsWith(".json") && method.equals("GET")) {
                if (known(ex, p[0])) live(ex, p[0], p[2].substring(0, p[2].length() - 5));
            } else if (p.length == 4 && (p[0].equals("v1") || p[0].equals("v2")) && method.equals("POST")) {
                if (known(ex, p[1])) event(ex, p[1], p[2] + "/" + p[3]);
            } else if (p.length >= 4 && p[0].equals("sdk") && p[1].equals("v1")) {
                if (known(ex, p[2])) shortformApi(ex, p[2], String.join("/", java.util.Arrays.copyOfRange(p, 3, p.length)), method);
            } else {
                error(ex, 404, "no such endpoint: " + method + " " + path);
            }
        } catch (RuntimeException e) {
            error(ex, 400, "bad request: " + e.getMessage());
        }
    }

    private boolean known(HttpExchange ex, String accessKey) throws IOException {
        if (sdkSettings.containsKey(accessKey)) return true;
        error(ex, 404, "unknown access key");
        return false;
    }

    private void hosts(HttpExchange ex) throws IOException {
        JsonObject campaign = new JsonObject();
        campaign.addProperty("conversionTrackingHost", url());
        campaign.addProperty("eventTraceHost", url());
        JsonObject shortform = new JsonObject();
        shortform.addProperty("apiEndpoint", url());
        JsonObject body = new JsonObject();
        body.add("campaign", campaign);
        body.add("shortform", shortform);
        json(ex, 200, body);
    }

    private void shortsSettings(HttpExchange ex, String accessKey) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("shortformApiEndpoint", url());
        body.add("sdk", sdkSettings.get(accessKey));
        json(ex, 200, body);
    }

    private void live(HttpExchange ex, String accessKey, String campaignKey) throws IOException {
        JsonObject live = campaigns.get(accessKey).get(campaignKey);
        if (live == null) error(ex, 404, "unknown campaign");
        else json(ex, 200, live);
    }

    private void event(HttpExchange ex, String accessKey, String kind) throws IOException {
        JsonElement body = JsonParser.parseString(new String(readBody(ex), StandardCharsets.UTF_8));
        if (!body.isJsonObject()) {
            error(ex, 400, "event body must be a JSON object");
            return;
        }
        events.add(new Event(kind, accessKey, ex.getRequestHeaders().getFirst("x-sl-guest-uid"), body.getAsJsonObject()));
        json(ex, 200, new JsonObject());
    }

    // ---- shortform API

    private void shortformApi(HttpExchange ex, String accessKey, String rest, String method) throws IOException {
        Map<String, JsonObject> held = shortforms.get(accessKey);
        if (rest.equals("shortform/collection") && method.equals("POST")) {
            collection(ex, held, jsonBody(ex));
        } else if (rest.equals("shortform/ids") && method.equals("GET")) {
            Map<String, String> q = query(ex);
            boolean keepEmpty = "true".equals(q.get("keepEmpty"));
            JsonArray list = new JsonArray();
            for (String id : q.getOrDefault("ids", "").split(",")) {
                if (id.isEmpty()) continue;
                JsonObject s = held.get(id);
                if (s != null) list.add(s);
                else if (keepEmpty) list.add(JsonParser.parseString("{\"shortsId\":" + gson.toJson(id) + "}"));
            }
            page(ex, list, null);
        } else if (rest.equals("shortform/related") && method.equals("POST")) {
            JsonObject req = jsonBody(ex);
            JsonObject of = req.has("shortsId") ? held.get(req.get("shortsId").getAsString()) : null;
            if (of == null) {
                error(ex, 404, "unknown shortsId");
                return;
            }
            List<String> tags = strings(of.getAsJsonArray("tags"));
            JsonArray list = new JsonArray();
            for (JsonObject s : snapshot(held)) {
                if (s == of || !"OPENED".equals(s.get("status").getAsString())) continue;
                if (!Collections.disjoint(tags, strings(s.getAsJsonArray("tags")))) list.add(s);
            }
            int count = req.has("count") ? req.get("count").getAsInt() : list.size();
            JsonArray cut = new JsonArray();
            for (int i = 0; i < Math.min(count, list.size()); i++) cut.add(list.get(i));
            page(ex, cut, null);
        } else if (rest.equals("video/edit/filters") && method.equals("GET")) {
            JsonObject body = new JsonObject();
            body.add("filters", filters.get(accessKey));
            json(ex, 200, body);
        } else if (rest.equals("shortform/uploadable") && method.equals("GET")) {
            String secret = UUID.randomUUID().toString();
            sessionSecrets.add(secret);
            JsonObject body = new JsonObject();
            body.addProperty("uploadApiEndpoint", url() + "/upload");
            body.addProperty("sessionSecret", secret);
            json(ex, 200, body);
        } else if (rest.equals("shortform") && method.equals("POST")) {
            JsonObject req = jsonBody(ex);
            String videoId = req.has("videoId") ? req.get("videoId").getAsString() : null;
            if (videoId == null || !videos.containsKey(videoId)) {
                error(ex, 400, "unknown videoId");
                return;
            }
            JsonObject s = new JsonObject();
            String id = "s" + UUID.randomUUID().toString().substring(0, 8);
            s.addProperty("shortsId", id);
            s.addProperty("videoId", videoId);
            if (req.has("title")) s.add("title", req.get("title"));
            s.add("tags", req.has("tags") ? req.get("tags") : new JsonArray());
            s.addProperty("thumbnailImageUrl", url() + "/files/" + videoId + ".jpg");
            s.addProperty("status", "OPENED");
            s.addProperty("convertStatus", "COMPLETE");
            s.addProperty("cardType", "IXMERIO");
            held.put(id, s);
            json(ex, 200, s);
        } else if (rest.startsWith("shortform/") && rest.endsWith("/thumbnail") && method.equals("POST")) {
            JsonObject s = held.get(rest.substring("shortform/".length(), rest.length() - "/thumbnail".length()));
            Map<String, byte[]> parts = Multipart.parse(ex, readBody(ex));
            if (s == null || !parts.containsKey("file")) {
                error(ex, s == null ? 404 : 400, s == null ? "unknown shortform" : "part \"file\" missing");
                return;
            }
            String name = s.get("shortsId").getAsString() + "-thumb-" + System.nanoTime() + ".jpg";
            files.put(name, parts.get("file"));
            s.addProperty("thumbnailImageUrl", url() + "/files/" + name);
            json(ex, 200, s);
        } else {
            error(ex, 404, "no such endpoint: " + method + " " + rest);
        }
    }

    /** OPENED shortforms matching shortsId / tags (OR by default, AND on request), paged by count. */
    private void collection(HttpExchange ex, Map<String, JsonObject> held, JsonObject req) throws IOException {
        String shortsId = req.has("shortsId") ? req.get("shortsId").getAsString() : null;
        List<String> tags = req.has("tags") ? strings(req.getAsJsonArray("tags")) : Collections.emptyList();
        boolean and = req.has("tagSearchOperator") && "AND".equals(req.get("tagSearchOperator").getAsString());
        List<JsonObject> match = new ArrayList<>();
        for (JsonObject s : snapshot(held)) {
            if (!"OPENED".equals(s.get("status").getAsString())) continue;
            if (shortsId != null && !shortsId.equals(s.get("shortsId").getAsString())) continue;
            List<String> own = strings(s.getAsJsonArray("tags"));
            if (!tags.isEmpty() && (and ? !own.containsAll(tags) : Collections.disjoint(own, tags))) continue;
            match.add(s);
        }
        int from = req.has("reference") ? Integer.parseInt(req.get("reference").getAsString()) : 0;
        int count = req.has("count") ? req.get("count").getAsInt() : match.size();
        int to = Math.min(match.size(), from + count);
        JsonArray list = new JsonArray();
        for (int i = from; i < to; i++) list.add(match.get(i));
        page(ex, list, to < match.size() ? String.valueOf(to) : null);
    }

    private void page(HttpExchange ex, JsonArray list, String reference) throws IOException {
        JsonObject body = new JsonObject();
        body.add("shortsList", list);
        if (reference != null) body.addProperty("reference", reference);
        json(ex, 200, body);
    }

    // ---- uploader

    private void upload(HttpExchange ex) throws IOException {
        Map<String, byte[]> parts = Multipart.parse(ex, readBody(ex));
        byte[] secret = parts.get("sessionSecret");
        if (secret == null || !sessionSecrets.remove(new String(secret, StandardCharsets.UTF_8))) {
            error(ex, 403, "invalid session secret");
            return;
        }
        if (!parts.containsKey("video") || !parts.containsKey("image")) {
            error(ex, 400, "parts \"video\" and \"image\" are required");
            return;
        }
        String videoId = "v" + UUID.randomUUID().toString().substring(0, 8);
        videos.put(videoId, parts.get("video"));
        files.put(videoId + ".jpg", parts.get("image"));
        JsonObject body = new JsonObject();
        body.addProperty("videoId", videoId);
        body.addProperty("thumbnailImageUrl", url() + "/files/" + videoId + ".jpg");
        json(ex, 200, body);
    }

    // ---- helpers

    private static List<JsonObject> snapshot(Map<String, JsonObject> held) {
        synchronized (held) {
            return new ArrayList<>(held.values());
        }
    }

    private static List<String> strings(JsonArray array) {
        List<String> out = new ArrayList<>();
        if (array != null) for (JsonElement e : array) out.add(e.getAsString());
        return out;
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> out = new LinkedHashMap<>();
        String q = ex.getRequestURI().getRawQuery();
        if (q == null) return out;
        for (String pair : q.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) out.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return out;
    }

    private JsonObject jsonBody(HttpExchange ex) throws IOException {
        String text = new String(readBody(ex), StandardCharsets.UTF_8);
        return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    static byte[] readBody(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ex.getRequestBody().transferTo(out);
        return out.toByteArray();
    }

    private void json(HttpExchange ex, int code, JsonElement body) throws IOException {
        send(ex, code, "application/json;charset=UTF-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private void error(HttpExchange ex, int code, String message) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("message", message);
        json(ex, code, body);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** multipart/form-data: part name → content. */
    static final class Multipart {
        static Map<String, byte[]> parse(HttpExchange ex, byte[] body) {
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type == null || !type.startsWith("multipart/")) throw new IllegalArgumentException("not multipart");
            String boundary = type.substring(type.indexOf("boundary=") + "boundary=".length()).replace("\"", "");
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            Map<String, byte[]> parts = new LinkedHashMap<>();
            int at = indexOf(body, delimiter, 0);
            while (at >= 0) {
                int start = at + delimiter.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
                start += 2; // CRLF after the delimiter
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = indexOf(body, delimiter, headersEnd);
                String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
                int nameAt = headers.indexOf("name=\"") + "name=\"".length();
                String name = headers.substring(nameAt, headers.indexOf('"', nameAt));
                byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2); // CRLF before the delimiter
                parts.put(name, content);
                at = next;
            }
            return parts;
        }

        private static int indexOf(byte[] data, byte[] needle, int from) {
            outer:
            for (int i = from; i <= data.length - needle.length; i++) {
                for (int j = 0; j < needle.length; j++) {
                    if (data[i + j] != needle[j]) continue outer;
                }
                return i;
            }
            return -1;
        }
    }
}
