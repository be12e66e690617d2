package stubs;

/*
 * Stand-in endpoints for the app's login (not the real service), served by ShopServer on
 * 127.0.0.1: the shop platform's SSL step (ssl/msecure_ssl.html, ok=makeshop), the member login
 * API (list/API/mellelix_login.html), the invite check and join terms (mellelix_info.html types
 * check_recommend_id, get_join_contract), find id/password (mellelix_join.html type
 * find_id_password), the member page after login (m/member.html), the guest order lookup
 * (m/order_list.html) and the social sign-in pages (list/API/login_facebook|kakao|naver.html,
 * plain pages that show what they were given; the sign-in services are not rebuilt). It holds the
 * shop's accounts, terms and orders, keys it issued and mails it sent, and answers from them: a
 * wrong password is refused.
 */

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kr.co.velrolin.mobile.momq.LoginViewController;
import kr.co.velrolin.mobile.momq.SearchActivity;

public final class LoginEndpoints {

    /** a member account of a shop */
    public static final class Account {
        public final String id;
        public volatile String password;
        public final String name;
        public final String email;
        public volatile String pushAgree = "Y";
        /** the member who invited this one, once a login named a valid invite */
        public volatile String invitedBy;

        Account(String id, String password, String name, String email) {
            this.id = id;
            this.password = password;
            this.name = name;
            this.email = email;
        }
    }

    private final ShopServer shop;
    /** shop id + "|" + member id -> account */
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    /** shop id -> join terms */
    public final Map<String, List<String>> terms = new LinkedHashMap<>();
    /** guest order number -> {orderer name, item} */
    public final Map<String, String[]> orders = new LinkedHashMap<>();
    /** SSL step: msecure key -> {mkey, shop id, id, password} (used once by the login API) */
    private final Map<String, String[]> sslKeys = new LinkedHashMap<>();
    /** login API: msecure key -> {mkey, shop id + "|" + member id} of the signed-in member */
    public final Map<String, String[]> sessions = new LinkedHashMap<>();
    /** mails sent by find id/password: "email|member id" */
    public final List<String> mails = Collections.synchronizedList(new ArrayList<String>());

    LoginEndpoints(ShopServer shop) {
        this.shop = shop;
    }

    /** Points the login's own URL settings at the shop stand-in (base URL ending in "/"). */
    public static void pointApp(String base) {
        LoginViewController.sslLoginUrl = base + "ssl/msecure_ssl.html";
        LoginViewController.memberLoginUrl = base + "list/API/mellelix_login.html";
        SearchActivity.findAccountUrl = base + "list/API/mellelix_join.html";
    }

    /**
     * The shop's login settings (joining, invitation, social providers), its join terms, one
     * member, one guest order and the join / lost-password pages. ShopServer.addShop must have
     * run for the shop.
     */
    public synchronized void addShop(String shopId) {
        Map<String, String> s = shop.settings.get(shopId);
        s.put("use_join", "true");
        s.put("is_join", "true");
        s.put("use_invitation", "YES");
        s.put("is_invitation", "true");
        s.put("use_simple_join", "NO");
        s.put("sns_facebook", "Y");
        s.put("sns_kakao", "Y");
        s.put("sns_naver", "Y");
        terms.put(shopId, new ArrayList<>(Arrays.asList(
                "제1조(목적) 이 약관은 " + s.get("shopname") + "의 회원 서비스 이용 조건을 정합니다.",
                "제2조(개인정보) 회원 가입 때 이름, 아이디, 이메일을 수집합니다.")));
        addAccount(shopId, "member01", "pass1234!", "김모모", "momo@example.com");
        orders.put("20261216-0001", new String[]{"박손님", "겨울 니트 1개"});
        StringBuilder page = new StringBuilder("<html><body><h2>약관 동의</h2>");
        for (String t : terms.get(shopId)) {
            page.append("<p>").append(t).append("</p>");
        }
        shop.pages.put("/m/join_contract.html", page.append("</body></html>").toString());
        shop.pages.put("/m/lostpass.html", "<html><body><h2>아이디/비밀번호 찾기</h2>"
                + "<form method=\"post\"><input name=\"email\"></form></body></html>");
    }

    /** A member account (also known to the shop's member-name API). */
    public synchronized Account addAccount(String shopId, String id, String password, String name, String email) {
        Account a = new Account(id, password, name, email);
        accounts.put(shopId + "|" + id, a);
        shop.members.put(shopId + "|" + id, name);
        return a;
    }

    boolean handles(String path, Map<String, String> form) {
        String type = form.get("type");
        return (path.endsWith("/ssl/msecure_ssl.html") && "makeshop".equals(form.get("ok")))
                || path.endsWith("/list/API/mellelix_login.html")
                || (path.endsWith("/list/API/mellelix_info.html")
                    && ("check_recommend_id".equals(type) || "get_join_contract".equals(type)))
                || (path.endsWith("/list/API/mellelix_join.html") && "find_id_password".equals(type))
                || path.endsWith("/m/member.html")
                || path.endsWith("/m/order_list.html")
                || path.matches(".*/list/API/login_(facebook|kakao|naver)\\.html");
    }

    /** text/plain for the SSL step, HTML for pages, JSON for the APIs */
    static String type(String path) {
        if (path.endsWith("/ssl/msecure_ssl.html")) {
            return "text/plain; charset=UTF-8";
        }
        return path.contains("/list/API/mellelix_") ? "application/json; charset=UTF-8" : "text/html; charset=UTF-8";
    }

    /**
     * The answer to one request. form holds the decoded fields; rawBody the request body as sent
     * (the guest order form is EUC-KR); headers the request headers.
     */
    synchronized String reply(String path, Map<String, String> form, byte[] rawBody, Map<String, List<String>> headers)
            throws UnsupportedEncodingException {
        if (path.endsWith("/ssl/msecure_ssl.html")) {
            // id and password arrive URL-encoded as EUC-KR inside the form
            String shopId = form.get("sslid");
            if (!shop.settings.containsKey(shopId) || form.get("id") == null || form.get("passwd") == null) {
                return "N";
            }
            String msecureKey = UUID.randomUUID().toString().replace("-", "");
            String mkey = Integer.toHexString(msecureKey.hashCode());
            sslKeys.put(msecureKey, new String[]{mkey, shopId,
                    URLDecoder.decode(form.get("id"), "EUC-KR"), URLDecoder.decode(form.get("passwd"), "EUC-KR")});
            return "Y|" + msecureKey + "|" + mkey;
        }
        if (path.endsWith("/list/API/mellelix_login.html")) {
            return login(form);
        }
        if (path.endsWith("/list/API/mellelix_info.html")) {
            String shopId = form.get("admin_id");
            if (!shop.settings.containsKey(shopId)) {
                return "{\"result\":\"false\",\"msg\":" + msg("잘못된 요청입니다.") + "}";
            }
            if ("get_join_contract".equals(form.get("type"))) {
                StringBuilder data = new StringBuilder("[");
                for (String t : terms.getOrDefault(shopId, new ArrayList<String>())) {
                    data.append(data.length() > 1 ? "," : "").append(ShopServer.quote(t));
                }
                return "{\"result\":\"true\",\"data\":" + data.append("]") + "}";
            }
            String userId = base64(form.get("user_id"), StandardCharsets.UTF_8);
            String inviteId = base64(form.get("invite_id"), StandardCharsets.UTF_8);
            boolean valid = accounts.containsKey(shopId + "|" + inviteId) && !inviteId.equals(userId);
            return "{\"result\":\"true\",\"invite_result\":\"" + valid + "\",\"msg\":"
                    + msg(valid ? "추천인 " + inviteId + " 님이 확인되었습니다." : "존재하지 않는 추천인 아이디입니다.") + "}";
        }
        if (path.endsWith("/list/API/mellelix_join.html")) {
            // find_id_password: name (Base64 of EUC-KR) and email must both match a member
            String shopId = form.get("admin_id");
            String name = base64(form.get("user_name"), java.nio.charset.Charset.forName("EUC-KR"));
            String email = form.getOrDefault("email", "");
            for (Map.Entry<String, Account> e : accounts.entrySet()) {
                Account a = e.getValue();
                if (e.getKey().startsWith(shopId + "|") && a.name.equals(name) && a.email.equalsIgnoreCase(email)) {
                    mails.add(a.email + "|" + a.id);
                    return "{\"result\":\"true\",\"msg\":" + msg("회원님의 아이디는 " + a.id + " 입니다.\n비밀번호 재설정 안내를 "
                            + a.email + " 로 보냈습니다.") + "}";
                }
            }
            return "{\"result\":\"false\",\"msg\":" + msg("입력하신 정보와 일치하는 회원이 없습니다.") + "}";
        }
        if (path.endsWith("/m/member.html")) {
            String[] session = sessions.get(form.get("msecure_key"));
            if (session == null || !session[0].equals(form.get("mkey"))
                    || !"MelleLix".equals(first(headers, "MelleLix")) || !"ANDROID".equals(first(headers, "OS"))) {
                return "<html><body><h2>로그인이 필요합니다</h2></body></html>";
            }
            return "<html><body><h2>" + accounts.get(session[1]).name + " 님, 환영합니다</h2></body></html>";
        }
        if (path.endsWith("/m/order_list.html")) {
            Map<String, String> order = new LinkedHashMap<>();
            for (String pair : new String(rawBody, StandardCharsets.ISO_8859_1).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    order.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "EUC-KR"));
                }
            }
            String[] found = orders.get(order.get("order_number"));
            if (!"guest".equals(order.get("order_type")) || found == null || !found[0].equals(order.get("order_name"))) {
                return "<html><body><h2>주문 내역이 없습니다</h2></body></html>";
            }
            return "<html><body><h2>주문 " + order.get("order_number") + "</h2><p>" + found[0] + " 님: " + found[1]
                    + "</p></body></html>";
        }
        // social sign-in: a plain stand-in page that shows what the app handed over
        String provider = path.substring(path.lastIndexOf("login_") + 6, path.length() - 5);
        return "<html><body><h2>" + provider + " 로그인 (stand-in)</h2><p>login_device=" + form.get("login_device")
                + "</p><p>invite_user=" + form.get("invite_user") + "</p><p>returnurl=" + form.get("returnurl")
                + "</p></body></html>";
    }

    /** mellelix_login: the keys of the SSL step, checked against the account they name */
    private String login(Map<String, String> form) throws UnsupportedEncodingException {
        String[] ssl = sslKeys.remove(form.getOrDefault("msecure_key", ""));
        if (!"Y".equals(form.get("success")) || ssl == null || !ssl[0].equals(form.get("mkey"))
                || !ssl[1].equals(form.get("db"))) {
            return "{\"result\":\"false\",\"msg\":" + msg("인증 정보가 올바르지 않습니다.") + "}";
        }
        Account a = accounts.get(ssl[1] + "|" + ssl[2]);
        if (a == null || !a.password.equals(ssl[3])) {
            return "{\"result\":\"false\",\"msg\":" + msg("아이디 또는 비밀번호가 일치하지 않습니다.") + "}";
        }
        // invite_user: Base64 of the EUC-KR URL-encoded invite id; kept when it names another member
        String invite = URLDecoder.decode(base64(form.get("invite_user"), StandardCharsets.UTF_8), "EUC-KR").trim();
        if (!invite.isEmpty() && !invite.equals(a.id) && accounts.containsKey(ssl[1] + "|" + invite)) {
            a.invitedBy = invite;
        }
        String msecureKey = UUID.randomUUID().toString().replace("-", "");
        String mkey = Integer.toHexString(msecureKey.hashCode());
        sessions.put(msecureKey, new String[]{mkey, ssl[1] + "|" + a.id});
        Map<String, String> reply = new LinkedHashMap<>();
        reply.put("result", "true");
        reply.put("msg", "");
        reply.put("msecure_key", msecureKey);
        reply.put("mkey", mkey);
        reply.put("push_agree", a.pushAgree);
        reply.put("user_name", URLEncoder.encode(a.name, "EUC-KR"));
        return ShopServer.toJson(reply);
    }

    private static String msg(String text) throws UnsupportedEncodingException {
        return ShopServer.quote(URLEncoder.encode(text, "UTF-8"));
    }

    private static String base64(String value, java.nio.charset.Charset charset) {
        if (value == null || value.isEmpty()) {
            return "";
        }
        return new String(Base64.getMimeDecoder().decode(value), charset);
    }

    private static String first(Map<String, List<String>> headers, String name) {
        for (Map.Entry<String, List<String>> e : headers.entrySet()) {
            if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                return e.getValue().get(0);
            }
        }
        return null;
    }
}
