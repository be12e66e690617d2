package kr.co.velrolin.mobile.momq.util;

import org.apache.http.NameValuePair;

import java.util.List;

/**
 * HttpRequestHelper2 와 같은 요청에 WebView 의 쿠키 문자열을 Cookie 헤더로 함께 보낸다.
 */
public class HttpRequestWithCookieHelper {

    public String requestWithCookie(String url, int method, List<? extends NameValuePair> params, String cookie) {
        return HttpRequestHelper2.send(url, method, params, cookie);
    }
}
