/*
 * Sends one HTTP request and returns the response body as UTF-8 text, or null on a non-200 status
 * or any exception. requestWithParams calls send with no cookie; send builds the query through
 * encode, puts it in the URL or the POST body, and disconnects any opened connection in finally.
 */
package kr.co.velrolin.mobile.momq.util;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * 서버 요청 도우미. method 2 는 POST(폼 파라미터를 본문으로), 그 밖의 값은 GET(파라미터를 쿼리로).
 * 응답 본문을 돌려주고, 실패하면 null.
 */
public class HttpRequestHelper2 {

    public static final int GET = 1;
    /**
     * send compares method only with this value; GET and every other number take the query-string
     * path.
     */
    public static final int POST = 2;

    public String requestWithParams(String url, int method, List<? extends NameValuePair> params) {
        return send(url, method, params, null);
    }

    static String send(String url, int method, List<? extends NameValuePair> params, String cookie) {
        HttpURLConnection conn = null;
        try {
            String query = encode(params);
            if (method != POST && query.length() > 0) {
                // A URL ending in ?x=2 with one pair a=1 becomes ...?x=2&a=1; an empty query
                // leaves the URL unchanged.
                url = url + (url.contains("?") ? "&" : "?") + query;
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            if (cookie != null) {
                conn.setRequestProperty("Cookie", cookie);
            }
            if (method == POST) {
                conn.setRequestMethod("POST");
                // The body must be written before getResponseCode, which sends the request.
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(query.getBytes("UTF-8"));
                out.close();
            }
            // Even another 2xx status, such as 204, yields null without reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                body.write(buf, 0, n);
            }
            in.close();
            // Decoding the whole buffer once keeps multi-byte characters split across 4096-byte
            // reads intact.
            return body.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String encode(List<? extends NameValuePair> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        if (params != null) {
            for (NameValuePair p : params) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // A null value encodes as an empty string, so the pair (q, null) becomes "q=".
                sb.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }
}
