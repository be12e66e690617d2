package kr.co.velrolin.mobile.momq.util;

import android.os.Handler;
import android.webkit.WebView;

/**
 * 앱 실행 중 화면들이 함께 쓰는 상태: 쇼핑몰 로그인 여부, 푸시함 표시 여부, 로그인 창 상태,
 * 메인 WebView 와 JS 브리지 핸들러.
 */
public class AppSession {

    public enum PageType {
        NONE,
        LOGIN
    }

    private static AppSession instance;

    private boolean connected;
    private boolean hidden;
    private boolean loading;
    private boolean pushEnabled;
    private PageType currentPage = PageType.NONE;
    private String tag;
    private String header;
    private String title;
    private String url;
    private String subUrl;
    private WebView webView;
    private Handler jsBridge;

    public static synchronized AppSession getInstance() {
        if (instance == null) {
            instance = new AppSession();
        }
        return instance;
    }

    /** 쇼핑몰 로그인 여부 (메인 페이지가 한 글자 confirm 으로 알려 준다) */
    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    /** 푸시함(PushHistoryActivity) 이 앞에 있는 동안 true */
    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }

    public void setPushEnabled(boolean pushEnabled) {
        this.pushEnabled = pushEnabled;
    }

    public PageType getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(PageType currentPage) {
        this.currentPage = currentPage;
    }

    /** 로그인 창을 연 페이지 URL */
    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /** 로그인 후 돌아갈 URL */
    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    /** 로그인 결과: msecure key */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** 로그인 결과: mkey */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** 로그인 결과: 이동할 direct link */
    public String getSubUrl() {
        return subUrl;
    }

    public void setSubUrl(String subUrl) {
        this.subUrl = subUrl;
    }

    public WebView getWebView() {
        return webView;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public Handler getJsBridge() {
        return jsBridge;
    }

    public void setJsBridge(Handler jsBridge) {
        this.jsBridge = jsBridge;
    }
}
