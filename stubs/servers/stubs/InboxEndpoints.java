package stubs;

/*
 * Stand-in endpoints for the push inbox (not the real service), served by ShopServer on 127.0.0.1:
 * the mobile web's login check (m/userinfo_check.ajax.html, by the session cookie), the member
 * info update (mellelix_join.html type update_user_info), the push server's change list
 * (api/push_history_edit.html), the benefit list (mellelix_info.html type GET_PUSH_BENEFIT_LIST)
 * and the two-step secure login of a benefit push (ssl/msecure_ssl.html, then
 * list/API/mellelix_push.html). It keeps members, sessions, push changes, benefits and issued
 * keys, and answers from them.
 */

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kr.co.velrolin.mobile.momq.PushHistoryActivity;
import kr.co.velrolin.mobile.momq.util.SecureLoginTask;

public final class InboxEndpoints {

    /** keys of the request protocol (the same literals as the app's CryptoUtil callers) */
    static final String KEY_INBOX = "CRYPT_KEY_PLACEHOLDER";
    static final String KEY_RKEY = "YOUR_ENCRYPTION_KEY";

    /** one change the push server holds for a shop: chg_type 1 edit, 2 hide, 3 show */
    public static final class Change {
        final String date;
        final String chgType;
        final String rkey;
        final String title;
        final String msg;
        final String imgUrl;
        final String linkUrl;

        Change(String date, String chgType, String rkey, String title, String msg, String imgUrl, String linkUrl) {
            this.date = date;
            this.chgType = chgType;
            this.rkey = rkey;
            this.title = title;
            this.msg = msg;
            this.imgUrl = imgUrl;
            this.linkUrl = linkUrl;
        }
    }

    private final ShopServer shop;
    /** shop id + "|" + member id -> member fields (group, reserve, point, coupon) */
    public final Map<String, Map<String, String>> memberInfo = new LinkedHashMap<>();
    /** session cookie value -> shop id + "|" + member id */
    public final Map<String, String> sessions = new LinkedHashMap<>();
    /** shop id -> push changes in the order made */
    public final Map<String, List<Change>> changes = new LinkedHashMap<>();
    /** shop id + "|" + push number -> whether the push carries a benefit */
    public final Map<String, Boolean> benefits = new LinkedHashMap<>();
    /** msecure key -> [mkey, shop id + "|" + member id, page of the push] */
    private final Map<String, String[]> issued = new LinkedHashMap<>();
    /** shop id + "|" + member id + "|" + page of every benefit handed out */
    public final List<String> granted = new ArrayList<>();
    /** android ids whose keycode reached the change list */
    public final List<String> syncedDevices = new ArrayList<>();

    InboxEndpoints(ShopServer shop) {
        this.shop = shop;
    }

    /** Points the inbox's own URL settings at the shop stand-in (base URL ending in "/"). */
    static void pointApp(String base) {
        PushHistoryActivity.pushHistoryEditUrl = base + "api/push_history_edit.html";
        PushHistoryActivity.userInfoUrl = base + "list/API/mellelix_join.html";
        SecureLoginTask.secureLoginUrl = base + "ssl/msecure_ssl.html";
        SecureLoginTask.verifyUrl = base + "list/API/mellelix_push.html";
    }

    /** The shop's share settings and its share page (the Kakao scripts the app calls). */
    void addShop(String shopId, Map<String, String> settings) {
        for (String key : new String[]{"use_share_ka", "use_share_fb", "use_share_tw", "use_share_ks", "use_share_in"}) {
            settings.put(key, "true");
        }
        settings.put("kakao_js_key", "kakao-" + shopId);
        shop.pages.put("/m/share.html", "<html><body><script>"
                + "function sendToText(key,msg,title,url,detail){document.title='text:'+title;}"
                + "function sendToImg(key,msg,title,img,w,h,url,detail){document.title='img:'+title;}"
                + "function send_kakao_story(url,msg,title,content,img){document.title='story:'+title;}"
                + "</script></body></html>");
    }

    /** A member signed in on the mobile web: the session cookie the site sets, and its info. */
    public String signIn(String shopId, String memberId, String group, String point) {
        String session = UUID.randomUUID().toString();
        synchronized (this) {
            sessions.put(session, shopId + "|" + memberId);
            Map<String, String> info = new LinkedHashMap<>();
            info.put("user_group", group);
            info.put("user_point", point);
            memberInfo.put(shopId + "|" + memberId, info);
        }
        return "login_key=" + session;
    }

    /** The push server records a change of a sent push. */
    public synchronized void addChange(String shopId, String date, String chgType, String rkey, String title,
                                       String msg, String imgUrl, String linkUrl) {
        changes.computeIfAbsent(shopId, k -> new ArrayList<>())
                .add(new Change(date, chgType, rkey, title, msg, imgUrl, linkUrl));
    }

    boolean handles(String path, Map<String, String> form) {
        return path.endsWith("/m/userinfo_check.ajax.html")
                || (path.endsWith("/list/API/mellelix_join.html") && "update_user_info".equals(form.get("type")))
                || path.endsWith("/api/push_history_edit.html")
                || (path.endsWith("/list/API/mellelix_info.html") && "GET_PUSH_BENEFIT_LIST".equals(form.get("type")))
                || path.endsWith("/ssl/msecure_ssl.html")
                || path.endsWith("/list/API/mellelix_push.html");
    }

    synchronized String reply(String path, Map<String, String> form, String cookie) throws UnsupportedEncodingException {
        if (path.endsWith("/m/userinfo_check.ajax.html")) {
            String member = sessions.get(cookieValue(cookie, "login_key"));
            if (member == null || !"mellelix_login_chk".equals(form.get("action_type"))) {
                return "{\"login\":\"N\"}";
            }
            return "{\"login\":\"Y\",\"login_id_key\":" + ShopServer.quote(cookieValue(cookie, "login_key")) + "}";
        }
        if (path.endsWith("/list/API/mellelix_join.html")) {
            String member = sessions.get(form.get("login_id_key"));
            String userId = new String(Base64.getMimeDecoder().decode(form.getOrDefault("user_id", "")), StandardCharsets.UTF_8);
            if (member == null || !member.equals(form.get("admin_id") + "|" + userId)) {
                return "{\"result\":false,\"msg\":\"unknown member\"}";
            }
            Map<String, String> info = new LinkedHashMap<>(memberInfo.get(member));
            info.put("msg", "ok");
            return ShopServer.toJson(info);
        }
        if (path.endsWith("/api/push_history_edit.html")) {
            String keycode = ShopServer.decrypt(form.get("keycode"), KEY_INBOX);
            if (keycode == null || !keycode.startsWith("mellelix|")) {
                return "[]";
            }
            syncedDevices.add(keycode.substring("mellelix|".length()));
            String since = form.getOrDefault("search_date", "");
            StringBuilder sb = new StringBuilder("[");
            for (Change c : changes.getOrDefault(form.get("shop_id"), new ArrayList<>())) {
                if (c.date.compareTo(since) < 0) {
                    continue;
                }
                Map<String, String> row = new LinkedHashMap<>();
                row.put("chg_type", c.chgType);
                row.put("title", c.title);
                row.put("msg", c.msg);
                row.put("img_url", c.imgUrl);
                row.put("link_url", c.linkUrl);
                row.put("rkey", c.rkey);
                sb.append(sb.length() > 1 ? "," : "").append(ShopServer.toJson(row));
            }
            return sb.append("]").toString();
        }
        if (path.endsWith("/list/API/mellelix_info.html")) {
            String shopId = form.get("admin_id");
            String q = ShopServer.decrypt(form.get("q"), KEY_INBOX);
            if (q == null || !q.startsWith(shopId + "|") || !q.endsWith("|mellelix")) {
                return "{\"result\":false}";
            }
            StringBuilder sb = new StringBuilder("{");
            for (String no : form.getOrDefault("push_list", "").split(",")) {
                Boolean benefit = benefits.get(shopId + "|" + no);
                if (!no.isEmpty() && benefit != null) {
                    sb.append(sb.length() > 1 ? "," : "").append(ShopServer.quote(no))
                            .append(":{\"benefit\":").append(benefit).append("}");
                }
            }
            return "{\"result\":true,\"data\":" + sb.append("}") + "}";
        }
        if (path.endsWith("/ssl/msecure_ssl.html")) {
            String page = ShopServer.decrypt(form.get("rkey"), KEY_RKEY);
            String userId = URLDecoder.decode(form.getOrDefault("user_id", ""), "EUC-KR");
            String member = form.get("admin_id") + "|" + userId;
            if (page == null || !"storeplatform".equals(form.get("ok")) || !memberInfo.containsKey(member)) {
                return "N";
            }
            String msecureKey = UUID.randomUUID().toString().replace("-", "");
            String mkey = Integer.toHexString(msecureKey.hashCode());
            issued.put(msecureKey, new String[]{mkey, member, page});
            return "Y|" + msecureKey + "|" + mkey;
        }
        // mellelix_push.html: the second step hands out the benefit once per member and page
        String[] keys = issued.remove(form.get("msecure_key"));
        if (!"Y".equals(form.get("success")) || keys == null || !keys[0].equals(form.get("mkey"))) {
            return "{\"result\":\"false\",\"msg\":" + ShopServer.quote(URLEncoder.encode("인증에 실패했습니다.", "UTF-8")) + "}";
        }
        String grant = keys[1] + "|" + keys[2];
        if (granted.contains(grant)) {
            return "{\"result\":\"false\",\"msg\":" + ShopServer.quote(URLEncoder.encode("이미 받은 혜택입니다.", "UTF-8")) + "}";
        }
        granted.add(grant);
        return "{\"result\":\"true\",\"msg\":" + ShopServer.quote(URLEncoder.encode("혜택이 지급되었습니다.", "UTF-8")) + "}";
    }

    private static String cookieValue(String cookie, String name) {
        if (cookie == null) {
            return null;
        }
        for (String part : cookie.split(";")) {
            String p = part.trim();
            if (p.startsWith(name + "=")) {
                return p.substring(name.length() + 1);
            }
        }
        return null;
    }
}
