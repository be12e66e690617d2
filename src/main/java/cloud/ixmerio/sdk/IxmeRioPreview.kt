/*
 * Shows a preview stream in a player with a landing web view layered on top, and lets that page
 * drive playback. start(...) or prepare() builds a landing URL with preview flags and passes it to
 * the private prepare(url, callback). That method sets up the player, loads the page, and in a
 * lifecycle coroutine fetches a live response off the main thread, records campaign fields, sends
 * a PREVIEW_SHOW trace and prepares the chosen stream. Web view callbacks can swap or clear the
 * stream, change the aspect ratio or close the preview. previewStreamUrl and isErrorRetried are
 * shared between these paths and the player listener's single retry. Window attach creates both
 * web views, detach destroys them, and an optional LifecycleOwner observer plays, pauses or
 * releases with the host.
 */
package cloud.ixmerio.sdk

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.provider.Settings
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.FloatRange
import androidx.annotation.Keep
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import cloud.ixmerio.sdk.common.IxmeRioBasePreview
import cloud.ixmerio.sdk.common.IxmeRioCommon
import cloud.ixmerio.sdk.common.IxmeRioCommonError
import cloud.ixmerio.sdk.common.IxmeRioCommonErrorData
import cloud.ixmerio.sdk.common.IxmeRioCommonNetwork
import cloud.ixmerio.sdk.common.IxmeRioResizeMode
import cloud.ixmerio.sdk.common.extension.appendQueryParameters
import cloud.ixmerio.sdk.common.extension.debugIxmeRioLog
import cloud.ixmerio.sdk.common.extension.setCornerRounded
import cloud.ixmerio.sdk.common.extension.throttleFirst
import cloud.ixmerio.sdk.common.utils.IxmeRioVolumeObserver
import cloud.ixmerio.sdk.exoplayer.IxmeRioExoPlayer
import cloud.ixmerio.sdk.network.IxmeRioEvent
import cloud.ixmerio.sdk.network.request.IxmeRioPlayerCampaignEventTraceInfo
import cloud.ixmerio.sdk.network.request.IxmeRioPlayerEventTraceRequest
import cloud.ixmerio.sdk.network.response.IxmeRioPlayerLiveResponse
import cloud.ixmerio.sdk.ui.IxmeRioWebViewPosterImageView
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The JvmOverloads constructor gives Java and XML inflation the one-, two- and three-argument
 * forms, all ending in the same init block at the bottom of the class.
 */
@Keep
class IxmeRioPreview @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(
    context, attrs, defStyleAttr
) {

    /**
     * Built on first access by the factory, which receives this layout. Every child lookup below
     * reads through it, so touching any of them first triggers this call.
     */
    private val view: View by lazy { IxmeRioPreviewViewFactory(context, this@IxmeRioPreview)() }

    /**
     * Each child is looked up by id only on first use and then cached. The cast to the declared
     * type happens at that first access, so an id bound to another view type fails there, not at
     * construction.
     */
    private val previewParent: ConstraintLayout by lazy { view.findViewById(R.id.viewPreviewIxmerioPreviewParent) }
    private val backgroundWebViewParent: ViewGroup by lazy { view.findViewById(R.id.viewPreviewIxmerioBackgroundWebViewParent) }
    internal val playerView: IxmeRioExoPlayer by lazy { view.findViewById(R.id.viewPreviewIxmerioPlayerView) }
    internal val errorImageView: ImageView by lazy { view.findViewById(R.id.viewPreviewIxmerioErrorImage) }
    private val webViewParent: ViewGroup by lazy { view.findViewById(R.id.viewPreviewIxmerioPlayerWebViewParent) }
    private val transitionImageView: ImageView by lazy { view.findViewById(R.id.viewPreviewIxmerioTransitionImageView) }
    internal val backgroundTopDim: View by lazy { view.findViewById(R.id.viewPreviewIxmerioBackgroundTopDim) }
    internal val closeButton: ImageView by lazy { view.findViewById(R.id.viewPreviewIxmerioCloseButton) }

    /**
     * Computed once on first use and reused afterwards, so every trace this instance sends through
     * prepare carries the same session value.
     */
    internal val ixmerioSessionId: String by lazy { IxmeRioPreviewSessionIdProvider() }
    /**
     * Set only by useCloseButton. Read when the first frame renders and when a poster image
     * arrives, to choose between VISIBLE and GONE for backgroundTopDim.
     */
    private var canUseCloseButton = false
    /**
     * Holds the raw stream URL without appended query parameters. prepare clears it,
     * setLiveStreamUrl compares against it to skip duplicates, and retry replays it.
     */
    private var previewStreamUrl: String? = null
    private var backgroundWebView: IxmeRioWebViewPosterImageView? = null
    private var webView: IxmeRioPlayerPreviewWebView? = null
    /**
     * Delayed restart launched by the web view's close(). It is cancelled before each new close
     * and on detach, so at most one is pending.
     */
    private var refreshJob: Job? = null
    /**
     * Task launched when playback stops. It is cancelled when playback starts, before a
     * replacement launches, and on detach.
     */
    private var errorBitmapJob: Job? = null
    /**
     * Non-null exactly while an observer is registered with the content resolver;
     * setEnabledVolumeKey and detach both null it after unregistering.
     */
    private var volumeObserver: IxmeRioVolumeObserver? = null
    /**
     * Guards the single retry in onPlayerError. Preparing a new stream or starting playback sets
     * it back to false, which allows one more retry after the next error.
     */
    private var isErrorRetried = false

    @JvmField
    var campaignKey: String? = null
    @JvmField
    var referrer: String? = null
    /**
     * Filled from the live response, the web view's campaign metadata and activity-type changes.
     * sendEventTrace reads campaignId, activityType and liveStreamEdgeType from it at send time.
     */
    internal val campaignConfig = IxmeRioPlayerCampaignEvent()
    /**
     * initializePlayer maps this to volume 0 or 1, and setMuted keeps it in step with the player.
     * Writing the field directly does not change the current volume.
     */
    @JvmField
    var isMuted = true
    /**
     * Writing the field directly neither registers nor unregisters the volume observer; only
     * setEnabledVolumeKey does that.
     */
    @JvmField
    var isEnabledVolumeKey = false

    /**
     * Goes through setMuted, so the player volume and isMuted change together, and then logs a
     * video_unmuted action event.
     */
    internal val videoUnmutedCallback: (Unit) -> Unit = {
        setMuted(false)
        IxmeRio.sendEvent(context, "video_unmuted", IxmeRioLog.Feature.ACTION)
    }

    internal val videoMutedCallback = IxmeRioPreviewVideoMutedCallback(context, this)

    /**
     * Attached by addPlayerListener and detached on ON_STOP. It forwards state and first-frame
     * callbacks to the public listeners and manages the error image and retry.
     */
    private val playerListener = object : IxmeRioExoPlayer.Listener() {
        override fun onPlaybackStateChanged(state: IxmeRioExoPlayer.State) {
            // Only STATE_ENDED launches the ended-state task, and only when the context is a
            // LifecycleOwner. The public state callback still receives every state.
            if (state == IxmeRioExoPlayer.State.STATE_ENDED) {
                (context as? LifecycleOwner)?.lifecycleScope?.launch {
                    IxmeRioPreviewPlaybackStateTask(this@IxmeRioPreview).run()
                }
            }
            onPlaybackStateChanged?.onState(state)
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            // Playing re-arms retry and hides the error image. Stopping launches a fresh task
            // unless post-campaign images are on and no stream URL is stored. For example,
            // visible=true with a null URL launches nothing, while visible=false launches every
            // time.
            if (isPlaying) {
                isErrorRetried = false
                errorBitmapJob?.cancel()
                errorImageView.visibility = INVISIBLE
            } else if (!isPostCampaignImageVisible || !previewStreamUrl.isNullOrEmpty()) {
                errorBitmapJob?.cancel()
                errorBitmapJob = (context as? LifecycleOwner)?.lifecycleScope?.launch {
                    IxmeRioPreviewOnIsPlayingChangedTask(this@IxmeRioPreview).run()
                }
            }
        }

        // Retries once with the last stored stream URL until playback resumes. With none stored,
        // retry returns without preparing anything.
        override fun onPlayerError(error: IxmeRioExoPlayer.PlayerException) {
            if (isErrorRetried) {
                return
            }
            isErrorRetried = true
            retry()
        }

        // The dim is set again on every first frame, following canUseCloseButton the same way
        // onPosterImage does.
        override fun onRenderedFirstFrame() {
            if (canUseCloseButton) {
                backgroundTopDim.visibility = VISIBLE
            } else {
                backgroundTopDim.visibility = GONE
            }
            onRenderedFirstFrameListener?.onRendered()
        }
    }

    /**
     * Never assigned in this class. Detach cancels whatever job it holds at that time.
     */
    internal var playerHideJob: Job? = null

    /**
     * Registered by setLifecycleObserver. ON_START attaches the listener before playing, ON_STOP
     * detaches it before pausing, and ON_DESTROY releases the player.
     */
    private val observer = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_START -> {
                addPlayerListener()
                play()
            }

            Lifecycle.Event.ON_STOP -> {
                clearPlayerListener()
                pause()
            }

            Lifecycle.Event.ON_DESTROY -> {
                release()
            }

            else -> Unit
        }
    }

    // Throttled when the context has a lifecycle scope
    private val releaseTask: (Unit) -> Unit = (context as? LifecycleOwner)?.lifecycleScope?.let {
        // The context comes from the constructor, so the choice between the throttled first
        // variant and the plain second variant is made once, at construction.
        throttleFirst(coroutineScope = it, destinationFunction = IxmeRioPreviewReleaseCloseFirst(context, this))
    } ?: IxmeRioPreviewReleaseCloseSecond(context, this)

    /**
     * Sets the useLiveUrlOnPreview flag when the landing URL is built and picks liveUrl or
     * previewLiveUrl from the response. The response choice reads the value when the response
     * arrives, not when start was called.
     */
    private var resolutionType: IxmeRioPreviewResolutionType = IxmeRioPreviewResolutionType.PREVIEW
    /**
     * Defaults to true, so by default a stop while no stream URL is stored launches no error task.
     */
    private var isPostCampaignImageVisible = true

    /**
     * The JvmName renames keep the property's accessors from clashing on the JVM with the
     * setOnCloseListener function declared below.
     */
    var onCloseListener: OnCloseListener? = null
        @JvmName("getOnCloseListenerValue") get
        @JvmName("setOnCloseListenerValue") set
    private fun getAccessKey(): String? {
        return IxmeRioCommon.getAccessKey()
    }

    /**
     * Calls clearListener before adding, so repeated calls from ON_START and from each prepare do
     * not stack additions of playerListener.
     */
    private fun addPlayerListener() {
        playerView.clearListener()
        playerView.addListener(playerListener)
    }

    private fun clearPlayerListener() {
        playerView.clearListener()
    }

    /**
     * Runs once from the init block, right after onPreviewAttachedToWindow created the web view,
     * so webView is set here and starts hidden.
     */
    private fun init() {
        transitionImageView.transitionName =
            context.getString(R.string.ixmerio_player_transition_preview)
        initializePlayer()
        webView?.visibility = GONE
        // Returning false leaves the touch unconsumed, so click handling still runs. ACTION_UP
        // only logs a preview_to_player_mode event.
        setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                IxmeRio.sendEvent(context, "preview_to_player_mode", IxmeRioLog.Feature.ACTION)
            }
            false
        }
        // Releases the player directly, without the web view's close(), so no delayed restart is
        // scheduled.
        closeButton.setOnClickListener {
            release()
        }
        (context as? LifecycleOwner)?.lifecycleScope?.launch {
            // Added from a coroutine in the lifecycle scope, so a context that is not a
            // LifecycleOwner never gets this layout listener.
            viewTreeObserver.addOnGlobalLayoutListener(PreviewLayoutListener(this@IxmeRioPreview))
        }
    }

    private fun playVideo() {
        playerView.playVideo()
    }

    /**
     * Stores the raw URL and re-arms retry even when the URL is null; a null URL then returns
     * before anything is prepared. Otherwise the player gets the URL with preview=1 plus the
     * network header pairs appended.
     */
    private fun prepareVideo(liveStreamUrl: String?) {
        previewStreamUrl = liveStreamUrl
        isErrorRetried = false
        playerView.prepareVideo(
            liveStreamUrl?.appendQueryParameters(mapOf("preview" to "1"))
                ?.appendQueryParameters(IxmeRioCommonNetwork.getHeader()) ?: return
        )
    }

    /**
     * Wraps one event in a single-item list, converting the enums to their names (null enums give
     * null names), and adds the campaign fields as they are at call time. A trace sent before the
     * live response arrives carries whatever campaignConfig holds then.
     */
    internal fun sendEventTrace(
        eventName: String?,
        category: IxmeRioEvent.EventCategory?,
        eventType: IxmeRioEvent.EventType?,
        ixmerioSessionId: String?,
        properties: List<Any>? = null
    ) {
        val traceInfo = IxmeRioPlayerCampaignEventTraceInfo(
            category?.name,
            eventName,
            eventType?.name,
            properties = properties
        )
        val traceRequest = IxmeRioPlayerEventTraceRequest(
            listOf(traceInfo),
            campaignConfig.campaignId,
            ixmerioSessionId,
            campaignConfig.activityType,
            campaignConfig.liveStreamEdgeType
        )
        IxmeRioEvent.sendPlayerEventTrace(
            traceRequest
        )
    }

    /**
     * The player is initialized only while isInitPlayer is false, but it is made visible and given
     * the volume from isMuted on every call.
     */
    fun initializePlayer() {
        playerView.visibility = VISIBLE
        if (!playerView.isInitPlayer) {
            playerView.initializePlayer()
        }
        playerView.setVolume(if (isMuted) 0f else 1f)
    }

    /**
     * Reads the player's state, not the isMuted field, so the two can differ after the field is
     * written directly.
     */
    fun isMuted(): Boolean {
        return playerView.isMuted
    }

    fun isPlaying(): Boolean {
        return playerView.isPlaying
    }

    /**
     * Called from the init block and on every attach. indexOfChild returns a negative index for
     * null or for a view already removed by detach, so each web view is created on first use and
     * recreated after detach, while one still present is kept.
     */
    internal fun onPreviewAttachedToWindow() {
        if (webViewParent.indexOfChild(webView) < 0) {
            webView = IxmeRioPlayerPreviewWebView(context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                )
                setListener(object : IxmeRioPlayerPreviewWebView.Listener() {
                    override fun isPlaying(): Boolean {
                        return this@IxmeRioPreview.isPlaying()
                    }

                    override fun isMuted(): Boolean {
                        return this@IxmeRioPreview.isMuted()
                    }

                    override fun play() {
                        this@IxmeRioPreview.play()
                    }

                    override fun pause() {
                        this@IxmeRioPreview.pause()
                    }

                    override fun videoInitialized() {
                        debugIxmeRioLog("Preview VideoInitialized")
                    }

                    override fun error(error: IxmeRioCommonError) {
                        debugIxmeRioLog("onError error=$error")
                    }

                    // Keeps activityType current for later traces; the live response in prepare
                    // can overwrite it.
                    override fun onChangedActivityType(activityType: String) {
                        campaignConfig.activityType = activityType
                    }

                    // Null or empty URLs are ignored and leave the dim as it is. Otherwise the
                    // image goes to the background view and the dim follows canUseCloseButton.
                    override fun onPosterImage(url: String?) {
                        debugIxmeRioLog("posterImage url = $url")
                        if (url.isNullOrEmpty()) {
                            return
                        }
                        backgroundWebView?.setImage(url)
                        if (canUseCloseButton) {
                            backgroundTopDim.visibility = VISIBLE
                        } else {
                            backgroundTopDim.visibility = GONE
                        }
                    }

                    // A null campaign or brand is dropped rather than passed to the public
                    // listener.
                    override fun onCampaign(campaign: IxmeRioPlayerCampaign?) {
                        if (campaign != null) {
                            onCampaignListener?.invoke(campaign)
                        }
                    }

                    override fun onBrand(brand: IxmeRioPlayerBrand?) {
                        if (brand != null) {
                            onBrandListener?.invoke(brand)
                        }
                    }

                    // Copies only campaignId and liveStreamEdgeType; activityType comes from
                    // onChangedActivityType and from the live response.
                    override fun onCampaignMetaData(campaign: IxmeRioPlayerCampaignConfig) {
                        campaignConfig.apply {
                            campaignId = campaign.campaignId
                            liveStreamEdgeType = campaign.liveStreamEdgeType
                        }
                    }

                    override fun onWebViewPageFinished() {
                        debugIxmeRioLog("Preview landing finished")
                    }

                    override fun onWebViewLoadingProgressChanged(progress: Int) {
                        debugIxmeRioLog("loading=$progress%")
                    }

                    // Applies only when previewParent has ConstraintLayout params. Reassigning
                    // them makes the view lay out again with the new ratio, and the same ratio
                    // string then goes to the public listener.
                    override fun onAspectRatio(ratio: String) {
                        (previewParent.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                            dimensionRatio = ratio
                            previewParent.layoutParams = this
                            onDimensionRatioListener?.onRatio(ratio)
                        }
                    }

                    // Only stores the key, which the next start() or prepare() then uses.
                    override fun willRedirectCampaign(campaignKey: String) {
                        this@IxmeRioPreview.campaignKey = campaignKey
                    }

                    override fun completeConfiguration(canPlay: Boolean) {
                        debugIxmeRioLog("completeConfiguration=$canPlay")
                    }

                    // The player is released first. Then the delayed restart is scheduled on the web view's
                    // context and tracked in refreshJob, which detach cancels.
                    override fun close() {
                        release()
                        refreshJob?.cancel()
                        refreshJob = (this@apply.context as? LifecycleOwner)?.lifecycleScope?.launch {
                            PreviewCloseDelay(this@IxmeRioPreview)()
                        }
                    }

                    override fun playVideoByWeb() {
                        this@IxmeRioPreview.play()
                    }

                    // A null URL stops the player, forgets the URL and hides the player. A URL
                    // equal to previewStreamUrl returns at once, so the same stream is not
                    // restarted. Otherwise the stream is prepared with the header pairs but
                    // without preview=1, stored, retry is re-armed, and playback starts right
                    // away.
                    override fun setLiveStreamUrl(liveStreamUrl: String?) {
                        debugIxmeRioLog("liveStreamUrl = $liveStreamUrl")
                        if (liveStreamUrl == null) {
                            previewStreamUrl = null
                            playerView.stopVideo()
                            playerView.visibility = GONE
                        } else {
                            if (previewStreamUrl == liveStreamUrl) {
                                return
                            }
                            // If appending returns null, the method returns before storing, so
                            // previewStreamUrl keeps its old value.
                            playerView.prepareVideo(
                                liveStreamUrl.appendQueryParameters(IxmeRioCommonNetwork.getHeader()) ?: return
                            )
                            previewStreamUrl = liveStreamUrl
                            isErrorRetried = false
                            playerView.playVideo()
                            playerView.visibility = VISIBLE
                        }
                    }
                })
            }
            webViewParent.addView(webView)
        }

        if (backgroundWebViewParent.indexOfChild(backgroundWebView) < 0) {
            backgroundWebView = IxmeRioWebViewPosterImageView(context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
            backgroundWebViewParent.addView(backgroundWebView)
        }
    }

    /**
     * Cancels all three jobs, unregisters the volume observer and clears its field. It then
     * destroys both web views and removes them from their parents, so the next
     * onPreviewAttachedToWindow creates new ones.
     */
    internal fun onPreviewDetachedFromWindow() {
        refreshJob?.cancel()
        errorBitmapJob?.cancel()
        playerHideJob?.cancel()

        volumeObserver?.run {
            context.contentResolver.unregisterContentObserver(this)
            volumeObserver = null
        }

        webView?.also {
            it.destroy()
            if (webViewParent.indexOfChild(it) >= 0) {
                webViewParent.removeView(it)
            }
        }

        backgroundWebView?.also {
            it.destroy()
            if (backgroundWebViewParent.indexOfChild(it) >= 0) {
                backgroundWebViewParent.removeView(it)
            }
        }
    }

    fun pause() {
        playerView.pauseVideo()
    }

    fun play() {
        playerView.playVideo()
    }

    /**
     * Passes releaseTask to releasePlayer as its callback, so the throttled or plain close variant
     * chosen at construction is what runs for it.
     */
    fun release() {
        playerView.releasePlayer { releaseTask(Unit) }
    }

    /**
     * Appends only the header pairs, not preview=1, then prepares and plays the stored raw URL.
     */
    fun retry() {
        debugIxmeRioLog("retry : previewStreamUrl=$previewStreamUrl")
        playerView.prepareVideo(
            previewStreamUrl?.appendQueryParameters(IxmeRioCommonNetwork.getHeader()) ?: return
        )
        playerView.playVideo()
    }

    /**
     * 미리보기 영상을 중단한다.
     */
    fun stop() {
        playerView.stopVideo()
    }

    /**
     * 라이브/미리보기 전환력 설정
     */
    fun setResolutionType(resolutionType: IxmeRioPreviewResolutionType) {
        this.resolutionType = resolutionType
    }

    /**
     * 설정된 accessKey, campaignKey, referrer 로 start(accessKey: String, campaignKey: String, referrer: String? = null) 를 수행합니다.
     */
    fun start() {
        // The access key is checked before the campaign key, so an error for a missing access key
        // hides a missing campaign key. The referrer field is passed as set, possibly null.
        val accessKey = getAccessKey()
            ?: throw IxmeRioCommonError(IxmeRioCommonErrorData.NOT_INITIALIZED_ACCESS_KEY)
        val campaignKey = this.campaignKey
            ?: throw IxmeRioCommonError(IxmeRioCommonErrorData.NOT_INITIALIZED_CAMPAIGN_KEY)
        start(accessKey, campaignKey, referrer)
    }

    /**
     * Builds the same URL as start. For example, PREVIEW gives the landing URL plus preview=1, and
     * LIVE also adds useLiveUrlOnPreview=1. No callback is passed, so the fetched stream is
     * prepared but not played from here.
     */
    @Throws(IxmeRioCommonError::class)
    fun prepare() {
        val accessKey = getAccessKey()
            ?: throw IxmeRioCommonError(IxmeRioCommonErrorData.NOT_INITIALIZED_ACCESS_KEY)
        val campaignKey = this.campaignKey
            ?: throw IxmeRioCommonError(IxmeRioCommonErrorData.NOT_INITIALIZED_CAMPAIGN_KEY)
        IxmeRio.makeLandingUrl(accessKey, campaignKey, referrer).run {
            appendQueryParameters(mapOf("preview" to "1")).run {
                if (resolutionType == IxmeRioPreviewResolutionType.LIVE) {
                    appendQueryParameters(mapOf("useLiveUrlOnPreview" to "1"))
                } else {
                    this
                }
            }
        }.run {
            prepare(this)
        }
    }

    /**
     * Checks the keys again, because it also reads campaignKey from the field. The synchronous
     * part sets up the player and listener, clears previewStreamUrl, loads the landing URL and
     * hides the error image. The coroutine finishes the work once the response arrives.
     */
    private fun prepare(
        url: String?,
        callback: ((String) -> Unit)? = null
    ) {
        val accessKey = getAccessKey()
            ?: throw IxmeRioCommonError(IxmeRioCommonErrorData.NOT_INITIALIZED_ACCESS_KEY)
        val campaignKey = this.campaignKey
            ?: throw IxmeRioCommonError(IxmeRioCommonErrorData.NOT_INITIALIZED_CAMPAIGN_KEY)
        initializePlayer()
        addPlayerListener()

        // Cleared so the comparison at the end prepares the fetched stream, unless
        // setLiveStreamUrl stored the same URL while the request was running.
        previewStreamUrl = null
        (context as? LifecycleOwner)?.lifecycleScope?.launch {
            // The request runs on the IO dispatcher. lifecycleScope starts on the main thread
            // immediately, so the code after this launch runs once the coroutine suspends here. A
            // null response ends the coroutine silently.
            val response: IxmeRioPlayerLiveResponse = withContext(Dispatchers.IO) {
                IxmeRioPreviewPrepareLiveRequest(accessKey, campaignKey).run()
            } ?: return@launch
            campaignConfig.apply {
                campaignId = response.campaignId
                activityType = response.activityType
            }
            "PREVIEW_SHOW".also {
                sendEventTrace(
                    it,
                    IxmeRioEvent.EventCategory.PREVIEW,
                    IxmeRioEvent.EventType.SYSTEM,
                    ixmerioSessionId
                )
            }
            // A missing URL for the selected type ends the coroutine after the PREVIEW_SHOW trace
            // has already been sent.
            val liveStreamUrl = when (resolutionType) {
                IxmeRioPreviewResolutionType.LIVE -> {
                    response.liveUrl ?: return@launch
                }

                IxmeRioPreviewResolutionType.PREVIEW -> {
                    response.previewLiveUrl ?: return@launch
                }
            }

            // A null ratio also ends the coroutine before the stream is prepared, so a response
            // without a ratio never reaches prepareVideo or the callback.
            val ratio = response.videoAspectRatio ?: return@launch
            onDimensionRatioListener?.onRatio(ratio)

            // The callback runs only when a new URL is prepared. For example, if setLiveStreamUrl
            // already stored the same URL, neither prepareVideo nor playVideo runs here.
            if (previewStreamUrl != liveStreamUrl) {
                prepareVideo(
                    liveStreamUrl
                )
                callback?.invoke(liveStreamUrl)
            }
        }

        // url may be null. It is logged and passed to setLandingUrl as it is, and the player_start
        // event is sent either way.
        url.also {
            debugIxmeRioLog("preview landing url = $it")
        }.run {
            IxmeRio.sendEvent(context, "player_start", IxmeRioLog.Feature.ACTION, mapOf("type" to "preview"))
            webView?.setLandingUrl(this)
        }
        errorImageView.visibility = INVISIBLE
    }

    /**
     * Needed for Java callers, since the three-argument overload has a default value but no
     * JvmOverloads.
     */
    fun start(accessKey: String, campaignKey: String) {
        start(accessKey, campaignKey, null)
    }

    /**
     * 미리보기 영상을 설정합니다.
     *
     * @param accessKey 사용하는 프로젝트에 할당된 ACCESS_KEY
     * @param campaignKey 캠페인키
     * @param referrer 레퍼러
     */
    fun start(accessKey: String, campaignKey: String, referrer: String? = null) {
        // Stored in IxmeRioCommon, which is where getAccessKey() reads. The no-argument start()
        // and prepare() then reuse it.
        IxmeRioCommon.setAccessKey(accessKey)
        // Overwriting the field means a campaign key stored earlier by willRedirectCampaign or
        // setCampaignKey is replaced.
        this.campaignKey = campaignKey
        IxmeRio.makeLandingUrl(accessKey, campaignKey, referrer).run {
            appendQueryParameters(mapOf("preview" to "1")).run {
                if (resolutionType == IxmeRioPreviewResolutionType.LIVE) {
                    appendQueryParameters(mapOf("useLiveUrlOnPreview" to "1"))
                } else {
                    this
                }
            }
        }.run {
            // Unlike prepare(), this callback starts playback as soon as the fetched stream is
            // prepared.
            prepare(this) { _ ->
                playVideo()
            }
        }
    }

    override fun onAttachedToWindow() {
        // Creates any missing web views before the superclass attach runs.
        onPreviewAttachedToWindow()
        super.onAttachedToWindow()
    }

    /**
     * Detaches the view from the current window
     */
    override fun onDetachedFromWindow() {
        // The superclass detach runs first, then the jobs are cancelled and the web views are
        // destroyed and removed.
        super.onDetachedFromWindow()
        onPreviewDetachedFromWindow()
    }

    /**
     * Every click records SDK_PREVIEW as the analytics source before the caller's handler runs.
     * Passing null still installs a wrapper that does nothing, which leaves the view clickable.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        super.setOnClickListener { view ->
            l?.also {
                IxmeRio.setFromForAnalytics(IxmeRioAnalytics.From.SDK_PREVIEW)
                it.onClick(view)
            }
        }
    }

    /**
     * Destroys both web views but leaves them in their parents and referenced; the player is not
     * touched.
     */
    fun destroy() {
        webView?.destroy()
        backgroundWebView?.destroy()
    }

    /**
     * Removing before adding keeps a single registration when this is called again with the same
     * owner.
     */
    fun setLifecycleObserver(owner: LifecycleOwner) {
        owner.lifecycle.run {
            removeObserver(observer)
            addObserver(observer)
        }
    }

    /**
     * Enabling does nothing when an observer is already registered, and registers only when the
     * context is a LifecycleOwner. The observer watches Settings.System and its descendants.
     * Disabling unregisters and clears the observer only if one exists.
     */
    fun setEnabledVolumeKey(isEnabledVolumeKey: Boolean) {
        val volumeObserver = this.volumeObserver
        if (isEnabledVolumeKey) {
            if (volumeObserver != null) {
                return
            }
            (context as? LifecycleOwner)?.lifecycleScope?.also {
                val observer = IxmeRioVolumeObserver(
                    context,
                    IxmeRioPreviewVolumeUnmutedClick(it, this@IxmeRioPreview),
                    IxmeRioPreviewVolumeMutedClick(it, this@IxmeRioPreview)
                )
                context.contentResolver.registerContentObserver(
                    Settings.System.CONTENT_URI, true, observer
                )
                this.volumeObserver = observer
            }
        } else if (volumeObserver != null) {
            context.contentResolver.unregisterContentObserver(volumeObserver)
            this.volumeObserver = null
        }
        this.isEnabledVolumeKey = isEnabledVolumeKey
    }

    /**
     * 음소거 설정
     */
    fun setMuted(isMuted: Boolean) {
        // true sets volume 0f and false sets 1f, and the field is updated to match.
        playerView.setVolume(
            if (isMuted) {
                0f
            } else 1f
        )
        this.isMuted = isMuted
    }

    /**
     * 포스트캠페인 시 이미지 노출 설정
     *
     * @param isPostCampaignImageVisible 포스트캠페인 포스터이미지 노출 여부
     */
    fun setPostCampaignImageVisible(isPostCampaignImageVisible: Boolean) {
        // Read only in onIsPlayingChanged, where it decides whether a stop with no stored stream
        // URL launches the error task.
        this.isPostCampaignImageVisible = isPostCampaignImageVisible
    }

    /**
     * 미리보기 레이아웃 모양 설정
     */
    fun setResizeMode(resizeMode: IxmeRioResizeMode) {
        // Returns without changing anything, scale modes included, when the params are not
        // ConstraintLayout params. FIT sets width and height to 0, which is match-constraint and
        // lets the dimension ratio apply, and the other mode sets -1, which is MATCH_PARENT.
        val params = previewParent.layoutParams as? ConstraintLayout.LayoutParams ?: return
        val size = if (resizeMode == IxmeRioResizeMode.FIT) {
            playerView.setResizeMode(IxmeRioExoPlayer.ResizeMode.RESIZE_MODE_FIT)
            errorImageView.scaleType = ImageView.ScaleType.FIT_CENTER
            0
        } else {
            playerView.setResizeMode(IxmeRioExoPlayer.ResizeMode.RESIZE_MODE_ZOOM)
            errorImageView.scaleType = ImageView.ScaleType.CENTER_CROP
            -1
        }
        params.width = size
        params.height = size
        previewParent.layoutParams = params
    }

    fun useCloseButton(flag: Boolean) {
        // Multi-window mode forces the dim on for later first frames and poster images even when
        // flag is false. The layout listener, or the fallback used without a lifecycle scope,
        // still receives the raw flag.
        canUseCloseButton = flag || (context as? Activity)?.isInMultiWindowMode == true
        (context as? LifecycleOwner)?.lifecycleScope?.launch {
            viewTreeObserver.addOnGlobalLayoutListener(IxmeRioPreviewCloseButtonListener(this@IxmeRioPreview, flag))
        } ?: run {
            backgroundTopDim.visibility = if (flag) VISIBLE else GONE
        }
    }

    /**
     * Only a background web view that exists at call time is rounded; one created on a later
     * attach does not get the radius.
     */
    fun setRadius(@FloatRange(from = 0.0) radius: Float) {
        playerView.setCornerRounded(radius)
        backgroundWebView?.setCornerRounded(radius)
        transitionImageView.setCornerRounded(radius)
        backgroundTopDim.setCornerRounded(radius)
    }

    /**
     * Captures the TextureView bitmap on a new cached pool and blocks the caller until get()
     * returns. Any other surface type gives null. Errors from setConfig or prepareToDraw are
     * ignored and the bitmap is still returned, while any other failure returns null without
     * touching the transition image. On success the result, possibly null, is also set on
     * transitionImageView.
     */
    fun getCurrentBitmap(): Bitmap? {
        return try {
            Executors.newCachedThreadPool().submit(Callable {
                (playerView.videoSurfaceView as? TextureView)?.bitmap?.let {
                    try {
                        it.setConfig(Bitmap.Config.ARGB_8888)
                        it.prepareToDraw()
                    } catch (_: Exception) {
                    }
                    it
                }
            }).get().also {
                transitionImageView.setImageBitmap(it)
            }
        } catch (_: Exception) {
            null
        }
    }

    /**
     * This is the image that init tags with the preview transition name and that getCurrentBitmap
     * fills, so it can serve as the shared element.
     */
    fun getTransitionView(): View {
        return transitionImageView
    }

    fun setCampaignKey(campaignKey: String?) {
        this.campaignKey = campaignKey
    }

    fun setReferrer(referrer: String?) {
        this.referrer = referrer
    }

    /**
     * The public fields and the setters below share the same storage. The setters accept only
     * non-null values, so a listener is cleared through the field.
     */
    @JvmField
    var onCampaignListener: OnCampaignListener? = null
    @JvmField
    var onBrandListener: OnBrandListener? = null
    @JvmField
    var onDimensionRatioListener: OnDimensionRatioListener? = null
    @JvmField
    var onRenderedFirstFrameListener: OnRenderedFirstFrameListener? = null
    @JvmField
    var onPlaybackStateChanged: OnPlaybackStateChanged? = null
    @JvmField
    var onInitializeListener: OnInitializeListener? = null

    fun setOnBrandListener(onBrandListener: OnBrandListener) {
        this.onBrandListener = onBrandListener
    }

    fun setOnCampaignListener(onCampaignListener: OnCampaignListener) {
        this.onCampaignListener = onCampaignListener
    }

    fun setOnCloseListener(onCloseListener: OnCloseListener) {
        this.onCloseListener = onCloseListener
    }

    fun setOnDimensionRatioListener(onDimensionRatioListener: OnDimensionRatioListener) {
        this.onDimensionRatioListener = onDimensionRatioListener
    }

    fun setOnInitializeListener(onInitializeListener: OnInitializeListener) {
        this.onInitializeListener = onInitializeListener
    }

    fun setOnPlaybackStateChanged(onPlaybackStateChanged: OnPlaybackStateChanged) {
        this.onPlaybackStateChanged = onPlaybackStateChanged
    }

    fun setOnRenderedFirstFrameListener(onRenderedFirstFrameListener: OnRenderedFirstFrameListener) {
        this.onRenderedFirstFrameListener = onRenderedFirstFrameListener
    }

    /**
     * It sits after every property declaration, so playerListener, observer and releaseTask are
     * already initialized. It creates the web views before init() hides webView and initializes
     * the player.
     */
    init {
        onPreviewAttachedToWindow()
        init()
    }

    @Keep
    fun interface OnInitializeListener {
        fun onInit(preview: IxmeRioPreview)
    }

    @Keep
    fun interface OnCloseListener {
        fun onClosed(preview: IxmeRioPreview)
    }

    @Keep
    fun interface OnCampaignListener {
        fun invoke(campaign: IxmeRioPlayerCampaign)
    }

    @Keep
    fun interface OnBrandListener {
        fun invoke(brand: IxmeRioPlayerBrand)
    }

    /**
     * Not a fun interface, so Kotlin callers need an object expression. It is called both after
     * the live response and when the web view reports a ratio.
     */
    @Keep
    interface OnDimensionRatioListener {
        fun onRatio(ratio: String)
    }

    @Keep
    fun interface OnRenderedFirstFrameListener {
        fun onRendered()
    }

    /**
     * Called for every player state, after the ended-state task has been launched for STATE_ENDED.
     */
    @Keep
    interface OnPlaybackStateChanged {
        fun onState(state: IxmeRioExoPlayer.State)
    }

    companion object {

        /**
         * Inflates the wrapper layout without a parent, finds the preview inside it, and hands
         * window setup to innerShowPopup with actions bound to that preview. With no access key
         * set, the return inside the inline apply exits showPopup before anything is shown.
         */
        @JvmStatic
        fun showPopup(
            activity: Activity,
            data: IxmeRioPreviewData
        ) {
            activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE).run {
                (this as LayoutInflater).inflate(R.layout.view_player_preview_wrapper_ixmerio, null)
            }.apply {
                val previewWrapper = this
                val preview = findViewById<IxmeRioPreview>(R.id.preview)
                IxmeRioBasePreview.innerShowPopup(
                    activity,
                    data.height,
                    data.width,
                    listOf(
                        IxmeRioCommon.getAccessKey() ?: return,
                        data.campaignKey
                    ),
                    data.marginTop,
                    data.marginBottom,
                    data.marginLeft,
                    data.marginRight,
                    false,
                    data.canVibrated,
                    data.enabledSwipeOut,
                    data.position,
                    data.onClickListener,
                    this,
                    ShowPopupCallback(preview, data, activity, previewWrapper),
                    PopupPlayAction(preview),
                    PopupPauseAction(preview),
                    PopupDetailAction(preview, data, activity),
                    PopupReleaseAction(preview),
                    PopupDestroyAction(preview)
                )
            }
        }

        @JvmStatic
        fun hidePopup() {
            IxmeRioBasePreview.innerHidePopup()
        }
    }

}
