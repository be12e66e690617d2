/*
 * Wraps ExoPlayer in a ConstraintLayout so a host screen can play single URLs or playlists,
 * restart stalled live HLS streams, request audio focus and receive simplified callbacks. An
 * OkHttp client counts successful responses that arrive while the player is loading but not
 * playing, and a custom load-error policy watches failed loads; either path can run the same
 * restart sequence of pause, stop, wait 400 ms, prepare, seekToNext and play. initializePlayer
 * must run first, because every other control call does nothing while no player exists.
 * addListener translates ExoPlayer events into this class's own enums and JSON, and it also keeps
 * the state getter current.
 */
package cloud.ixmerio.sdk.exoplayer

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.media.AudioManager
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Base64
import android.util.Log
import androidx.annotation.ColorInt
import androidx.annotation.FloatRange
import androidx.annotation.Keep
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.media.AudioAttributesCompat
import androidx.media.AudioFocusRequestCompat
import androidx.media.AudioManagerCompat
import cloud.ixmerio.sdk.R
import cloud.ixmerio.sdk.common.extension.debounce
import cloud.ixmerio.sdk.network.utils.addStethoInterceptor
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.C.TYPE_HLS
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.ext.okhttp.OkHttpDataSource
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.metadata.id3.BinaryFrame
import com.google.android.exoplayer2.source.BehindLiveWindowException
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.source.hls.playlist.HlsPlaylistTracker
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultAllocator
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy
import com.google.android.exoplayer2.util.Clock
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoSize
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.Call
import okhttp3.EventListener
import okhttp3.OkHttpClient
import okhttp3.Response
import org.json.JSONObject
import java.net.SocketTimeoutException

/**
 * Keep stops code shrinking from removing or renaming the public API; the three constructors come
 * from JvmOverloads so XML inflation can find the two- and three-argument forms.
 */
@Keep
class IxmeRioExoPlayer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ConstraintLayout(context, attrs, defStyleAttr) {

    companion object {
        /**
         * The number of recent response URLs kept, and also the count that must be reached before
         * the stall check runs.
         */
        private const val CONST_MAX_RESPONSE_URL_CACHE_SIZE = 7
    }

    @Keep
    interface OnAudioFocusChangeListener {
        fun onGain()
        fun onLoss()
    }

    @Keep
    interface IxmeRioExoEventListener {
        fun onResponseCode(responseCode: Int)
    }

    @Keep
    enum class ResizeMode {
        RESIZE_MODE_FIT,
        RESIZE_MODE_FIXED_WIDTH,
        RESIZE_MODE_FIXED_HEIGHT,
        RESIZE_MODE_FILL,
        RESIZE_MODE_ZOOM
    }

    @Keep
    class PlayerException (
        val errorCode: Int,
        message: String?,
        cause: Throwable?
    ) : Exception(message, cause) {

    }
    @Keep
    enum class PlayWhenReadyChangeReason {
        PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST,
        PLAY_WHEN_READY_CHANGE_REASON_AUDIO_FOCUS_LOSS,
        PLAY_WHEN_READY_CHANGE_REASON_AUDIO_BECOMING_NOISY,
        PLAY_WHEN_READY_CHANGE_REASON_REMOTE,
        PLAY_WHEN_READY_CHANGE_REASON_END_OF_MEDIA_ITEM,
        /**
         * Catch-all for any reason that ExoPlayer reports but that has no entry above.
         */
        SOMETHING
    }
    @Keep
    @Suppress("MemberVisibilityCanBePrivate")
    abstract class Listener {
        open fun onIsPlayingChanged(isPlaying: Boolean) { }
        open fun onMediaItemTransition(uri: Uri?) { }
        open fun onMetadata(metadata: JSONObject?) { }
        open fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: PlayWhenReadyChangeReason) { }
        open fun onPlaybackStateChanged(state: State) { }
        open fun onPlayerError(error: PlayerException) { }
        open fun onRenderedFirstFrame() { }
        open fun onSurfaceSizeChanged(width: Int, height: Int) { }
        open fun onVideoSizeChanged(width: Int, height: Int) {  }
    }

    @Keep
    var ixmeRioExoEventListener: IxmeRioExoEventListener? = null

    private var player: ExoPlayer? = null
    private var requestAudioFocus : AudioFocusRequestCompat? = null
    private var isCached = false
    /**
     * The wrapper most recently built by addListener; holding it lets the next addListener or
     * clearListener detach it.
     */
    private var currentListener : Player.Listener? = null
    private var audioFocusChangeChangeListener: OnAudioFocusChangeListener? = null

    /**
     * Inflating attaches the layout to this view as a side effect; the first touch of playerView,
     * in init, triggers it.
     */
    private val view by lazy {
        inflate(context, R.layout.ixmerio_player, this)
    }

    private val playerView : StyledPlayerView by lazy {
        view.findViewById(R.id.ixmeRioExoPlayerView)
    }

    /**
     * Holds up to 7 entries, in insertion order, mapping arrival time to response URL; after each
     * put, removeEldestEntry drops the oldest entry once the size reaches 8. Two responses in the
     * same millisecond share a key, so the later URL replaces the earlier one.
     */
    private val responseUrlCache = object : LinkedHashMap<Long, String>() {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<Long, String>?): Boolean {
            return size > CONST_MAX_RESPONSE_URL_CACHE_SIZE
        }
    }


    init {
        // Runs before httpDataSourceFactory and the fields below it are initialised, because
        // Kotlin runs initialisers in declaration order; only playerView is touched here.
        playerView.setShutterBackgroundColor(Color.TRANSPARENT)
    }

    @SuppressLint("WrongConstant")
    private val httpDataSourceFactory = OkHttpDataSource.Factory(
            OkHttpClient.Builder()
                .eventListener(
                    object : EventListener() {
                        // OkHttp calls this on its own network thread, so every read of the player
                        // or the cache is posted to the view's UI thread.
                        override fun responseHeadersEnd(call: Call, response: Response) {
                            super.responseHeadersEnd(call, response)
                            view.post {
                                ixmeRioExoEventListener?.onResponseCode(response.code)
                            }
                            if(response.isSuccessful) {
                                view.post {
                                    // Counts only responses that arrive while the player is
                                    // fetching but not playing; any response while playing is
                                    // ignored.
                                    if(player?.isPlaying == false && player?.isLoading == true) {
                                        responseUrlCache[System.currentTimeMillis()] = response.request.url.toString()
                                        // With 7 counted responses, the cache is full. Example:
                                        // seven playlist refreshes ending in .m3u8 in a row pass
                                        // the filter below, while a single segment URL of another
                                        // type among them blocks the restart.
                                        if(responseUrlCache.size >= CONST_MAX_RESPONSE_URL_CACHE_SIZE) {
                                            // Only HLS playlist requests while loading but not playing: restart playback
                                            if(responseUrlCache.values
                                                    .filter { Util.inferContentType(Uri.parse(it)) != TYPE_HLS }
                                                    .isNullOrEmpty()) {
                                                // Clearing first means the next restart needs seven
                                                // fresh responses.
                                                responseUrlCache.clear()
                                                (context as? LifecycleOwner)?.lifecycleScope?.launch {
                                                    pauseVideo()
                                                    stopVideo()
                                                    delay(400)
                                                    prepareVideo()
                                                    seekToNext()
                                                    playVideo()
                                                }
                                            }
                                        }
                                    }

                                }
                            }
                        }
                    }
                )
                .addStethoInterceptor().build()
    )

    /**
     * A getter, so each read builds a new factory using the current isCached; initializePlayer
     * sets isCached before its first read.
     */
    private val dataSourceFactory: DataSource.Factory
        get() =
            if(isCached) {
                CacheDataSourceFactory(
                    context,
                    DefaultDataSource.Factory(context,httpDataSourceFactory),
                    (1024 * 1024 * 1024).toLong(),
                    (1024 * 1024 * 100).toLong(),
                )
            } else {
                DefaultDataSource.Factory(context, httpDataSourceFactory)
            }



    private val eventHandler = Handler(Looper.getMainLooper())

    private var _playerState = State.STATE_IDLE

    @Suppress("PropertyName")
    @Keep
    enum class State {
        STATE_IDLE,
        STATE_BUFFERING,
        STATE_READY,
        STATE_ENDED,
        SOMETHING
    }


    @get:Keep
    @Suppress("MemberVisibilityCanBePrivate")
    val globalVisibleRect
        get() = Rect().also { rect ->
            getGlobalVisibleRect(rect)
        }
    @get:Keep
    val currentMediaItemIndex get() = player?.currentMediaItemIndex ?: -1
    @get:Keep
    val currentPosition get() = player?.currentPosition ?: -1
    @get:Keep
    val duration get() = player?.duration ?: -1
    @get:Keep
    val hasError get() = player?.playerError != null
    @get:Keep
    val state get() = _playerState
    @get:Keep
    val videoSurfaceView get() = playerView.videoSurfaceView
    @get:Keep
    val volume get() = player?.volume
    @get:Keep
    val isInitPlayer get() = player != null
    @get:Keep
    val isMuted get() = player?.volume == 0f
    @get:Keep
    val isPlaying get() = player?.isPlaying ?: false


    @Keep
    fun initializePlayer() {
        // Passes the same values as the defaults of the full overload, with caching and managed
        // audio focus off.
        initializePlayer(false, false, 2000, 25000, 12000, 0.55f, 0.375f, 2000, 6000, 2000, 1000)
    }
    @Keep
    fun initializePlayer(isCached: Boolean = false) {
        initializePlayer(isCached, false, 2000, 25000, 12000, 0.55f, 0.375f, 2000, 6000, 2000, 1000)
    }

    @Keep
    @Suppress("MemberVisibilityCanBePrivate")
    fun initializePlayer(
        isCached: Boolean = false,
        handleAudioFocus: Boolean = false,
        minDurationForQualityIncreaseMs: Int = 2000,
        maxDurationForQualityDecreaseMs: Int = 25000,
        minDurationToRetainAfterDiscardMs: Int = 12000,
        bandwidthFraction: Float = 0.55f,
        bufferedFractionToLiveEdgeForQualityIncrease: Float = 0.375f,
        minBufferMs: Int = 2000,
        maxBufferMs: Int = 6000,
        bufferForPlaybackMs: Int = 2000,
        bufferForPlaybackAfterRebufferMs: Int = 1000,
    ) {
        // A second call returns here, so all arguments, isCached included, are ignored until
        // releasePlayer has run.
        if(player != null) return
        // Must come before dataSourceFactory is read below, since that getter branches on this
        // flag.
        this.isCached = isCached


        val audioAttributes = AudioAttributes.Builder()
            .setUsage(C.USAGE_MEDIA)
            .setContentType(C.AUDIO_CONTENT_TYPE_MOVIE)
            .build()

        // bandwidthFraction 0.55 lets adaptive selection budget 55% of the estimated bandwidth, so
        // a 10 Mbps estimate allows tracks up to 5.5 Mbps.
        val trackSelectionFactory = AdaptiveTrackSelection.Factory(
            minDurationForQualityIncreaseMs,
            maxDurationForQualityDecreaseMs,
            minDurationToRetainAfterDiscardMs,
            bandwidthFraction,
            bufferedFractionToLiveEdgeForQualityIncrease,
            Clock.DEFAULT
        )
        val defaultTrackSelector = DefaultTrackSelector(context, trackSelectionFactory)


        player = ExoPlayer.Builder(context)
            .setTrackSelector(defaultTrackSelector)
            .setAudioAttributes(audioAttributes, handleAudioFocus)
            .setMediaSourceFactory(
                DefaultMediaSourceFactory(dataSourceFactory)
                    .setLoadErrorHandlingPolicy(
                        defaultLoadErrorHandlingPolicy()
                    )
            )
            .setLoadControl(DefaultLoadControl.Builder()
                .setAllocator(DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE))
                .setBufferDurationsMs(
                minBufferMs,
                maxBufferMs,
                bufferForPlaybackMs,
                bufferForPlaybackAfterRebufferMs
            ).build()).build()

        // Hands the new player to the view, which also shows the video surface.
        playerView.setPlayer(player)
        // Drops response URLs counted for an earlier player.
        responseUrlCache.clear()
    }

    private fun defaultLoadErrorHandlingPolicy() : DefaultLoadErrorHandlingPolicy {
        // Each call builds a new policy with its own debounce, so the player-level factory and
        // each HLS source throttle restarts separately.
        return object: DefaultLoadErrorHandlingPolicy() {
            // Restarts playback, at most once per second, when a recoverable load error occurs
            private val retryTask = (context as? LifecycleOwner)?.let { lifecycleOwner ->
                debounce(waitMs = 1000, lifecycleOwner.lifecycleScope) { _: Unit ->
                    lifecycleOwner.lifecycleScope.launch {
                        pauseVideo()
                        stopVideo()
                        delay(400)
                        prepareVideo()
                        seekToNext()
                        playVideo()
                    }
                }
            }

            override fun getMinimumLoadableRetryCount(dataType: Int): Int {
                // Loads are retried with no practical limit instead of failing the player after a
                // few attempts.
                return Int.MAX_VALUE
            }

            override fun getRetryDelayMsFor(loadErrorInfo: LoadErrorHandlingPolicy.LoadErrorInfo): Long {
                // errorCount counts failures of the same load: failures 1 to 9 wait 2000 ms, and
                // failure 10 onward waits 5000 ms. Every error gets a finite delay, whatever its
                // kind.
                return if (loadErrorInfo.errorCount < 10) {
                    2000
                } else {
                    5000
                }
            }

            /**
             * Walks the cause chain recursively and matches four exception types, not only
             * timeouts. Example: an IOException wrapping a SocketTimeoutException returns true one
             * level down.
             */
            private fun hasSocketTimeoutException(e: Throwable?): Boolean {
                return when {
                    e == null -> {
                        false
                    }
                    e is SocketTimeoutException ||
                    e is BehindLiveWindowException ||
                    e is HttpDataSource.InvalidResponseCodeException ||
                    e is HlsPlaylistTracker.PlaylistStuckException -> {
                        true
                    }
                    else -> {
                        hasSocketTimeoutException(e.cause)
                    }
                }
            }


            /**
             * The library asks this on load failures; it serves here as a hook to schedule the
             * restart, while the fallback choice stays the parent's.
             */
            override fun getFallbackSelectionFor(op: LoadErrorHandlingPolicy.FallbackOptions, loadErrorInfo: LoadErrorHandlingPolicy.LoadErrorInfo): LoadErrorHandlingPolicy.FallbackSelection? {
                if(hasSocketTimeoutException(loadErrorInfo.exception)) {
                    retryTask?.invoke(Unit)
                }
                return super.getFallbackSelectionFor(op, loadErrorInfo)
            }
        }
    }



    @Keep
    fun prepareVideo() {
        // Re-prepares whatever items are already set; the restart sequences call it after
        // stopVideo.
        player?.prepare()
    }
    @Keep
    fun releasePlayer() {
        releasePlayer(null)
    }
    @Keep
    fun releasePlayer(callback: (() -> Unit)?) {
        // player is set to null before stop and release run on the old instance, so the getters
        // and control methods already see no player.
        player?.apply {
            player = null
            stop()
            release()
            responseUrlCache.clear()
        }
        // Runs even when no player existed.
        callback?.invoke()
    }
    @Keep
    fun seekTo(windowIndex: Int, positionMs: Long) {
        player?.seekTo(windowIndex, positionMs)
    }
    @Keep
    @Suppress("MemberVisibilityCanBePrivate")
    fun setVolume(@FloatRange(from = 0.0, to = 1.0) volume: Float) {
        // FloatRange is only a lint check; the value reaches ExoPlayer unchanged.
        player?.volume = volume
    }

    fun setVolume(volume: Float?) {
        // A null volume returns early and leaves the current volume unchanged.
        setVolume(volume ?: return)
    }

    @Keep
    @Suppress("MemberVisibilityCanBePrivate")
    fun prepareVideo(url: String) {
        // The type is guessed from the URL, mainly its extension: a path ending in .m3u8 gives
        // TYPE_HLS, and a path ending in .mp4 goes to the else branch.
        val type = Util.inferContentType(Uri.parse(url))
        val item =
            MediaItem.Builder().setUri(url).build()
        when (type) {
            TYPE_HLS -> {
                // setMediaSource replaces the whole playlist; chunkless preparation lets the
                // source prepare from playlist data without first loading media chunks where that
                // data suffices.
                player?.setMediaSource(
                    HlsMediaSource.Factory(dataSourceFactory)
                        .setLoadErrorHandlingPolicy(
                            defaultLoadErrorHandlingPolicy()
                        )
                        .setAllowChunklessPreparation(true)
                        .createMediaSource(
                            item
                        )
                )
            }
            else -> {
                player?.setMediaItem(
                    item
                )
            }
        }
        // Prepares right away, but playback waits for playVideo unless playWhenReady is already
        // set.
        player?.prepare()
    }

    @Keep
    fun seekTo(positionMs: Long) {
        player?.seekTo(positionMs)
    }
    @Keep
    @Suppress("MemberVisibilityCanBePrivate",)
    fun addListener(listener: IxmeRioExoPlayer.Listener) {
        // Only one IxmeRioExoPlayer.Listener receives events at a time; adding another detaches
        // the previous wrapper.
        currentListener?.let { oldListener ->
            player?.removeListener(oldListener)
        }
        val newListener = object: Player.Listener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                listener.onIsPlayingChanged(isPlaying)
            }

            override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
                super.onMediaItemTransition(mediaItem, reason)
                listener.onMediaItemTransition(mediaItem?.localConfiguration?.uri)

            }

            override fun onMetadata(metadata: Metadata) {
                // Stays null when no entry is a BinaryFrame, so the callback can receive null.
                var result: JSONObject? = null
                for(i in 0 until metadata.length()) {
                    when(val entry = metadata.get(i)) {
                        is BinaryFrame -> {
                            if(result ==  null)
                                result = JSONObject()
                            // Keys are frame ids, so a repeated id overwrites the earlier value;
                            // NO_WRAP keeps the Base64 text free of line breaks.
                            result.put(entry.id, Base64.encodeToString(entry.data, Base64.NO_WRAP))
                        }
                    }
                }

                listener.onMetadata(result)
            }

            override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
                listener.onPlayWhenReadyChanged(
                    playWhenReady,
                    when (reason) {
                        Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST -> {
                            PlayWhenReadyChangeReason.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST
                        }
                        Player.PLAY_WHEN_READY_CHANGE_REASON_AUDIO_FOCUS_LOSS -> {
                            PlayWhenReadyChangeReason.PLAY_WHEN_READY_CHANGE_REASON_AUDIO_FOCUS_LOSS
                        }
                        Player.PLAY_WHEN_READY_CHANGE_REASON_AUDIO_BECOMING_NOISY -> {
                            PlayWhenReadyChangeReason.PLAY_WHEN_READY_CHANGE_REASON_AUDIO_BECOMING_NOISY
                        }
                        Player.PLAY_WHEN_READY_CHANGE_REASON_REMOTE -> {
                            PlayWhenReadyChangeReason.PLAY_WHEN_READY_CHANGE_REASON_REMOTE
                        }
                        Player.PLAY_WHEN_READY_CHANGE_REASON_END_OF_MEDIA_ITEM -> {
                            PlayWhenReadyChangeReason.PLAY_WHEN_READY_CHANGE_REASON_END_OF_MEDIA_ITEM
                        }
                        else -> {
                            PlayWhenReadyChangeReason.SOMETHING
                        }
                    }
                )
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                // _playerState is updated only here, so state stays STATE_IDLE while no listener
                // is attached.
                _playerState = when(playbackState) {
                    Player.STATE_IDLE -> {
                        State.STATE_IDLE
                    }
                    Player.STATE_BUFFERING -> {
                        State.STATE_BUFFERING
                    }
                    Player.STATE_READY -> {
                        State.STATE_READY
                    }
                    Player.STATE_ENDED -> {
                        State.STATE_ENDED
                    }
                    else -> {
                        State.SOMETHING
                    }
                }
                listener.onPlaybackStateChanged(
                    _playerState
                )
            }

            override fun onPlayerError(error: PlaybackException) {
                listener.onPlayerError(
                    PlayerException(
                        errorCode = error.errorCode,
                        message = error.message,
                        cause = error.cause
                    )
                )
            }

            override fun onRenderedFirstFrame() {
                listener.onRenderedFirstFrame()
            }

            override fun onSurfaceSizeChanged(width: Int, height: Int) {
                listener.onSurfaceSizeChanged(width,height)
            }


            override fun onVideoSizeChanged(videoSize: VideoSize) {
                listener.onVideoSizeChanged(videoSize.width,videoSize.height)
            }

        }
        // With no player yet, the wrapper is stored but never attached; call addListener again
        // after initializePlayer.
        player?.addListener(newListener)
        currentListener = newListener
    }

    @Keep
    fun clearListener() {
        currentListener?.let { oldListener ->
            player?.removeListener(oldListener)
        }
    }

    @Keep
    fun gainAudio() {
        try {
            // Any earlier request is abandoned first, so at most one request made here is
            // outstanding.
            requestAudioFocus?.let { audioFocusRequestCompat ->
                context.getSystemService(Context.AUDIO_SERVICE)
                    .let { _audioManager ->
                        AudioManagerCompat.abandonAudioFocusRequest(_audioManager as AudioManager, audioFocusRequestCompat)
                    }
            }
            val audioFocusRequest = AudioFocusRequestCompat
                .Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(
                    AudioAttributesCompat.Builder()
                        .setUsage(AudioAttributesCompat.USAGE_MEDIA)
                        .setContentType(AudioAttributesCompat.CONTENT_TYPE_MOVIE)
                        .build()
                )
                .setOnAudioFocusChangeListener(
                    {
                        when(it) {
                            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT, AudioManager.AUDIOFOCUS_LOSS -> {
                                audioFocusChangeChangeListener?.onLoss()
                            }
                            AudioManager.AUDIOFOCUS_GAIN, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK -> {
                                audioFocusChangeChangeListener?.onGain()
                            }
                            else -> {

                            }
                        }
                    }
                )
                .build()

            // Stored before the request is made, so releaseAudio can abandon it; the grant result
            // is not checked.
            requestAudioFocus = audioFocusRequest
            context.getSystemService(Context.AUDIO_SERVICE)
                .let { _audioManager ->
                    AudioManagerCompat.requestAudioFocus(_audioManager as AudioManager, audioFocusRequest)
                }
        } catch(e: Exception) {
            // A failed focus call is only logged; playback is not affected.
            Log.e("IxmeRioExoPlayer", e.toString())
        }

    }

    @Keep
    fun prepareVideos(urls: List<String>) {
        // Empties the playlist first, so the result holds exactly the given URLs in list order; an
        // empty list leaves an empty playlist that is still prepared.
        player?.clearMediaItems()
        // Each URL is classified the same way as in prepareVideo(url), but items are appended
        // instead of replacing the playlist.
        urls.map {
            val type = Util.inferContentType(Uri.parse(it))
            val item =
                MediaItem.Builder().setUri(it).build()
            when (type) {
                TYPE_HLS -> {
                    player?.addMediaSource(
                        HlsMediaSource.Factory(dataSourceFactory)
                            .setLoadErrorHandlingPolicy(
                                defaultLoadErrorHandlingPolicy()
                            )
                            .setAllowChunklessPreparation(true)
                            .createMediaSource(
                                item
                            )
                    )
                }
                else -> {
                    player?.addMediaItem(
                        item
                    )
                }
            }
        }
        player?.prepare()
    }

    @Keep
    fun releaseAudio() {
        try {
            requestAudioFocus?.let { audioFocusRequestCompat ->
                context.getSystemService(Context.AUDIO_SERVICE)
                    .let { _audioManager ->
                        AudioManagerCompat.abandonAudioFocusRequest(_audioManager as AudioManager, audioFocusRequestCompat)
                    }
            }
        } catch(e: Exception) {
            Log.e("IxmeRioExoPlayer", e.toString())
        }
        // Cleared even if abandoning threw, so a later gainAudio starts without an old request.
        requestAudioFocus = null

    }
    @Keep
    fun seekToNext() {
        // Moves to the next playlist item; with none, a live item jumps to its default live
        // position, which is where the restart sequences end up after re-preparing.
        player?.seekToNext()
    }

    @Keep
    fun setDeviceMuted(muted: Boolean) {
        // Changes the device volume state through ExoPlayer, unlike setVolume, which only scales
        // this player's output.
        player?.setDeviceMuted(muted)
    }
    @Keep
    fun setOnAudioFocusChangeListener(onAudioFocusChangeListener: OnAudioFocusChangeListener) {
        audioFocusChangeChangeListener = onAudioFocusChangeListener
    }
    @Keep
    fun setPlaybackSpeed(@FloatRange(from = 0.0, fromInclusive = false) speed: Float) {
        // Zero is excluded by the annotation, which is only a lint check.
        player?.setPlaybackSpeed(speed)
    }
    @Keep
    fun setResizeMode(resize: ResizeMode) {
        // Each value maps one-to-one onto the AspectRatioFrameLayout constant of the same name.
        playerView.resizeMode = when(resize) {
            ResizeMode.RESIZE_MODE_FIT -> {
                AspectRatioFrameLayout.RESIZE_MODE_FIT
            }
            ResizeMode.RESIZE_MODE_ZOOM -> {
                AspectRatioFrameLayout.RESIZE_MODE_ZOOM
            }
            ResizeMode.RESIZE_MODE_FILL -> {
                AspectRatioFrameLayout.RESIZE_MODE_FILL
            }
            ResizeMode.RESIZE_MODE_FIXED_WIDTH -> {
                AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
            }
            ResizeMode.RESIZE_MODE_FIXED_HEIGHT -> {
                AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT
            }
        }
    }
    @Keep
    fun setShutterBackgroundColor(@ColorInt color: Int) {
        playerView.setShutterBackgroundColor(color)
    }
    @Keep
    fun stopVideo() {
        // Stopping releases loaded media but keeps the playlist, so prepareVideo can restart it.
        player?.stop()
    }
    @Keep
    fun pauseVideo() {
        player?.pause()
    }
    @Keep
    fun playVideo() {
        player?.play()
    }
}
