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
