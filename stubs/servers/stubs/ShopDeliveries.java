package stubs;

/*
 * Stand-in for the shop API's delivery lookup (not the real service): the part of ShopServer that
 * answers POST .../list/API/mellelix_info.html type=find_delivery. It holds delivery rows per shop
 * and member and answers a member's rows whose date lies between start_date and end_date
 * (yyyyMMdd). user_id comes Base64-encoded; m_key, when sent, must be the device's
 * "<android id>|make_delivery" encrypted with the protocol cipher under the app's literal key.
 */

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ShopDeliveries {

    /** the key DeliveryActivity encrypts m_key with */
    static final String KEY_DELIVERY = "YOUR_32_BYTE_ENCRYPTION_KEY_HERE";

    /** shop id + "|" + member id -> delivery rows (name, number, state, title, num, date, ...) */
    public final Map<String, List<Map<String, String>>> rows = new ConcurrentHashMap<>();

    /** adds one delivery of a member; date is yyyyMMdd */
    public void add(String shopId, String userId, String date, String title, String number, String state) {
        Map<String, String> row = new LinkedHashMap<>();
        row.put("name", userId);
        row.put("number", number);
        row.put("state", state);
        row.put("title", title);
        row.put("date", date);
        List<Map<String, String>> list = rows.computeIfAbsent(shopId + "|" + userId, k -> new ArrayList<>());
        row.put("num", String.valueOf(list.size() + 1));
        list.add(row);
    }

    static boolean handles(String path, Map<String, String> p) {
        return path.endsWith("/list/API/mellelix_info.html") && "find_delivery".equals(p.get("type"));
    }

    void answer(HttpExchange ex, Map<String, String> p) throws IOException {
        String mKey = p.get("m_key");
        String device = mKey == null ? null : ShopServer.decrypt(mKey, KEY_DELIVERY);
        String start = p.getOrDefault("start_date", "");
        String end = p.getOrDefault("end_date", "");
        if ((mKey != null && (device == null || !device.endsWith("|make_delivery")))
                || !start.matches("\\d{8}") || !end.matches("\\d{8}")) {
            json(ex, "{\"result\":\"false\",\"msg\":\"bad request\",\"data\":[]}");
            return;
        }
        String userId = new String(Base64.getMimeDecoder().decode(p.getOrDefault("user_id", "")), StandardCharsets.UTF_8);
        StringBuilder data = new StringBuilder("[");
        for (Map<String, String> row : rows.getOrDefault(p.get("admin_id") + "|" + userId, new ArrayList<>())) {
            String date = row.get("date");
            if (date.compareTo(start) >= 0 && date.compareTo(end) <= 0) {
                data.append(data.length() > 1 ? "," : "").append(ShopServer.toJson(row));
            }
        }
        json(ex, "{\"result\":\"true\",\"msg\":\"\",\"data\":" + data.append(']') + "}");
    }

    private static void json(HttpExchange ex, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        ex.close();
    }
}
