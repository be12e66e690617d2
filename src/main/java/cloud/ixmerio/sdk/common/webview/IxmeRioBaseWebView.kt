package cloud.ixmerio.sdk.common.webview

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * SDK 웹뷰의 공통 바탕: 자바스크립트와 DOM storage 를 켠다.
 */
@SuppressLint("SetJavaScriptEnabled")
open class IxmeRioBaseWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : WebView(context, attrs, defStyleAttr) {
    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.mediaPlaybackRequiresUserGesture = false
    }
}
