/*
 * Hosts a WebView inside a ConstraintLayout, loads a landing page into it and passes the page's
 * requests on to one host-supplied Listener. The page reaches native code through a JavaScript
 * interface registered under a fixed name. Most of its callbacks forward straight to the listener,
 * while a few also update SDK-wide state on IxmeRio. setConfiguration turns a JSON payload into
 * campaign, brand, config, aspect-ratio, mode and info callbacks, then ends with
 * completeConfiguration. A downward fling on the view asks for picture-in-picture unless the page
 * has turned swipe-down off. Listener calls are skipped while no listener is set, so setListener
 * should come before setLandingUrl.
 */
package cloud.ixmerio.sdk

import android.annotation.SuppressLint
import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.GestureDetectorCompat
import cloud.ixmerio.sdk.common.IxmeRioCommonError
import cloud.ixmerio.sdk.common.extension.debugIxmeRioLog
import cloud.ixmerio.sdk.common.extension.errorIxmeRioLog
import cloud.ixmerio.sdk.common.webview.IxmeRioWebViewClient
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import org.json.JSONException
import org.json.JSONObject
import kotlin.math.abs

/**
 * 플레이어 프리뷰용 웹뷰 컨테이너입니다.
 */
class IxmeRioPlayerPreviewWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * The ratio starts at 9:16 and changes only when setVideoAspectRatio parses a new pair in
     * full.
     */
    private var videoNumerator = 9
    private var videoDenominator = 16
    /**
     * Rebuilds the string from the stored pair, for example 16 and 9 give "16:9".
     */
    val videoAspectRatio get() = "$videoNumerator:$videoDenominator"
    /**
     * Needs exactly two colon-separated integers. "16:9" stores 16 and 9, while "16:x", "4:3:1" or
     * null leave both parts unchanged. Zero and negative integers are accepted as they are.
     */
    private fun setVideoAspectRatio(value: String?) {
        value?.split(":")?.takeIf { it.size == 2 }?.also { (numerator,denominator) ->
            videoNumerator = numerator.toIntOrNull()?.takeIf { denominator.toIntOrNull() != null } ?: return
            videoDenominator = denominator.toIntOrNull() ?: return
            debugIxmeRioLog("videoNumerator=$videoNumerator, videoDenominator=$videoDenominator")
        }
    }

    /**
     * Inflating with this as the root attaches the layout to this view. The first access happens
     * in setupWebView during init.
     */
    private val view by lazy {
        View.inflate(context, R.layout.view_player_webview_ixmerio, this)
    }

    private val webView by lazy {
        view.findViewById<WebView>(R.id.webView)
    }

    /**
     * Starts enabled and is changed only by the page through setSwipeDown. onFling checks it.
     */
    private var isSwipeDown = true

    /**
     * A fling counts only if it is mostly vertical, moves down more than 300 px, is faster than 40
     * px/s and swipe-down is enabled. For example, moving from y=100 to y=500 with a 50 px x shift
     * gives diffY=400, which is above 300 and above 50, so onPIPClicked fires.
     */
    private val gestureDetector: GestureDetectorCompat by lazy {
        GestureDetectorCompat(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onFling(
                event1: MotionEvent?,
                event2: MotionEvent,
                velocityX: Float,
                velocityY: Float
            ): Boolean {
                // The start event can be null, and without it no distance can be measured.
                event1 ?: return false
                val diffX: Float = event2.x - event1.x
                val diffY: Float = event2.y - event1.y
                if (abs(diffY) > abs(diffX) && diffY > 300 && abs(velocityY) > 40 && isSwipeDown) {
                    listener?.onPIPClicked()
                }
                // Returns false whether or not PIP fired, so the fling is not reported as handled.
                return false
            }
        })
    }

    /**
     * Runs before the listener property's initializer below. Nothing in setupWebView may therefore
     * touch listener synchronously.
     */
    init {
        setupWebView()
    }

    private var listener: Listener? = null

    private fun setupWebView() {
        // Alerts and confirms are answered at once and no dialog is shown. A JavaScript confirm()
        // always gets true.
        webView.webChromeClient = object : WebChromeClient() {
            override fun onJsAlert(
                view: WebView?,
                url: String?,
                message: String?,
                result: JsResult?
            ): Boolean {
                result?.confirm()
                return true
            }

            override fun onJsConfirm(
                view: WebView?,
                url: String?,
                message: String?,
                result: JsResult?
            ): Boolean {
                result?.confirm()
                return true
            }

            // Forwards the WebView's 0 to 100 progress value unchanged.
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                listener?.onWebViewLoadingProgressChanged(newProgress)
            }
        }
        webView.webViewClient = object : IxmeRioWebViewClient() {
            // The base client runs first, and only then is the listener told the page finished.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                listener?.onWebViewPageFinished()
            }
        }
        // The page calls this object by the name "IxmeRioAppInterface", so renaming it breaks
        // every call from the page.
        webView.addJavascriptInterface(
            IxmeRioAppInterface(webView, object : IxmeRioAppInterfaceListener {

                // Forwards the raw string without parsing it, so videoAspectRatio here keeps its
                // previous value.
                override fun onConfigReceived(videoAspectRatio: String) {
                    listener?.onAspectRatio(videoAspectRatio)
                }

                override fun navigation(url: String?) {
                    listener?.navigation(url)
                }

                override fun openDeeplink(scheme: Uri) {
                    listener?.openDeeplink(scheme.toString())
                }

                override fun close() {
                    listener?.close()
                }

                override fun error(error: IxmeRioCommonError) {
                    listener?.error(error)
                }

                override fun setScreenOrientation(type: String) {

                }

                override fun setIsPlayingVideo(isPlaying: Boolean) {
                    //DO NOTHING
                }

                // Answers the page synchronously and reports false while no listener is set.
                override fun isPlaying(): Boolean {
                    return listener?.isPlaying() ?: false
                }

                // Like isPlaying, this reports false while no listener is set.
                override fun isMuted(): Boolean {
                    return listener?.isMuted() ?: false
                }

                override fun playSound(alias: String, data: String) {
                    listener?.playSound(alias, data)
                }

                override fun stopSound(alias: String) {
                    //DO NOTHING
                }

                override fun vibrate(kind: String) {
                    listener?.onVibrate(kind)
                }

                override fun setPlaybackSpeed(speed: Float) {
                    //DO NOTHING
                }

                override fun setUserName(username: String) {
                    listener?.setUserName(username)
                }

                override fun written(length: Int) {
                    listener?.written(length)
                }

                override fun customAction(json: JSONObject) {
                    listener?.customAction(json)
                }

                override fun play() {
                    listener?.play()
                }

                override fun pause() {
                    listener?.pause()
                }

                override fun seekTo(position: Float) {
                    listener?.seekTo(position)
                }

                override fun reloadVideo() {
                    listener?.reloadVideo()
                }

                override fun videoInitialized() {
                    listener?.videoInitialized()
                }

                // An empty key is ignored. Otherwise the key is stored on IxmeRio before the
                // listener hears of the redirect.
                override fun willRedirectCampaign(campaignKey: String) {
                    if (campaignKey.isNotEmpty()) {
                        IxmeRio.setCampaignKey(campaignKey)
                        listener?.willRedirectCampaign(campaignKey)
                    }
                }

                // Only records the flag on IxmeRio. The listener is not told.
                override fun onSuccessCampaignJoin() {
                    IxmeRio.setSuccessCampaignJoin(true)
                }

                override fun downloadCoupon(couponKey: String?) {
                    listener?.downloadCoupon(couponKey)
                }

                override fun onPIPClicked() {
                    listener?.onPIPClicked()
                }

                override fun onClickShareButton(shareData: IxmeRioPlayerShareData) {
                    listener?.onClickShareButton(shareData)
                }

                override fun setLiveStreamUrl(url: String?) {
                    listener?.setLiveStreamUrl(url)
                }

                // Stored locally first, because onFling reads this flag. Then it is forwarded.
                override fun setSwipeDown(isEnabled: Boolean) {
                    isSwipeDown = isEnabled
                    listener?.setSwipeDown(isEnabled)
                }

                override fun onChatClicked() {
                    listener?.onChatClicked()
                }

                override fun playVideoByWeb() {
                    listener?.playVideoByWeb()
                }

                // An "EVENT_LOG" payload is logged and sent as an event only if it parses into log
                // data. Every command, "EVENT_LOG" included, is then passed to the handler's
                // onReceivedCommand.
                override fun onReceivedCommand(context: Context, command: String, data: JSONObject) {
                    when (command) {

                        "EVENT_LOG" -> {
                            IxmeRioLog.Data.fromJSONObject(data)?.let {
                                IxmeRio.handler?.log(it)
                                IxmeRio.handler?.onEvent(context, it)
                            }
                        }

                    }
                    IxmeRio.handler?.onReceivedCommand(context, command, data)
                }

                override fun onCampaignStatusChanged(status: String) {
                    listener?.onCampaignStatusChanged(status)
                }

                override fun posterImageDownload(posterImageUrl: String?) {
                    listener?.onPosterImage(posterImageUrl)
                }

                override fun setVideoMute(isMuted: Boolean) {
                    listener?.setVideoMute(isMuted)
                }

                // Android calls JavaScript interface methods off the main thread. Posting to the
                // WebView moves the parsing and every listener call onto its thread.
                override fun setConfiguration(payload: String) {
                    webView.post {
                        try {
                            // A payload that is not a JSON object throws JSONException here. That
                            // skips all callbacks except completeConfiguration(false).
                            JSONObject(payload).also { jsonObject ->
                                val campaignInternal = try {
                                    // A Gson failure is swallowed and gives null, so the callbacks
                                    // below still run with missing data.
                                    GsonBuilder().serializeNulls().create()
                                        .fromJson<IxmeRioPlayerCampaignInternal>(
                                            jsonObject.toString(),
                                            object :
                                                TypeToken<IxmeRioPlayerCampaignInternal>() {}.type
                                        )
                                } catch (ignored: Exception) {
                                    null
                                }
                                // The same configJson is read three times, into campaign, brand
                                // and campaign-config types. If it is not a valid JSON object, the
                                // outer catch reports failure before the aspect ratio is sent.
                                campaignInternal?.configJson?.also { configJson ->
                                    val campaignJson = JSONObject(configJson)
                                    val campaign = try {
                                        GsonBuilder().serializeNulls().create().fromJson<IxmeRioPlayerCampaign>(
                                            campaignJson.toString(),
                                            object : TypeToken<IxmeRioPlayerCampaign>() {}.type
                                        )
                                    } catch (ignored: Exception) {
                                        null
                                    }
                                    // Sent even when parsing gave null.
                                    listener?.onCampaign(campaign)


                                    val brandJSON = JSONObject(configJson)
                                    val brand = try {
                                        GsonBuilder().serializeNulls().create().fromJson<IxmeRioPlayerBrand>(
                                            brandJSON.toString(),
                                            object : TypeToken<IxmeRioPlayerBrand>() {}.type
                                        )
                                    } catch (ignored: Exception) {
                                        null
                                    }
                                    // The brand may be null when Gson fails, and it is still
                                    // delivered.
                                    listener?.onBrand(brand)


                                    val campaignConfigJson = JSONObject(configJson)
                                    val campaignConfig = try {
                                        GsonBuilder().serializeNulls().create()
                                            .fromJson<IxmeRioPlayerCampaignConfig>(
                                                campaignConfigJson.toString(),
                                                object :
                                                    TypeToken<IxmeRioPlayerCampaignConfig>() {}.type
                                            )
                                    } catch (ignored: Exception) {
                                        null
                                    }
                                    // Sent only when parsing succeeded, because onCampaignMetaData
                                    // takes a non-null config.
                                    campaignConfig?.also { listener?.onCampaignMetaData(it) }
                                }
                                // With a ratio present, the stored pair is reported after parsing,
                                // so "16:9" reports "16:9" but "wide" reports the previous pair.
                                // With no ratio, the literal "9:16" is reported whatever is
                                // stored.
                                campaignInternal?.videoAspectRatio?.also {
                                    setVideoAspectRatio(it)
                                    listener?.onAspectRatio(videoAspectRatio)
                                } ?: run {
                                    listener?.onAspectRatio("9:16")
                                }
                                // A missing config or flag counts as not replay.
                                listener?.setMode(campaignInternal?.isReplay ?: false)
                                // A missing config or info map yields an empty JSONObject rather
                                // than null.
                                listener?.onCampaignInfo(JSONObject(campaignInternal?.campaignInfo ?: emptyMap<String, Any>()))
                                // Comes last, after every other configuration callback for this
                                // payload.
                                listener?.completeConfiguration(true)
                            }
                        } catch (e: JSONException) {
                            // Only JSONException is caught here. Gson errors were already turned
                            // into null above.
                            errorIxmeRioLog(e)
                            listener?.completeConfiguration(false)
                        }
                    }
                }

                // Reports a fixed version string to the page.
                override fun getLibraryVersionName(): String {
                    return "1.7.1.1"
                }

                // The returned callback is a no-op, so any web log lines passed to it are dropped.
                override fun getWebLogCallback(): (String) -> Unit {
                    return {}
                }

                override fun onChangedVideoExpanded(boolean: Boolean) {

                }

                override fun onChangedActivityType(type: String) {
                    listener?.onChangedActivityType(type)
                }

                override fun setVideoPosition(
                    x: Int,
                    y: Int,
                    width: Int,
                    height: Int,
                    shouldHideVideoPlayer: Boolean
                ) {

                }
            }), "IxmeRioAppInterface"
        )
    }

    /**
     * The WebView cannot be reused after this. The lazy property keeps returning the destroyed
     * instance.
     */
    fun destroy() {
        webView.destroy()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The gesture detector sees every touch first, and the base handling runs whenever the
        // detector returns false.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event)
    }

    fun setLandingUrl(landingUrl: String?) {
        // A null URL returns early and nothing is loaded.
        webView.loadUrl(landingUrl ?: return)
    }

    fun setListener(listener: Listener) {
        // Only one listener is kept, and each call replaces the previous one.
        this.listener = listener
    }


    /**
     * 플레이어 프리뷰의 이벤트 리스너입니다.
     */
    abstract class Listener {

        open fun setUserName(userName: String?) {

        }

        open fun downloadCoupon(couponId: String?) {

        }

        open fun onPIPClicked() {

        }

        open fun customAction(json: JSONObject) {

        }

        open fun onCampaignStatusChanged(status: String?) {

        }

        open fun written(length: Int) {

        }

        /**
         * Gets null when the config could not be read as a brand.
         */
        abstract fun onBrand(brand: IxmeRioPlayerBrand?)

        /**
         * Called only with a successfully parsed config, and not at all on failure.
         */
        abstract fun onCampaignMetaData(campaignConfig: IxmeRioPlayerCampaignConfig)

        /**
         * Gets null when the config could not be read as a campaign.
         */
        abstract fun onCampaign(campaignConfig: IxmeRioPlayerCampaign?)

        abstract fun setLiveStreamUrl(videoUrl: String?)

        abstract fun error(error: IxmeRioCommonError)

        abstract fun close()

        open fun navigation(navigation: String?) {

        }

        open fun openDeeplink(scheme: String) {

        }

        abstract fun playVideoByWeb()

        /**
         * Gets a "numerator:denominator" string, either from setConfiguration or raw from the
         * page's onConfigReceived.
         */
        abstract fun onAspectRatio(value: String)

        abstract fun onPosterImage(posterImageUrl: String?)

        open fun onClickShareButton(data: IxmeRioPlayerShareData) {

        }

        open fun setVideoMute(isMuted: Boolean) {

        }

        open fun onCampaignInfo(info: JSONObject?) {

        }

        /**
         * Gets true after the other configuration callbacks, or false when the payload or its
         * config is not a valid JSON object.
         */
        abstract fun completeConfiguration(success: Boolean)

        abstract fun videoInitialized()

        open fun willRedirectCampaign(campaignKey: String) {

        }

        open fun setIsPlayingVideo(isPlaying: Boolean) {

        }

        open fun setSwipeDown(isEnabled: Boolean) {

        }

        abstract fun pause()

        abstract fun play()

        open fun reloadVideo() {

        }

        open fun onChatClicked() {

        }

        open fun seekTo(position: Float) {

        }

        /**
         * Gets false when the configuration has no replay flag.
         */
        open fun setMode(isReplay: Boolean) {

        }

        open fun onChangedActivityType(activityType: String) {

        }

        open fun onVibrate(kind: String) {

        }

        open fun playSound(alias: String, data: String) {

        }

        /**
         * Gets the WebView's load progress from 0 to 100.
         */
        abstract fun onWebViewLoadingProgressChanged(progress: Int)

        abstract fun onWebViewPageFinished()

        /**
         * The page queries this synchronously through the interface, so it should answer quickly.
         */
        abstract fun isMuted(): Boolean

        /**
         * Also queried synchronously by the page. A missing listener counts as not playing.
         */
        abstract fun isPlaying(): Boolean

    }

}
