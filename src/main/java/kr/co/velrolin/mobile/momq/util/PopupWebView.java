package kr.co.velrolin.mobile.momq.util;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 팝업창으로 표시하는 WebView 에 대한 처리
 *
 *
 */
public class PopupWebView extends WebView {
    /**
     * The client is kept here so that closeWindow and getWebChromeClient can reach it. It is null
     * until setWebChromeClient is called.
     */
    private WebChromeClient chromeClient;

    public PopupWebView(Context context) {
        super(context);
    }

    /**
     * 팝업 닫기.
     */
    public void closeWindow() {
        // setWebChromeClient must have been called first.
        chromeClient.onCloseWindow(this);
    }

    /**
     * 다른 앱(다운로드, 앱 링크)으로 넘긴 뒤: 이전 페이지가 있으면 그리로, 없으면(그 링크만 열려고 연 팝업) 팝업을 닫는다.
     */
    public void afterExternalLaunch() {
        if (canGoBack()) {
            goBack();
        } else if (chromeClient != null) {
            closeWindow();
        }
    }

    @Override
    public WebChromeClient getWebChromeClient() {
        return chromeClient;
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        this.chromeClient = client;

        super.setWebChromeClient(client);
    }
}
