package cloud.ixmerio.sdk.common.webview

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * SDK 웹뷰의 WebViewClient. 페이지 이동은 웹뷰 안에서 처리한다.
 */
open class IxmeRioWebViewClient : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean = false
}
