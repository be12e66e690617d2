/*
 * Bridges calls from JavaScript in a WebView page to the native IxmeRioAppInterfaceListener. Each
 * @JavascriptInterface method is called by the WebView on a background thread, so nearly every
 * method re-posts its work to the WebView's UI thread with webView.post, logs the call through
 * log, and forwards its arguments to the listener. onReceiveIxmerioEvent is a generic channel: it
 * parses an event JSON with a name and metadata, sends user-callback events to onReceivedCommand,
 * and otherwise picks a payload parser by event name. Chat-input clicks go through a throttled
 * function when a lifecycle owner is available at construction.
 */
package cloud.ixmerio.sdk

import android.net.Uri
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.annotation.Keep
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import cloud.ixmerio.sdk.common.IxmeRioCommonError
import cloud.ixmerio.sdk.common.extension.debugIxmeRioLog
import cloud.ixmerio.sdk.common.extension.errorIxmeRioLog
import cloud.ixmerio.sdk.common.extension.throttleFirst
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

/**
 * webView serves two roles: it finds the lifecycle owner when the object is built, and it posts
 * each bridged call to the UI thread. listener receives every forwarded call.
 */
class IxmeRioAppInterface(
    private val webView: WebView,
    private val listener: IxmeRioAppInterfaceListener
) {

    @Keep
    private data class ParsingShareCampaign(
        val campaignKey: String?,
        val title: String?,
        val description: String?,
        val posterUrl: String?,
    )

    /**
     * Top-level share payload. The campaignKey read at the top level is the one forwarded, not
     * campaign.campaignKey.
     */
    @Keep
    private data class ParsingShareData(
        val campaign: ParsingShareCampaign?,
        val campaignKey: String?,
        val shareUrl: String?,
    )

    /**
     * Gson target for the ON_CHANGED_ACTIVITY_TYPE payload. A missing activityType stays null and
     * suppresses the callback.
     */
    @Keep
    private data class ParsingChangedActivityType(
        val activityType: String?,
    )

    // Throttled while the WebView has a lifecycle owner, otherwise called directly.
    private val showChatInput: (Unit) -> Unit =
        webView.findViewTreeLifecycleOwner()
            ?.lifecycleScope
            ?.run {
                // Logging is inside the throttled lambda, so a call that the throttle drops is not
                // logged either.
                val onClick: (Unit) -> Unit = {
                    log("SHOW_CHAT_INPUT")
                    listener.onChatClicked()
                }
                // The owner is looked up once, at construction. If the WebView has no view-tree
                // lifecycle owner at that moment, the unthrottled fallback below is used for the
                // life of this object.
                throttleFirst(coroutineScope = this@run, destinationFunction = onClick)
            }
                ?: { _: Unit ->
                    log("SHOW_CHAT_INPUT")
                    listener.onChatClicked()
                }

    /**
     * Builds "JavascriptInterface.NAME(value)"; for example, log("WRITTEN", "320") yields
     * "JavascriptInterface.WRITTEN(320)", and the default empty value yields
     * "JavascriptInterface.WRITTEN()".
     */
    private fun log(name: String, value: String = ""){
        "JavascriptInterface.$name($value)".run {
            debugIxmeRioLog(this)
            // Runs on whichever thread called log: the UI thread for posted calls, but the bridge
            // thread for GET_SDK_VERSION.
            listener.webLogCallback.invoke(this)
        }
    }

    @JavascriptInterface
    fun SHOW_NATIVE_DEBUG() {
        // Only logs; the listener is not notified.
        webView.post {
            log("SHOW_NATIVE_DEBUG")
        }
    }

    @JavascriptInterface
    fun WRITTEN(height: Int) {
        // Bridge methods run off the main thread, so the work is posted to the UI thread before
        // the listener is touched.
        webView.post {
            log("WRITTEN", height.toString())
            listener.written(height)
        }
    }

    @JavascriptInterface
    fun ERROR(code: String, message: String) {
        webView.post {
            log("ERROR","$code, $message")
            // A non-numeric code such as "E1" is logged and then dropped; "404" becomes
            // IxmeRioCommonError(404, message).
            val errNo = code.toIntOrNull() ?: return@post
            listener.error(IxmeRioCommonError(errNo, message))
        }
    }

    @JavascriptInterface
    fun SHOW_CHAT_INPUT() {
        webView.post {
            // Logging happens inside showChatInput, not here.
            showChatInput.invoke(Unit)
        }
    }

    @JavascriptInterface
    fun DISABLE_SWIPE_DOWN() {
        webView.post {
            log("DISABLE_SWIPE_DOWN")
            listener.setSwipeDown(false)
        }
    }

    @JavascriptInterface
    fun ENABLE_SWIPE_DOWN() {
        webView.post {
            log("ENABLE_SWIPE_DOWN")
            listener.setSwipeDown(true)
        }
    }

    @JavascriptInterface
    fun NAVIGATION(webURL: String?) {
        webView.post {
            log("NAVIGATION",if(webURL == null)"null" else "'$webURL'")
            if (webURL != null) {
                listener.navigation(webURL.trim())
            }
        }
    }

    @JavascriptInterface
    fun DOWNLOAD_COUPON(couponText: String?) {
        webView.post {
            // A null coupon is logged as "null" and not forwarded.
            log("DOWNLOAD_COUPON",couponText?:"null")
            if (couponText != null) {
                listener.downloadCoupon(couponText)
            }
        }
    }

    @JavascriptInterface
    fun CUSTOM_ACTION(json: String) {
        webView.post {
            log("CUSTOM_ACTION", json)
            // Invalid JSON is logged as an error and the listener is not called.
            val jsonObject = try {
                JSONObject(json)
            } catch (e: Exception) {
                errorIxmeRioLog(e)
                return@post
            }
            listener.customAction(jsonObject)
        }
    }


    @JavascriptInterface
    fun ENTER_PIP() {
        webView.post {
            log("ENTER_PIP")
            listener.onPIPClicked()
        }
    }

    @JavascriptInterface
    fun SET_POSTER_URL(url : String?) {
        webView.post {
            log("SET_POSTER_URL",if(url == null)"null" else "'$url'")
            // Unlike NAVIGATION, a null URL is passed through to the listener.
            listener.posterImageDownload(url)
        }
    }

    @JavascriptInterface
    fun SET_LIVE_STREAM_URL(url: String?) {
        webView.post {
            log("SET_LIVE_STREAM_URL",if(url == null)"null" else "'$url'")
            listener.setLiveStreamUrl(url)
        }
    }

    @JavascriptInterface
    fun SET_VIDEO_MUTE(isMuted: Boolean) {
        webView.post {
            log("SET_VIDEO_MUTE","isMuted=$isMuted")
            listener.setVideoMute(isMuted)
        }
    }

    @JavascriptInterface
    fun SYSTEM_INIT() {
        webView.post{
            log("SYSTEM_INIT")
            listener.videoInitialized()
        }
    }

    @JavascriptInterface
    fun SET_VIDEO_CURRENT_TIME(sec: Float) {
        webView.post {
            log("SET_VIDEO_CURRENT_TIME", sec.toString())
            listener.seekTo(sec)
        }
    }

    @JavascriptInterface
    fun SET_IS_PLAYING_VIDEO(playing: Boolean) {
        webView.post {
            log("SET_IS_PLAYING_VIDEO", playing.toString())
            listener.setIsPlayingVideo(playing)
        }
    }

    @JavascriptInterface
    fun GET_SDK_VERSION(): String {
        // Not posted, because the value must be returned synchronously to the JavaScript caller;
        // this runs on the bridge thread.
        log("GET_SDK_VERSION")
        return listener.libraryVersionName
    }


    @JavascriptInterface
    fun RELOAD_VIDEO() {
        webView.post {
            log("RELOAD_VIDEO")
            listener.reloadVideo()
        }
    }

    @JavascriptInterface
    fun PLAY_VIDEO() {
        webView.post {
            log("PLAY_VIDEO")
            listener.playVideoByWeb()
        }
    }


    @JavascriptInterface
    fun PAUSE_VIDEO() {
        webView.post {
            log("PAUSE_VIDEO")
            listener.pause()
        }
    }

    @JavascriptInterface
    fun CLOSE() {
        webView.post {
            log("CLOSE")
            listener.close()
        }
    }

    @JavascriptInterface
    fun SET_USER_NAME(name: String) {
        webView.post {
            log("SET_USER_NAME", name)
            listener.setUserName(name)
        }
    }

    @JavascriptInterface
    fun ON_CAMPAIGN_STATUS_CHANGED(status: String) {
        webView.post {
            log("ON_CAMPAIGN_STATUS_CHANGED", status)
            listener.onCampaignStatusChanged(status)
        }
    }

    @JavascriptInterface
    fun SET_CONF(conf: String) {
        webView.post {
            log("SET_CONF", conf)
            listener.setConfiguration(conf)
        }
    }

    @JavascriptInterface
    fun DEBUG_LOG(log: String) {
        webView.post {
            // The call resolves to the log function, because the String parameter of the same name
            // cannot be invoked.
            log("DEBUG_LOG", log)
        }
    }

    companion object {
        /**
         * Value of metadata.type that marks events handled through onReceivedCommand rather than
         * the named dispatch below.
         */
        private const val USER_IMPLEMENTS_CALLBACK = "USER_IMPLEMENTS_CALLBACK"
    }


    @JavascriptInterface
    fun onReceiveIxmerioEvent(ixmerioEvent: String, payload: String?){
        webView.post{
            log("onReceiveIxmerioEvent","ixmerioEvent=$ixmerioEvent, payload=$payload")
            try {

                // Expects a shape such as {"name":"PLAY_SOUND","metadata":{"type":"..."}}.
                // getString and getJSONObject throw when a key is missing, which lands in the
                // catch at the end and skips all callbacks.
                val ixmerioEventJsonObject = JSONObject(ixmerioEvent)
                val eventName = ixmerioEventJsonObject.getString("name")
                val ixmerioEventMetadataJsonObject = ixmerioEventJsonObject.getJSONObject("metadata")
                // get returns Object, so == compares with equals; a non-string type never matches.
                if(ixmerioEventMetadataJsonObject.get("type") == USER_IMPLEMENTS_CALLBACK){
                    when(eventName){
                        "ON_SUCCESS_CAMPAIGN_JOIN" -> listener.onSuccessCampaignJoin()
                        "WILL_REDIRECT_CAMPAIGN" -> {
                            // With a null payload this returns before onReceivedCommand, so this
                            // event then never reaches it.
                            if(payload == null)return@post
                            JSONObject(payload).run {
                                // A missing "ck" key is forwarded as an empty string.
                                val ck = if(has("ck")) getString("ck") else ""
                                listener.willRedirectCampaign(ck)
                            }
                        }
                    }
                    // Receives every user-callback event, including the two handled above, after
                    // their specific callback. A null payload becomes an empty JSONObject.
                    listener.onReceivedCommand(
                        webView.context,
                        eventName,
                        JSONObject(payload?:"{}")
                    )
                    // Keeps user-callback events out of the named dispatch below.
                    return@post
                }

                // Every event in the named dispatch needs a payload, so a null payload drops the
                // event silently.
                if(payload == null)return@post

                // Names with no branch here are ignored.
                when(eventName){
                    "ON_CLICK_SHARE_BUTTON" -> {
                        // Malformed JSON yields null, and then no share callback is made.
                        val parsedShareData = try {
                            GsonBuilder().serializeNulls().create().fromJson(
                                payload,
                                object :
                                    TypeToken<ParsingShareData>() {}.type
                            ) as ParsingShareData?
                        } catch (e: Exception) {
                            null
                        }

                        if (parsedShareData != null) {
                            // The nested campaign may be absent, in which case title, description
                            // and poster URL become null while the key and shareUrl still pass
                            // through.
                            val campaignKey = parsedShareData.campaignKey
                            val campaignTitle = parsedShareData.campaign?.title
                            val campaignDescription = parsedShareData.campaign?.description
                            val posterUrl = parsedShareData.campaign?.posterUrl
                            val campaign = IxmeRioPlayerShareCampaign(campaignKey, campaignTitle, campaignDescription, posterUrl)
                            val shareUrl = parsedShareData.shareUrl
                            val shareData = IxmeRioPlayerShareData(campaign, shareUrl)
                            listener.onClickShareButton(shareData)
                        }

                    }
                    "SET_VIDEO_POSITION" -> {
                        // All five keys are required; a missing one throws before
                        // setVideoPosition, so the listener never sees a partial position.
                        JSONObject(payload).run {
                            val x = getInt("x")
                            val y = getInt("y")
                            val width = getInt("width")
                            val height = getInt("height")

                            val hasCenterCrop = getBoolean("centerCrop")
                            listener.setVideoPosition(x, y, width, height, hasCenterCrop)
                        }
                    }
                    "PLAY_SOUND" -> {
                        JSONObject(payload).run {
                            val alias = getString("alias")
                            val soundUrl = getString("url")
                            listener.playSound(alias, soundUrl)
                        }
                    }
                    "STOP_SOUND" -> {
                        JSONObject(payload).run {
                            val alias = getString("alias")
                            listener.stopSound(alias)
                        }
                    }
                    "ON_CHANGED_VIDEO_EXPANDED" -> {
                        JSONObject(payload).run {
                            val videoExpanded = getBoolean("videoExpanded")
                            listener.onChangedVideoExpanded(videoExpanded)
                        }
                    }
                    "SET_SCREEN_ORIENTATION" -> {
                        JSONObject(payload).run {
                            val orientation = getString("orientation")
                            listener.setScreenOrientation(orientation)
                        }
                    }
                    "SET_PLAYBACK_SPEED" -> {
                        JSONObject(payload).run {
                            // The JSON number is read as a double and narrowed, so 1.5 arrives as
                            // 1.5f.
                            val rate = getDouble("rate").toFloat()
                            listener.setPlaybackSpeed(rate)
                        }
                    }
                    "VIBRATE" -> {
                        JSONObject(payload).run {
                            val type = getString("type")
                            listener.vibrate(type)
                        }
                    }
                    "OPEN_DEEPLINK" -> {
                        JSONObject(payload).run {
                            val scheme = getString("scheme")
                            // Uri.parse does not validate, so any string reaches openDeeplink.
                            val uri = Uri.parse(scheme)
                            listener.openDeeplink(uri)
                        }
                    }
                    "SHOW_NATIVE_DEBUG" -> {
                    }
                    "ON_CONFIG_RECEIVED" -> {
                        JSONObject(payload).run {
                            val videoAspectRatio = getString("videoAspectRatio")
                            listener.onConfigReceived(videoAspectRatio)
                        }
                    }
                    "ON_CHANGED_ACTIVITY_TYPE" -> {
                        // Parse failure or a null activityType both end the chain at null, so
                        // onChangedActivityType is called only with a non-null string.
                        try {
                            GsonBuilder().serializeNulls().create().fromJson(
                                payload,
                                object :
                                    TypeToken<ParsingChangedActivityType>() {}.type
                            ) as ParsingChangedActivityType?
                        } catch (e: Exception) {
                            null
                        }?.activityType?.run {
                            listener.onChangedActivityType(this)
                        }
                    }
                }

            } catch (e: Exception) {
                // Catches JSON errors from any branch; they are logged and the event is dropped.
                errorIxmeRioLog(e)
            }
        }
    }




}
