/*
 * Connects a web page that drives a live or replay campaign with a native video player and its
 * hosting activity. Calls from the page arrive through the IxmeRioAppInterfaceListener overrides
 * and become player actions on listener or calls on IxmeRio. Player callbacks such as
 * onPlaybackStateChanged and onIsPlayingChanged are pushed back to the page through webView. The
 * tuning values read by setConfiguration reach the player only if it runs before the first
 * initializePlayer call, because later URL or play requests skip initialization once listener
 * reports the player as ready. Shared state (last playback state, stream URL, replay position and
 * the replay self-pause flag) decides whether onStart, call-state and audio-focus events resume,
 * re-prepare or seek.
 */
package cloud.ixmerio.sdk

import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.Settings
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.annotation.Keep
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cloud.ixmerio.sdk.common.IxmeRioCommonError
import cloud.ixmerio.sdk.common.extension.debugIxmeRioLog
import cloud.ixmerio.sdk.common.extension.errorIxmeRioLog
import cloud.ixmerio.sdk.common.utils.IxmeRioBaseViewModel
import cloud.ixmerio.sdk.common.utils.IxmeRioNetworkChecker
import cloud.ixmerio.sdk.exoplayer.IxmeRioExoPlayer.PlayWhenReadyChangeReason
import cloud.ixmerio.sdk.exoplayer.IxmeRioExoPlayer.State
import cloud.ixmerio.sdk.network.IxmeRioEvent
import cloud.ixmerio.sdk.network.IxmeRioPlayerService
import cloud.ixmerio.sdk.network.request.IxmeRioPlayerCampaignEventTraceInfo
import cloud.ixmerio.sdk.network.request.IxmeRioPlayerEventTraceRequest
import cloud.ixmerio.sdk.network.response.IxmeRioPlayerLiveResponse
import cloud.ixmerio.sdk.ui.IxmeRioPlayerWebView
import cloud.ixmerio.sdk.utils.IxmeRioSoundManager
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

internal class IxmeRioPlayerViewModel(
    private val activity: ComponentActivity,
    private val listener: IxmeRioPlayerViewModelListener,
    private val webView: IxmeRioPlayerWebView,
    private val playerService: IxmeRioPlayerService,
) : IxmeRioBaseViewModel(activity.lifecycle), IxmeRioAppInterfaceListener {

    /**
     * Forwards the page's sound request to the sound manager under its alias, so a later stopSound
     * with the same alias can stop that sound.
     */
    override fun playSound(
        alias: String,
        url: String
    ) {
        ixmeRioSound.play(alias, url)
    }

    override fun stopSound(alias: String) {
        ixmeRioSound.stop(alias)
    }

    /**
     * 웹에서 요청한 효과음을 alias 단위로 재생/정지하는 SoundManager 객체입니다.
     */
    private val ixmeRioSound = IxmeRioSoundManager(activity)
    /**
     * Set to true only by videoInitialized; nothing in this class sets it back to false.
     */
    var isVideoInitialized = false

    /**
     * A count of zero clears the native chat input box; any other count leaves it untouched.
     */
    override fun written(count: Int) {
        if (count == 0) {
            listener.clearChatInput()
        }
    }
    /**
     * Holds the last status string pushed by the page and stays empty until the first
     * onCampaignStatusChanged; it can be changed only inside this class.
     */
    var campaignStatus: String = ""
        private set

    /**
     * The status is stored before the handler is notified, so it is kept even when no handler is
     * registered.
     */
    override fun onCampaignStatusChanged(status: String) {
        campaignStatus = status
        IxmeRio.handler?.onChangeCampaignStatus(activity, status)
    }

    /**
     * Web log lines go to the internal logger tagged WEB.
     */
    override fun getWebLogCallback(): (message: String) -> Unit = WebLogCallback

    /**
     * The safe cast yields null when the service is unavailable, and vibrateTask then does
     * nothing.
     */
    private val vibratorService: Vibrator? by lazy {
        activity.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
    }
    /**
     * Only successful responses from getCampaignMetaData are posted, so a failed fetch leaves
     * observers with the previous value.
     */
    private val _campaignMetaDataLiveData: MutableLiveData<IxmeRioPlayerLiveResponse> =
        MutableLiveData()
    val campaignMetaDataLiveData: LiveData<IxmeRioPlayerLiveResponse>
        get() = _campaignMetaDataLiveData

    override fun getLibraryVersionName(): String = "1.7.1.1"

    /**
     * Mirrors the last state given to onPlaybackStateChanged. It is used to skip re-preparing
     * while READY or BUFFERING and to rewind after ENDED.
     */
    private var playerState: State = State.STATE_IDLE
    /**
     * Replay position in seconds. videoTimeUpdated updates it only in replay mode, and seekTo
     * updates it in both modes. It is reset to 0 by setConfiguration and when a replay ends, and
     * playWithPrepare seeks to it in milliseconds.
     */
    private var currentPlaySec: Float = 0F
    private var isPipMode = false
    private var _isInitConfiguration = false
    /**
     * Stays null until setConfiguration parses isReplay. onStart does nothing while it is null,
     * and the checks against true or false treat null as neither live nor replay.
     */
    private var _isReplayMode: Boolean? = null
    private var _liveStreamUrl: String? = null
    /**
     * Set by callStateIdle and cleared by the next onStart, which then resumes only if auto resume
     * after calls is enabled.
     */
    private var callStateIdle = false
    /**
     * Filled by setVideoAspectRatio only from a well-formed "w:h" string, and null until then;
     * isLandscapeVideo returns false while either part is null.
     */
    private var videoNumerator: Int? = null
    private var videoDenominator: Int? = null
    private var swipeDownEnabled = true
    /**
     * Picture-in-picture ratio, defaulting to 9:16 and replaced by setRatio. With the defaults,
     * pipAspectRatio gives "9:16" and ratio gives 9/16 = 0.5625.
     */
    private var pipNumerator: Int = 9
    private var pipDenominator: Int = 16
    /**
     * True after pause or after a replay reaches its end, and cleared by playVideoByWeb; while
     * true, onStart re-pauses a replay after preparing it.
     */
    private var isReplaySelfPause = false
    private var _handleAudioFocus = false
    private var _isReplayCached: Boolean = false
    /**
     * These player tuning defaults are overwritten by setConfiguration from sdkClientSettings,
     * where each missing key falls back to the same default.
     */
    private var _minDurationForQualityIncreaseMs: Int = 2_000
    private var _maxDurationForQualityDecreaseMs: Int = 25_000
    private var _minDurationToRetainAfterDiscardMs: Int = 12_000
    private var _bandwidthFraction: Float = 0.55f
    private var _bufferedFractionToLiveEdgeForQualityIncrease: Float = 0.375f
    private var _minBufferMs: Int = 2_000
    private var _maxBufferMs: Int = 6_000
    private var _bufferForPlaybackMs: Int = 2_000
    private var _bufferForPlaybackAfterRebufferMs: Int = 1_000


    val handleAudioFocus get() = _handleAudioFocus
    val isInitConfiguration get() = _isInitConfiguration
    val isReplayMode get() = _isReplayMode
    val liveStreamUrl get() = _liveStreamUrl
    val pipAspectRatio get() = "$pipNumerator:$pipDenominator"
    val ratio get() = pipNumerator.toFloat() / pipDenominator.toFloat()
    val isSwipeDown get() = swipeDownEnabled
    val isReplayCached get() = _isReplayCached
    val minDurationForQualityIncreaseMs get() = _minDurationForQualityIncreaseMs
    val maxDurationForQualityDecreaseMs get() = _maxDurationForQualityDecreaseMs
    val minDurationToRetainAfterDiscardMs get() = _minDurationToRetainAfterDiscardMs
    val bandwidthFraction get() = _bandwidthFraction
    val bufferedFractionToLiveEdgeForQualityIncrease get() = _bufferedFractionToLiveEdgeForQualityIncrease
    val minBufferMs get() = _minBufferMs
    val maxBufferMs get() = _maxBufferMs
    val bufferForPlaybackMs get() = _bufferForPlaybackMs
    val bufferForPlaybackAfterRebufferMs get() = _bufferForPlaybackAfterRebufferMs

    /**
     * setConfiguration fills campaignId and liveStreamEdgeType here, and onChangedActivityType
     * fills activityType; sendEventTrace reads all three on each trace.
     */
    var campaignConfig: IxmeRioPlayerCampaignEvent = IxmeRioPlayerCampaignEvent()

    /**
     * A single instance forwards every lifecycle event of the observed owner to the page, which
     * lets setLifecycleObserver remove it before adding it again.
     */
    private val observer = LifecycleEventObserver { _, event ->
        webView.sendLifecycleState(event)
    }

    /**
     * Any exception from the service call is logged and swallowed, leaving the LiveData unchanged.
     */
    fun getCampaignMetaData(accessKey: String, campaignKey: String) {
        viewModelScope.launch {
            try {
                val result = playerService.live(accessKey, campaignKey)
                _campaignMetaDataLiveData.value = result
            } catch (e: Exception) {
                errorIxmeRioLog(e)
            }
        }
    }

    /**
     * Keep preserves the field names so that Gson's reflective mapping of the keys id, type and
     * payload still works after code shrinking.
     */
    @Keep
    private data class CustomActionData(
        val id: String?,
        val type: String?,
        val payload: Map<String, Any?>?,
    )

    /**
     * Parses the page's payload with Gson, replaces a null id or type with "" and a null payload
     * with an empty object, and hands the action to IxmeRio. The callback reports completion and
     * the result back to the page under the same id, so the page can match replies to requests.
     */
    override fun customAction(payload: JSONObject) {
        try {
            val data: CustomActionData? = try {
                com.google.gson.GsonBuilder()
                    .serializeNulls().create()
                    .fromJson(payload.toString(), object : TypeToken<CustomActionData>() {}.type)
            } catch (e: Exception) {
                null
            }
            // A payload that Gson cannot parse is dropped silently, and nothing is sent back to
            // the page.
            data ?: return

            IxmeRio.customAction(
                activity,
                data.id ?: "",
                data.type ?: "",
                JSONObject(data.payload ?: emptyMap<String, Any?>()),
                object : IxmeRioHandlerCallback() {
                    override fun complete() {
                        webView.completeCustomAction(data.id ?: "")
                    }

                    override fun customActionResult(
                        success: Boolean,
                        message: String?,
                        couponStatus: IxmeRio.CouponPopupStatus,
                        alertType: IxmeRio.CouponPopupResultAlertType?
                    ) {
                        webView.customActionResult(
                            data.id ?: "",
                            success,
                            message,
                            couponStatus,
                            alertType
                        )
                    }
                }
            )
        } catch (e: Exception) {
            Log.e(
                "IxmeRio",
                e.stackTraceToString()
            )
        }
    }


    /**
     * Removing the observer first keeps it registered at most once on this owner, however often
     * this is called.
     */
    fun setLifecycleObserver(viewLifecycle: LifecycleOwner) {
        viewLifecycle.lifecycle.removeObserver(observer)
        viewLifecycle.lifecycle.addObserver(observer)
    }

    /**
     * For example, log("onCreate()", "x") prints "Presenter::onCreate() >> x", and an empty msg
     * prints only the method name followed by a space.
     */
    private fun log(method: String = "", msg: String = "") {
        debugIxmeRioLog("Presenter::$method ${if (msg.isNotEmpty()) ">> $msg" else ""}")
    }

    override fun setVideoPosition(left: Int, top: Int, right: Int, bottom: Int, isAnimated: Boolean) {
        listener.setVideoPosition(left, top, right, bottom, isAnimated)
    }

    /**
     * Passes along whether the stream URL is still empty, so the listener knows if the poster
     * stands in for video that has not started.
     */
    override fun posterImageDownload(posterImageUrl: String?) {
        listener.showPosterImage(posterImageUrl, isLiveStreamUrlEmpty())
    }

    fun metadataUpdated(jsonStr: String) {
        webView.onVideoMetadataUpdated(jsonStr)
    }

    /**
     * After a call ends, the flag is consumed once and the method returns early unless auto resume
     * after calls is enabled. Live mode always re-prepares. Replay mode prepares only when not
     * playing, then pauses again if the user had paused, so the stored position is restored
     * without resuming playback. With an unknown mode nothing happens.
     */
    fun onStart() {
        if (callStateIdle) {
            callStateIdle = false
            if (!IxmeRio.isAutoResumeVideoOnCallEnded()) {
                return
            }
        }
        _isReplayMode?.let { replayMode ->
            if (replayMode) {
                if (!listener.isPlaying()) {
                    playWithPrepare()
                }
                if (isReplaySelfPause) {
                    listener.pauseVideo()
                }
            } else {
                playWithPrepare()
            }
        }
    }

    override fun reloadVideo() {
        playWithPrepare()
    }

    /**
     * Does nothing without a stream URL; otherwise it re-prepares and logs a retry line
     * internally.
     */
    fun retryVideoPlay() {
        if (!liveStreamUrl.isNullOrEmpty()) {
            playWithPrepare()
            IxmeRio.logInternal("IxmeRioLogType.APP", "플레이어 재생 상태 : retry")
        }
    }

    /**
     * Prepares the current URL, rewinds to 0 if playback had ended, and then plays. Live mode
     * first hides the page's reload button. Replay mode seeks to the stored position after play,
     * so 12.5 sec becomes seekTo(12500). It finishes by reapplying the listener's current mute
     * state, which also regains audio when unmuted.
     */
    private fun playWithPrepare() {
        log("playWithPrepare()")
        // Covers null, and also the empty string that setLiveStreamUrl stores when the page clears
        // the URL.
        if (liveStreamUrl.isNullOrEmpty()) {
            debugIxmeRioLog("Empty liveStreamUrl. return ~")
            return
        }

        listener.prepareVideo(_liveStreamUrl)
        if (playerState == State.STATE_ENDED) {
            listener.seekTo(0L)
        }
        if (_isReplayMode != true) {
            webView.reloadBtn(false)
            listener.playVideo()
        } else {
            listener.playVideo()
            debugIxmeRioLog("replay video current position : ${currentPlaySec}sec")
            listener.seekTo((currentPlaySec * 1000).toLong())
        }
        setVideoMute(isMuted())
    }

    /**
     * Marks that a call ended so the next onStart can decide on resuming. Only when the zen_mode
     * global setting reads 0 does it act on audio: with auto resume off it gives up focus after
     * 1000 ms, and otherwise it regains focus at once. A missing setting is logged, and only the
     * flag is set.
     */
    fun callStateIdle(context: Context) {
        callStateIdle = true
        try {
            if (Settings.Global.getInt(activity.contentResolver, "zen_mode") == 0) {
                if (!IxmeRio.isAutoResumeVideoOnCallEnded()) {
                    // The delay runs in a coroutine on viewModelScope, so the call-state callback
                    // returns without waiting.
                    viewModelScope.launch {
                        delay(1000)
                        lossAudioFocus(context)
                    }
                } else {
                    gainAudioFocus(context)
                }
            }
        } catch (e: Settings.SettingNotFoundException) {
            errorIxmeRioLog(e)
        }
    }

    /**
     * Only a known live session is paused; a replay, or a session whose mode is still unknown,
     * keeps its state.
     */
    fun callStateOffHook() {
        if (_isReplayMode == false) {
            listener.pauseVideo()
        }
    }

    /**
     * Audio focus is given up only when zen_mode reads 0; any other value leaves playback
     * untouched, and a missing setting is logged.
     */
    fun callStateRinging(context: Context) {
        try {
            val zenMode = Settings.Global.getInt(activity.contentResolver, "zen_mode")
            debugIxmeRioLog("zenMode[$zenMode]")
            if (zenMode == 0) {
                lossAudioFocus(context)
            }
        } catch (e: Settings.SettingNotFoundException) {
            errorIxmeRioLog(e)
        }
    }

    /**
     * Stops the video; the next onStart prepares it again through playWithPrepare.
     */
    fun onStop() {
        listener.stopVideo()
    }

    /**
     * Retries only when a stream URL is set; retryVideoPlay checks the same condition itself
     * before re-preparing.
     */
    fun onPlayerError() {
        if (!_liveStreamUrl.isNullOrEmpty()) {
            retryVideoPlay()
        }
    }

    /**
     * Wraps one trace entry in a request. The enum names become strings, and a null level or
     * action is sent as null. The campaign fields come from campaignConfig, so they reflect the
     * last setConfiguration and onChangedActivityType.
     */
    fun sendEventTrace(
        type: String?,
        level: IxmeRioEvent.EventCategory?,
        action: IxmeRioEvent.EventType?,
        sessionUuid: String?,
        payload: List<Any>? = null
    ) {
        IxmeRioEvent.sendPlayerEventTrace(
            IxmeRioPlayerEventTraceRequest(
                campaignEventTraceInfos = listOf(
                    IxmeRioPlayerCampaignEventTraceInfo(
                        category = level?.name,
                        eventName = type,
                        eventType = action?.name,
                        properties = payload
                    )
                ),
                campaignId = campaignConfig.campaignId,
                ixmerioSessionId = sessionUuid,
                activityType = campaignConfig.activityType,
                liveStreamEdgeType = campaignConfig.liveStreamEdgeType,
            )
        )
    }

    /**
     * For "16:9" this stores 16 and 9. For "16:abc", takeIf yields null and the method returns
     * before assigning anything, so the old pair is never half replaced. Strings like "16:9:1", or
     * strings without a colon, change nothing either.
     */
    private fun setVideoAspectRatio(ratio: String?) {
        if (ratio == null) return
        val ratioList: List<String> = ratio.split(":")
        if (ratioList.size == 2) {
            videoNumerator = ratioList[0].toIntOrNull()?.takeIf { ratioList[1].toIntOrNull() != null } ?: return
            videoDenominator = ratioList[1].toIntOrNull() ?: return
            debugIxmeRioLog("videoNumerator=$videoNumerator, videoDenominator=$videoDenominator")
        }
    }

    override fun setScreenOrientation(screenOrientation: String) {
        listener.setScreenOrientation(screenOrientation)
    }

    override fun error(error: IxmeRioCommonError) {
        IxmeRio.onError(activity, error)
    }

    /**
     * Clears the join flag, tells the page the video is ready, and pushes the current network type
     * if one is known. It then marks the video as initialized and sends the current mute state to
     * the page.
     */
    override fun videoInitialized() {
        IxmeRio.setSuccessCampaignJoin(false)
        webView.videoInitialized()
        IxmeRioNetworkChecker.networkTypeLiveData.value?.let {
            webView.onChangedNetworkCapability(it)
        }
        isVideoInitialized = true
        webView.setVideoMute(isMuted())
    }

    /**
     * An empty key is ignored, and any previous campaign key stays in place.
     */
    override fun willRedirectCampaign(cpk: String) {
        if (cpk.isNotEmpty()) {
            IxmeRio.setCampaignKey(cpk)
        }
    }

    /**
     * Only replay ticks are stored, so live time updates cannot move the resume position; the page
     * receives every tick.
     */
    fun videoTimeUpdated(sec: Float) {
        if (_isReplayMode == true) {
            currentPlaySec = sec
        }
        webView.onVideoTimeUpdated(sec)
    }

    /**
     * Sends the five margins to the page as a SET_SAFE_AREA_MARGIN command through the map
     * overload of sendCommandMessage.
     */
    fun setSafeAreaMargin(left: Int, top: Int, right: Int, bottom: Int, safeAreaOrientation: Int) {
        val payload = JSONObject().apply {
            put("left", left)
            put("top", top)
            put("right", right)
            put("bottom", bottom)
            put("orientation", safeAreaOrientation)
        }

        sendCommandMessage(
            "SET_SAFE_AREA_MARGIN", mapOf(
                "left" to left,
                "top" to top,
                "right" to right,
                "bottom" to bottom,
                "orientation" to safeAreaOrientation
            )
        )
    }

    /**
     * The page receives {"message": ...}; if serialization fails, toJson returns "" and that empty
     * string is what gets written.
     */
    fun sendChatMessage(message: String) {
        val jsonObject = JSONObject().apply {
            put("message", message)
        }
        webView.write(toJson(jsonObject))
    }

    /**
     * Logs each serialized string and returns "" after logging any exception.
     */
    private fun toJson(jsonObject: JSONObject): String {
        return try {
            jsonObject.toString().apply {
                debugIxmeRioLog("toJson >> $this")
            }
        } catch (e: Exception) {
            errorIxmeRioLog(e)
            ""
        }
    }

    /**
     * Builds {"command": ..., "payload": {...}} from a map and passes the JSONObject to the page;
     * any exception is logged and nothing is sent.
     */
    fun sendCommandMessage(command: String?, payload: Map<String, Any?>) {
        try {
            val jsonObj = JSONObject().apply {
                put("command", command)
                put("payload", JSONObject(payload))
            }

            webView.sendCommandMessage(jsonObj)
        } catch (e: Exception) {
            errorIxmeRioLog(e)
        }
    }

    /**
     * Drops a null payload. A payload string that is not a JSON object makes the JSONObject
     * constructor throw, and the error is logged with nothing sent; otherwise the page receives
     * the serialized string.
     */
    fun sendCommandMessage(command: String?, payload: String?) {
        try {
            if (payload == null) {
                return
            }
            val jsonObj = JSONObject().apply {
                put("command", command)
                put("payload", JSONObject(payload))
            }
            webView.sendCommandMessage(jsonObj.toString())
        } catch (e: Exception) {
            errorIxmeRioLog(e)
        }
    }

    /**
     * Marks the configuration as received, resets the replay position and the listener's internal
     * properties, and then parses the whole page configuration. If Gson parsing fails, every
     * derived value becomes null, so replay mode becomes null and the layout falls back to fixed
     * portrait.
     */
    override fun setConfiguration(jsonStr: String) {
        _isInitConfiguration = true
        currentPlaySec = 0F
        try {
            listener.resetInternalProperty()
            // Invalid JSON throws here and skips everything below to the final catch, but the init
            // flag, the position reset and the listener reset have already happened.
            val totalJsonObj = JSONObject(jsonStr)

            val campaignInternal: IxmeRioPlayerCampaignInternal? = try {
                com.google.gson.GsonBuilder().serializeNulls().create().fromJson(
                    totalJsonObj.toString(),
                    object : TypeToken<IxmeRioPlayerCampaignInternal>() {}.type
                )
            } catch (e: Exception) {
                null
            }
            val chatInputPlaceholderText = campaignInternal?.chatInputPlaceholderText
            val chatInputSendText = campaignInternal?.chatInputSendText
            val chatInputMaxLength = campaignInternal?.chatInputMaxLength
            val campaignInfo = campaignInternal?.campaignInfo
            _isReplayMode = campaignInternal?.isReplay

            // The orientation follows isLandscapeVideo: "16:9" gives landscape with bars shown,
            // while "9:16", "1:1" and a missing ratio give fixed portrait with bars hidden. An
            // unparsable ratio keeps the pair from an earlier call.
            campaignInternal?.videoAspectRatio?.let {
                setVideoAspectRatio(it)
                if (isLandscapeVideo()) {
                    listener.setLandscapeMode()
                    listener.resetStatusBarOption() // 전체화면 시 상태바 활성화
                    listener.resetNavigationBarOption() // 전체화면 시 하단 바 활성화
                    listener.setAspectRatio(it, true)
                } else {
                    listener.setFixedPortrait()
                    listener.setStatusBarOption() // 전체화면 시 상태바 비활성화
                    listener.setNavigationBarOption() // 전체화면 시 하단 바 비활성화
                    listener.setAspectRatio(it, false)
                }
            } ?: kotlin.run {
                listener.setFixedPortrait()
                listener.setStatusBarOption() // 전체화면 시 상태바 비활성화
                listener.setNavigationBarOption() // 전체화면 시 하단 바 비활성화
            }

            // The configJson map is serialized back to JSON and parsed into its own type; any
            // failure leaves config null, so campaignId and the edge type are cleared.
            val config: IxmeRioPlayerCampaignConfig? = try {
                com.google.gson.GsonBuilder().serializeNulls().create().fromJson(
                    JSONObject(campaignInternal?.configJson ?: emptyMap<String, Any?>()).toString(),
                    object : TypeToken<IxmeRioPlayerCampaignConfig>() {}.type
                )
            } catch (e: Exception) {
                null
            }
            campaignConfig.campaignId = config?.campaignId
            campaignConfig.liveStreamEdgeType = config?.liveStreamEdgeType
            // The match ignores case, so an edge type of "llhls" gives true; a null config or edge
            // type gives false.
            val isLowLatency =
                config?.liveStreamEdgeType?.uppercase()?.contains("LLHLS") ?: false

            // Without an sdkClientSettings object, every tuning field keeps its current value.
            // With one, each key falls back to its own default when it is missing or has the wrong
            // type, independently of the other keys.
            totalJsonObj.runCatching { getJSONObject("sdkClientSettings") }.getOrNull()
                ?.let { sdkClientSettings ->
                    _isReplayCached =
                        sdkClientSettings.runCatching { getBoolean("isReplayCached") }
                            .getOrNull() ?: false

                    _minDurationForQualityIncreaseMs =
                        sdkClientSettings.runCatching { getInt("minDurationForQualityIncreaseMs") }
                            .getOrNull() ?: 2_000

                    _maxDurationForQualityDecreaseMs =
                        sdkClientSettings.runCatching { getInt("maxDurationForQualityDecreaseMs") }
                            .getOrNull() ?: 25_000

                    _minDurationToRetainAfterDiscardMs =
                        sdkClientSettings.runCatching { getInt("minDurationToRetainAfterDiscardMs") }
                            .getOrNull() ?: 12_000

                    _bandwidthFraction =
                        sdkClientSettings.runCatching { getDouble("bandwidthFraction") }
                            .getOrNull()?.toFloat() ?: 0.55f

                    _bufferedFractionToLiveEdgeForQualityIncrease =
                        sdkClientSettings.runCatching { getDouble("bufferedFractionToLiveEdgeForQualityIncrease") }
                            .getOrNull()?.toFloat() ?: 0.375f

                    // Low-latency streams read only the ForLLHLS keys. For example, a low-latency
                    // config that has only "minBufferMs": 3000 still gets the default 2000.
                    _minBufferMs = when (isLowLatency) {
                        true -> sdkClientSettings
                            .runCatching { getInt("minBufferMsForLLHLS") }
                            .getOrNull() ?: 2_000

                        false -> sdkClientSettings
                            .runCatching { getInt("minBufferMs") }
                            .getOrNull() ?: 2_000
                    }

                    _maxBufferMs = when (isLowLatency) {
                        true -> sdkClientSettings
                            .runCatching { getInt("maxBufferMsForLLHLS") }
                            .getOrNull() ?: 6_000

                        false -> sdkClientSettings
                            .runCatching { getInt("maxBufferMs") }
                            .getOrNull() ?: 6_000
                    }

                    _bufferForPlaybackMs = when (isLowLatency) {
                        true -> sdkClientSettings
                            .runCatching { getInt("bufferForPlaybackMsForLLHLS") }
                            .getOrNull() ?: 2_000

                        false -> sdkClientSettings
                            .runCatching { getInt("bufferForPlaybackMs") }
                            .getOrNull() ?: 2_000
                    }

                    _bufferForPlaybackAfterRebufferMs = when (isLowLatency) {
                        true -> sdkClientSettings
                            .runCatching { getInt("bufferForPlaybackAfterRebufferMsForLLHLS") }
                            .getOrNull() ?: 1_000

                        false -> sdkClientSettings
                            .runCatching { getInt("bufferForPlaybackAfterRebufferMs") }
                            .getOrNull() ?: 1_000
                    }
                }

            // A null campaignInfo is sent to the handler as an empty JSON object.
            IxmeRio.handler?.onCampaignInfo(JSONObject(campaignInfo ?: emptyMap<String, Any?>()))
            IxmeRio.logInternal("IxmeRioLogType.CALLBACK", "onCampaignInfo=$campaignInfo")
            listener.setChatInputViewInfo(
                chatInputPlaceholderText,
                chatInputSendText,
                chatInputMaxLength
            )
            // initializeWeb runs last, after the chat input, accessibility and safe-area setup
            // have been applied.
            listener.checkAccessibility()
            listener.sendSafeAreaOnRotationChanged()
            listener.initializeWeb()
        } catch (e: Exception) {
            errorIxmeRioLog(e)
        }
    }

    /**
     * Invalid JSON is logged, and the handler is not called.
     */
    override fun setUserName(jsonStr: String) {
        try {
            IxmeRio.handler?.onSetUserName(JSONObject(jsonStr))
            IxmeRio.logInternal("IxmeRioLogType.CALLBACK", "onSetUserName >> $jsonStr")
        } catch (e: Exception) {
            errorIxmeRioLog(e)
        }
    }

    /**
     * Repeating the same URL while READY or BUFFERING is ignored, so a running stream is not
     * restarted; in other states, or with a new URL, the stream is re-prepared. The player is
     * created on the first URL using the current tuning values, with caching only for a replay
     * that has isReplayCached. A null or empty URL releases and hides the player only if a URL was
     * set, and it stores "" in its place.
     */
    override fun setLiveStreamUrl(url: String?) {
        if (!url.isNullOrEmpty()) {
            if (_liveStreamUrl == url) {
                if (playerState == State.STATE_READY || playerState == State.STATE_BUFFERING) {
                    return
                }
            }

            _liveStreamUrl = url
            if (!listener.isPlayerInit()) {
                listener.initializePlayer(
                    handleAudioFocus = _handleAudioFocus,
                    isCached = _isReplayMode == true && _isReplayCached,
                    minDurationForQualityIncreaseMs = _minDurationForQualityIncreaseMs,
                    maxDurationForQualityDecreaseMs = _maxDurationForQualityDecreaseMs,
                    minDurationToRetainAfterDiscardMs = _minDurationToRetainAfterDiscardMs,
                    bandwidthFraction = _bandwidthFraction,
                    bufferedFractionToLiveEdgeForQualityIncrease = _bufferedFractionToLiveEdgeForQualityIncrease,
                    minBufferMs = _minBufferMs,
                    maxBufferMs = _maxBufferMs,
                    bufferForPlaybackMs = _bufferForPlaybackMs,
                    bufferForPlaybackAfterRebufferMs = _bufferForPlaybackAfterRebufferMs,
                )
            }
            playWithPrepare()
        } else {
            if (!_liveStreamUrl.isNullOrEmpty()) {
                _liveStreamUrl = ""
                listener.releasePlayer()
                listener.hidePlayerView()
            }
        }
    }

    /**
     * Unmuting also asks the listener to regain audio; muting does not release it.
     */
    override fun setVideoMute(isMute: Boolean) {
        listener.mute(isMute)
        if (!isMute) {
            listener.gainAudio()
        }
    }

    fun isLiveStreamUrlEmpty(): Boolean {
        return _liveStreamUrl.isNullOrEmpty()
    }

    override fun setPlaybackSpeed(speed: Float) {
        listener.setPlaybackSpeed(speed)
    }

    /**
     * Produces one 15 ms pulse whose amplitude depends on the type: LIGHT 70, MEDIUM 110, HEAVY
     * 250 and anything else 30. A repeat index of -1 plays the waveform once.
     */
    private fun vibrateTask(type: String) {
        val TIMINGS = longArrayOf(
            15L
        )

        val amplitude: Int =
            when (type) {
                "LIGHT" -> 70

                "MEDIUM" -> 110

                "HEAVY" -> 250
                else -> 30
            }

        val AMPLITUDES = intArrayOf(
            amplitude
        )

        vibratorService?.vibrate(
            VibrationEffect.createWaveform(TIMINGS, AMPLITUDES, -1)
        )
    }

    override fun vibrate(type: String) {
        vibrateTask(type)
    }

    override fun setSwipeDown(isSwipeDown: Boolean) {
        this.swipeDownEnabled = isSwipeDown
    }

    /**
     * true goes through playVideoByWeb, and false goes through pause, which also marks the replay
     * as paused by the user.
     */
    override fun setIsPlayingVideo(isPlaying: Boolean) {
        if (isPlaying) {
            playVideoByWeb()
        } else {
            pause()
        }
    }

    /**
     * Resumes playback directly, without preparing and without clearing the self-pause flag.
     */
    override fun play() {
        listener.playVideo()
    }

    /**
     * Clears the self-pause flag first. An initialized player that is READY just resumes, and one
     * that is BUFFERING is left alone. Any other state (idle or ended) is re-prepared, and an
     * uninitialized player is created with the current tuning values before preparing.
     */
    override fun playVideoByWeb() {
        isReplaySelfPause = false
        if (listener.isPlayerInit()) {
            if (playerState == State.STATE_READY) {
                listener.playVideo()
                return
            }
            if (playerState == State.STATE_BUFFERING) {
                return
            }
        } else {
            listener.initializePlayer(
                handleAudioFocus = _handleAudioFocus,
                isCached = _isReplayMode == true && _isReplayCached,
                minDurationForQualityIncreaseMs = _minDurationForQualityIncreaseMs,
                maxDurationForQualityDecreaseMs = _maxDurationForQualityDecreaseMs,
                minDurationToRetainAfterDiscardMs = _minDurationToRetainAfterDiscardMs,
                bandwidthFraction = _bandwidthFraction,
                bufferedFractionToLiveEdgeForQualityIncrease = _bufferedFractionToLiveEdgeForQualityIncrease,
                minBufferMs = _minBufferMs,
                maxBufferMs = _maxBufferMs,
                bufferForPlaybackMs = _bufferForPlaybackMs,
                bufferForPlaybackAfterRebufferMs = _bufferForPlaybackAfterRebufferMs,
            )
        }
        playWithPrepare()
    }

    /**
     * Setting the flag lets onStart keep a replay paused after it returns to the foreground.
     */
    override fun pause() {
        isReplaySelfPause = true
        listener.pauseVideo()
    }

    /**
     * Seconds become milliseconds, so 3.25 becomes 3250. The value is stored in both modes,
     * although only replay mode later seeks back to it.
     */
    override fun seekTo(sec: Float) {
        currentPlaySec = sec
        listener.seekTo((sec * 1000).toLong())
    }

    override fun openDeeplink(url: Uri) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, url))
    }

    /**
     * A null id is ignored. Both callbacks report back under the same coupon id, so the page can
     * match replies to requests.
     */
    override fun downloadCoupon(couponId: String?) {
        couponId ?: return
        IxmeRio.downloadCoupon(
            activity,
            couponId, object : IxmeRioHandlerCallback() {
                override fun complete() {
                    webView.completeDownloadCoupon(couponId)
                }

                override fun couponResult(
                    success: Boolean, message: String?,
                    couponStatus: IxmeRio.CouponPopupStatus,
                    alertType: IxmeRio.CouponPopupResultAlertType?
                ) {
                    webView.couponDownloadResult(
                        couponId,
                        success = success,
                        message = message,
                        couponStatus = couponStatus,
                        type = alertType
                    )
                }
            })
    }

    override fun onChatClicked() {
        listener.showChatInputView()
    }

    /**
     * The back press is handed to the page together with the PiP-on-back setting, rather than
     * being handled natively here.
     */
    fun onActivityBackPressed() {
        sendCommandMessage(
            "ON_CLICK_SYSTEM_BACK_BUTTON",
            mapOf("isEnterPipModeOnBackPressed" to IxmeRio.isEnterPipModeOnBackPressed())
        )
    }

    /**
     * Stores the PiP ratio read by pipAspectRatio and ratio, and forwards it with the orientation
     * to the listener.
     */
    fun setRatio(numerator: Int, denominator: Int, isLandscape: Boolean) {
        pipNumerator = numerator
        pipDenominator = denominator
        listener.setAspectRatio(numerator, denominator, isLandscape)
    }

    val isReplayModeOn: Boolean
        get() = _isReplayMode == true

    override fun isMuted() = listener.isMuted()
    override fun isPlaying(): Boolean = listener.isPlaying()
    /**
     * Only a strictly wider ratio counts as landscape, so 1:1 is portrait; an unknown ratio also
     * returns false.
     */
    fun isLandscapeVideo(): Boolean {
        val numerator = videoNumerator ?: return false
        val denominator = videoDenominator ?: return false
        return numerator > denominator
    }

    override fun onPIPClicked() {
        listener.enterPIP(true)
    }

    /**
     * Updates the global status and the page, and then reports the CREATED lifecycle again under
     * the new PiP flag.
     */
    fun onPIPModeChanged(isPipMode: Boolean) {
        this.isPipMode = isPipMode
        IxmeRio.setStatus(if (isPipMode) IxmeRio.Status.PIP else IxmeRio.Status.Full)
        webView.onPIPModeChanged(isPipMode)
        IxmeRio.changedPlayerStatus(this.isPipMode, IxmeRio.PlayerLifecycle.CREATED)
        log("onPIPModeChanged($isPipMode)", "isPipMode=${this.isPipMode}, playerState=${IxmeRio.PlayerLifecycle.CREATED}")
    }

    override fun onChangedVideoExpanded(isVideoExpanded: Boolean) {
        listener.setVideoExpanded(isVideoExpanded)
    }

    override fun close() {
        listener.close()
    }

    /**
     * Reports the CREATED lifecycle with the current PiP flag.
     */
    fun onCreate() {
        log("onCreate()", "isPipMode=$isPipMode, playerState=${IxmeRio.PlayerLifecycle.CREATED}")
        IxmeRio.changedPlayerStatus(isPipMode, IxmeRio.PlayerLifecycle.CREATED)
    }

    /**
     * Clears the auth token and join flag, reports DESTROYED, releases the player and the sounds,
     * and finally resets the global status to None.
     */
    fun destroy() {
        log("destroy()", "isPipMode=$isPipMode, playerState=${IxmeRio.PlayerLifecycle.DESTROYED}")
        IxmeRio.setAuthToken("")
        IxmeRio.setSuccessCampaignJoin(false)
        IxmeRio.changedPlayerStatus(isPipMode, IxmeRio.PlayerLifecycle.DESTROYED)
        listener.releasePlayer()
        ixmeRioSound.release()
        IxmeRio.setStatus(IxmeRio.Status.None)
    }

    /**
     * Updates only the stored ratio; orientation and bars are changed only by setConfiguration.
     */
    override fun onConfigReceived(videoAspectRatio: String) {
        setVideoAspectRatio(videoAspectRatio)
    }

    override fun onSuccessCampaignJoin() {
        IxmeRio.setSuccessCampaignJoin(true)
    }

    /**
     * A null URL is ignored. PIP enters PiP or skips it and brings the app to the front. CLOSE
     * closes the player. Both of these then wait 500 ms on viewModelScope before navigating, while
     * KEEP navigates at once.
     */
    override fun navigation(url: String?) {
        url ?: return
        when (IxmeRio.getNextActionOnHandleNavigation()) {
            IxmeRio.ActionType.PIP -> {
                listener.enterPipOrSkip()
                listener.moveToFront()
                viewModelScope.launch {
                    delay(500)
                    IxmeRio.navigation(activity, url)
                }
            }

            IxmeRio.ActionType.KEEP -> {
                IxmeRio.navigation(activity, url)
            }

            IxmeRio.ActionType.CLOSE -> {
                IxmeRio.close()
                viewModelScope.launch {
                    delay(500)
                    IxmeRio.navigation(activity, url)
                }
            }
        }
    }

    fun setChatListMarginBottom(marginBottom: Int) {
        webView.setChatListMarginBottom(marginBottom)
    }

    /**
     * Hides the page's chat input and drops the chat list margin back to 0.
     */
    fun onKeyboardHide() {
        webView.hiddenChatInput()
        webView.setChatListMarginBottom(0)
    }

    /**
     * The error map is passed to the page as a JSON object.
     */
    fun onVideoError(message: Map<String, Any?>) {
        webView.onVideoError(JSONObject(message))
    }

    override fun onChangedActivityType(activityType: String) {
        campaignConfig.activityType = activityType
    }

    /**
     * An empty or null share URL is replaced with the SDK's share scheme URL through a copy;
     * otherwise the payload is passed through as is.
     */
    override fun onClickShareButton(sharePayload: IxmeRioPlayerShareData) {
        listener.showShareSheet(
            if (sharePayload.url.isNullOrEmpty()) sharePayload.copy(
                url = IxmeRio.shareSchemeUrl
            ) else sharePayload
        )
    }

    /**
     * On READY the duration is sent to the page in seconds, so 90500 ms becomes 90.5. Entering
     * BUFFERING writes a loading line to the internal log.
     */
    fun onPlaybackStateChanged(playbackState: State) {
        playerState = playbackState
        debugIxmeRioLog("onPlaybackStateChanged : playerState=$playbackState")
        if (playerState == State.STATE_READY) {
            webView.onVideoDurationChanged((listener.duration().toFloat()) / 1000)
        }

        if (playerState == State.STATE_BUFFERING) {
            IxmeRio.logInternal("IxmeRioLogType.APP", "플레이어 재생 상태 : loading")
        }
    }

    /**
     * The player view is shown only when playing while not buffering. When a replay stops at
     * ENDED, the position resets to 0 and the video is paused and marked as self-paused, so
     * onStart does not restart it. The page receives every change.
     */
    fun onIsPlayingChanged(isPlaying: Boolean) {
        debugIxmeRioLog("onIsPlayingChanged : playerState=$playerState, isPlaying=$isPlaying")
        IxmeRio.logInternal("IxmeRioLogType.APP", "플레이어 재생 상태 : ${if (isPlaying) "play" else "pause"}")
        if (isPlaying && playerState != State.STATE_BUFFERING) {
            listener.showPlayerView()
        }
        if (_isReplayMode == true && !isPlaying && playerState == State.STATE_ENDED) {
            currentPlaySec = 0F
            listener.pauseVideo()
            isReplaySelfPause = true
        }
        webView.setIsPlayingVideo(isPlaying)
    }

    /**
     * Only a pause caused by losing audio focus triggers lossAudioFocus; other changes are only
     * logged.
     */
    fun onPlayWhenReadyChanged(
        context: Context,
        playWhenReady: Boolean,
        reason: PlayWhenReadyChangeReason
    ) {
        debugIxmeRioLog("onPlayWhenReadyChanged(playWhenReady=$playWhenReady, reason=$reason)")
        if (!playWhenReady && reason == PlayWhenReadyChangeReason.PLAY_WHEN_READY_CHANGE_REASON_AUDIO_FOCUS_LOSS) {
            lossAudioFocus(context)
        }
    }

    /**
     * Any state other than disconnected counts as connected, including -1 when the extra is
     * missing, and this regains audio focus.
     */
    fun bluetoothHeadsetConnectionStateChanged(context: Context, intent: Intent) {
        if (intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1) != BluetoothProfile.STATE_DISCONNECTED) {
            gainAudioFocus(context)
        }
    }

    /**
     * Any non-zero "state" extra, including -1 when it is missing, regains audio focus; 0 does
     * nothing here.
     */
    fun headsetPlugAction(context: Context, intent: Intent) {
        if (intent.getIntExtra("state", -1) != 0) {
            gainAudioFocus(context)
        }
    }

    /**
     * 헤드셋 연결 해제 시 호출되는 함수입니다.
     *
     *   * `IxmeRio.isKeepPlayVideoOnHeadphoneUnplugged` 미설정 → AudioFocus 반납(`AudioFocus Loss`)
     *
     *   * 설정 → 현재 재생 상태 유지
     *     * `IxmeRio.isMuteVideoOnHeadphoneUnplugged` 설정 시 음소거 처리 합니다.
     */
    fun headsetOff(context: Context) {
        if (IxmeRio.isKeepPlayVideoOnHeadphoneUnplugged()) {
            if (IxmeRio.isMuteVideoOnHeadphoneUnplugged()) {
                listener.deviceMute()
            }
        } else {
            lossAudioFocus(context)
        }
    }

    /**
     * AudioFocus gain 수신.
     */
    fun gainAudioFocus(context: Context) {
        IxmeRio.sendEvent(context, "audio_gain", IxmeRioLog.Feature.ACTION)
        // A registered app listener replaces the default handling. The default resumes playback
        // only when it is not already playing, and in live mode it hides the reload button.
        if (IxmeRio.onAudioFocusListener != null) {
            IxmeRio.onAudioFocusListener?.onGain()
        } else {
            if (listener.isPlaying()) {
                return
            }
            listener.playVideo()
            if (_isReplayMode == false) {
                webView.reloadBtn(false)
            }
        }
    }

    /**
     * AudioFocus loss 수신.
     */
    fun lossAudioFocus(context: Context) {
        IxmeRio.sendEvent(context, "audio_loss", IxmeRioLog.Feature.ACTION)
        // A registered app listener replaces the default handling. The default pauses only when
        // playing, and in live mode it shows the reload button so the viewer can resume manually.
        if (IxmeRio.onAudioFocusListener != null) {
            IxmeRio.onAudioFocusListener?.onLoss()
        } else {
            if (!listener.isPlaying()) return
            listener.pauseVideo()
            if (_isReplayMode == false) {
                webView.reloadBtn(true)
            }
        }
    }

    /**
     * EVENT_LOG payloads that parse into log data go to the handler's log and onEvent. Every
     * command, including EVENT_LOG, is then also passed to onReceivedCommand.
     */
    override fun onReceivedCommand(context: Context, command: String, payload: JSONObject) {
        if (command == "EVENT_LOG") {
            IxmeRioLog.Data.fromJSONObject(payload)
                ?.let {
                    IxmeRio.handler?.log(it)
                    IxmeRio.handler?.onEvent(context, it)
                }
        }

        IxmeRio.handler?.onReceivedCommand(context, command, payload)
    }
}
