/*
 * Wraps the player web page and pushes app events into it by evaluating window.__receiveAppEvent
 * with an event name and an optional JSON, boolean, number or quoted-string payload. Most senders
 * go through the overridden evaluateJavascript, which also writes each script to the debug log and
 * to evaluateLogListener. The frequent video metadata and time updates skip that logging. Touch
 * input always reaches a fling detector that fires onSwipeDown. Only while canPinchInOut is true
 * does it also reach a scale detector, which flips the shared _pinch state and notifies the pinch
 * listener; isResizeModeFit reads that same state.
 */
package cloud.ixmerio.sdk.ui

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.webkit.ValueCallback
import androidx.annotation.Keep
import androidx.core.view.GestureDetectorCompat
import androidx.lifecycle.Lifecycle
import cloud.ixmerio.sdk.IxmeRio
import cloud.ixmerio.sdk.IxmeRioLog
import cloud.ixmerio.sdk.common.extension.debugIxmeRioLog
import cloud.ixmerio.sdk.common.extension.errorIxmeRioLog
import cloud.ixmerio.sdk.common.utils.IxmeRioNetworkType
import cloud.ixmerio.sdk.common.webview.IxmeRioBaseWebView
import com.google.gson.Gson
import org.json.JSONObject
import kotlin.math.abs

internal class IxmeRioPlayerWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : IxmeRioBaseWebView(context, attrs, defStyleAttr) {

    /**
     * Receives each script that passes through the overridden evaluateJavascript, after it is
     * handed to the WebView; metadata and time updates never reach it.
     */
    var evaluateLogListener: ((String) -> Unit)? = null
    var onSwipeDown: (() -> Unit)? = null
    /**
     * Starts false, so touch events skip the scale detector and _pinch stays at its initial value
     * until this is enabled.
     */
    var canPinchInOut: Boolean = false

    interface OnPinchInOutListener {
        fun onPinch(pinch: Pinch)
    }

    enum class Pinch {
        IN, OUT
    }

    @Keep
    private data class ChangedNetworkCapabilityWrapped(
        val capability: String
    )

    @Keep
    private data class ChatListMarginBottomWrapped(
        val value: String
    )
    private  var pinchInOutListener: OnPinchInOutListener? = null

    val pinch get() = _pinch

    /**
     * Starts as IN, so isResizeModeFit returns true before any pinch.
     */
    private var _pinch = Pinch.IN

    /**
     * json is pasted into the script verbatim, so it must already be a valid JavaScript
     * expression.
     */
    fun write(json: String) {
        this.evaluateJavascript("window.__receiveAppEvent('WRITE', $json);") {

        }
    }

    /**
     * Writes a chat message like [write] and hands the page's answer (the JSON of its return
     * value, e.g. {"resultCode": ...}) to [resultCallback].
     */
    fun sendChatMessage(message: String, resultCallback: (String) -> Unit) {
        // Building the payload with JSONObject escapes quotes and line breaks in message, and a
        // null result from the WebView reaches resultCallback as an empty string.
        evaluateJavascript("window.__receiveAppEvent('WRITE', ${JSONObject().put("message", message)});") {
            resultCallback(it ?: "")
        }
    }

    /**
     * The script is dispatched first, then logged, then passed to evaluateLogListener.
     */
    override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        super.evaluateJavascript(script, callback)
        debugIxmeRioLog(script)
        evaluateLogListener?.invoke(script)
    }

    /**
     * Calls the base implementation directly, so neither the debug log nor evaluateLogListener
     * sees these scripts.
     */
    private fun evaluateJavascriptWithoutLog(script: String, callback: ValueCallback<String>?) {
        super.evaluateJavascript(script, callback)
    }
    fun onVideoMetadataUpdated(json: String) {
        evaluateJavascriptWithoutLog("window.__receiveAppEvent('ON_VIDEO_METADATA_UPDATED', $json);") {

        }
    }

    fun onVideoTimeUpdated(time: Float) {
        // The Float is interpolated with its default text form, so 12.5 becomes the number literal
        // 12.5.
        evaluateJavascriptWithoutLog("window.__receiveAppEvent('ON_VIDEO_TIME_UPDATED', $time);") {

        }
    }

    fun onVideoDurationChanged(dur: Float) {
        evaluateJavascript("window.__receiveAppEvent('ON_VIDEO_DURATION_CHANGED', $dur);") {

        }
    }



    fun setVideoMute(isMute: Boolean) {
        evaluateJavascript("window.__receiveAppEvent('SET_VIDEO_MUTE', $isMute);") {

        }
    }


    fun onChangedNetworkCapability(type: IxmeRioNetworkType) {
        // Gson turns the wrapper into an object whose capability field holds the enum constant's
        // name.
        evaluateJavascript("window.__receiveAppEvent('ON_CHANGED_NETWORK_CAPABILITY', ${Gson().toJson(ChangedNetworkCapabilityWrapped(type.name))});") {

        }
    }

    fun onVideoError(jsonObject: JSONObject) {
        evaluateJavascript("window.__receiveAppEvent('ON_VIDEO_ERROR', $jsonObject);") {}
    }

    fun downKeyboard() {
        evaluateJavascript("window.__receiveAppEvent('DOWN_KEYBOARD');") {

        }
    }

    fun hiddenChatInput() {
        evaluateJavascript("window.__receiveAppEvent('HIDDEN_CHAT_INPUT');") {

        }
    }

    fun setChatListMarginBottom(chatListMarginBottom: Int) {
        // The pixel count becomes a CSS-style string, so 48 is sent as {"value":"48px"}.
        evaluateJavascript("window.__receiveAppEvent('SET_CHAT_LIST_MARGIN_BOTTOM', ${Gson().toJson(ChatListMarginBottomWrapped("$chatListMarginBottom" + "px"))});") {

        }
    }

    fun videoInitialized() {
        evaluateJavascript("window.__receiveAppEvent('VIDEO_INITIALIZED');") {

        }
    }

    fun sendLifecycleState(event: Lifecycle.Event) {
        // Only start, stop and destroy map to names; these names are sent as the event itself,
        // with no payload.
        val stateName = when (event) {
            Lifecycle.Event.ON_START -> "ON_FOREGROUND"
            Lifecycle.Event.ON_STOP -> "ON_BACKGROUND"
            Lifecycle.Event.ON_DESTROY -> "ON_TERMINATED"
            else -> ""
        }
        // Any other lifecycle event leaves stateName empty and sends nothing.
        if (stateName.isNotEmpty()) {
            evaluateJavascript("window.__receiveAppEvent('${stateName}');") {

            }
        }

    }

    fun setIsPlayingVideo(isPlayingVideo: Boolean) {
        evaluateJavascript("window.__receiveAppEvent('SET_IS_PLAYING_VIDEO', $isPlayingVideo);") {

        }
    }

    fun reloadBtn(isShow: Boolean) {
        evaluateJavascript("window.__receiveAppEvent('RELOAD_BTN', $isShow);") {

        }
    }

    fun completeCustomAction(id: String) {
        // JSONObject.quote wraps the id in quotes and escapes it, so it arrives as a string
        // literal.
        evaluateJavascript("window.__receiveAppEvent('COMPLETE_CUSTOM_ACTION', ${JSONObject.quote(id)});") {}
    }

    fun customActionResult(
        id: String,
        success: Boolean,
        message: String?,
        couponStatus: IxmeRio.CouponPopupStatus,
        type: IxmeRio.CouponPopupResultAlertType?
    ) {
        // If a put throws, the exception is logged and whatever fields were already added are
        // still sent.
        val jsonObject = JSONObject()
        try {
            jsonObject.put("id", id)
            jsonObject.put("success", success)
            jsonObject.put("couponStatus", when(couponStatus){
                IxmeRio.CouponPopupStatus.SHOW -> "SHOW"
                IxmeRio.CouponPopupStatus.HIDE -> "HIDE"
                IxmeRio.CouponPopupStatus.KEEP -> "KEEP"
            })
            // message and alertType are added only when non-null, so the page must treat them as
            // optional.
            message?.let {
                jsonObject.put("message", it)
            }
            type?.let {
                jsonObject.put("alertType", when(it){
                    IxmeRio.CouponPopupResultAlertType.ALERT -> "ALERT"
                    IxmeRio.CouponPopupResultAlertType.TOAST -> "TOAST"
                })
            }
        } catch (exception: Exception) {
            errorIxmeRioLog(exception)
        }
        this.evaluateJavascript("window.__receiveAppEvent('CUSTOM_ACTION_RESULT', $jsonObject);") {

        }
    }



    /**
     * Builds the same payload as customActionResult, except that the id goes under the "coupon"
     * key and the event name differs.
     */
    fun couponDownloadResult(
        couponId: String,
        success: Boolean,
        message: String?,
        couponStatus: IxmeRio.CouponPopupStatus,
        type: IxmeRio.CouponPopupResultAlertType?
    ) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("coupon", couponId)
            jsonObject.put("success", success)
            jsonObject.put("couponStatus", when(couponStatus){
                IxmeRio.CouponPopupStatus.SHOW -> "SHOW"
                IxmeRio.CouponPopupStatus.HIDE -> "HIDE"
                IxmeRio.CouponPopupStatus.KEEP -> "KEEP"
            })
            message?.let {
                jsonObject.put("message", it)
            }
            type?.let {
                jsonObject.put("alertType", when(it){
                    IxmeRio.CouponPopupResultAlertType.ALERT -> "ALERT"
                    IxmeRio.CouponPopupResultAlertType.TOAST -> "TOAST"
                })
            }
        } catch (exception: Exception) {
            errorIxmeRioLog(exception)
        }
        this.evaluateJavascript("window.__receiveAppEvent('DOWNLOAD_COUPON_RESULT', $jsonObject);") {

        }
    }

    /**
     * The object is inserted through its toString JSON form, while the String overload below
     * inserts its argument verbatim.
     */
    fun sendCommandMessage(jsonObject: JSONObject) {
        this.evaluateJavascript("window.__receiveAppEvent('SEND_COMMAND_MESSAGE', $jsonObject);") {}
    }

    fun sendCommandMessage(json: String) {
        this.evaluateJavascript("window.__receiveAppEvent('SEND_COMMAND_MESSAGE', ${json});") {}
    }

    fun onPIPModeChanged(isInPipMode: Boolean) {
        evaluateJavascript("window.__receiveAppEvent('ON_PIP_MODE_CHANGED', $isInPipMode);") {}
    }

    fun isResizeModeFit(): Boolean {
        return _pinch == Pinch.IN
    }

    fun setOnPinchInOutListener(listener: OnPinchInOutListener) {
        this.pinchInOutListener = listener
    }

    fun completeDownloadCoupon(couponId: String) {
        this.evaluateJavascript("window.__receiveAppEvent('COMPLETE_DOWNLOAD_COUPON', ${JSONObject.quote(couponId)});") {}
    }


    private val gestureDetector = GestureDetectorCompat(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            // Without the starting event there is no distance to measure, so the fling is ignored.
            if (e1 == null) return false
            val deltaX = e2.x - e1.x
            val deltaY = e2.y - e1.y

            // Fires only for a mostly vertical downward fling. For example, moving from y=100 to
            // y=500 with a 50 px sideways drift gives deltaY 400, which beats both |deltaX| and
            // 300, and then needs |velocityY| above 40. Upward flings have negative deltaY and
            // never fire.
            if (abs(deltaY) > abs(deltaX) && deltaY > 300 && abs(velocityY) > 40) {
                onSwipeDown?.invoke()
            }
            // The fling is never reported as consumed, so it does not by itself stop
            // super.onTouchEvent from running.
            return false
        }
    })

    private val scaleGestureDetector: ScaleGestureDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener(){
        // Because it starts at 0, the first product is 0 and clamps to 0.1. After that, each
        // gesture step multiplies from the current bound or an in-between value.
        private var scaleFactor:Float = 0f
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            scaleFactor *= detector.scaleFactor
            // The value is clamped to the range 0.1 to 0.12, and the exact matches below work
            // because the coerce calls return the bound constants themselves. For example, from
            // 0.1 two steps of 1.1 give 0.11 and then 0.121, which clamps to 0.12 and triggers
            // OUT. From 0.12 two steps of 0.9 give 0.108 and then 0.0972, which clamps to 0.1 and
            // triggers IN.
            scaleFactor = scaleFactor.coerceAtMost(0.12f).coerceAtLeast(0.1f)
            when(scaleFactor){
                0.1f -> {
                    // Reaching the bound again while already IN returns early, so the listener and
                    // the analytics event fire only on an actual change.
                    if(_pinch == Pinch.IN) return false
                    pinchInOutListener?.onPinch(Pinch.IN)
                    _pinch = Pinch.IN
                    IxmeRio.sendEvent(context,"pinch_zoom_in", IxmeRioLog.Feature.ACTION)
                    return true
                }
                0.12f -> {
                    if(_pinch == Pinch.OUT) return false
                    pinchInOutListener?.onPinch(Pinch.OUT)
                    _pinch = Pinch.OUT
                    IxmeRio.sendEvent(context,"pinch_zoom_out", IxmeRioLog.Feature.ACTION)
                    return true
                }
            }
            // Values strictly between the bounds change nothing.
            return false
        }



    })

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if(canPinchInOut){
            // Only the scale detector is gated; the fling detector below sees every event.
            scaleGestureDetector.onTouchEvent(event)
        }
        // Because of the short-circuit, super.onTouchEvent is skipped whenever the gesture
        // detector reports the event as handled.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event)
    }



}
