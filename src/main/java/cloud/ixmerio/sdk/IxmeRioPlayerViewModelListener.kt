/*
 * Declares the operations an implementation must provide: system bar styling, player and web
 * setup, playback and audio control, chat input, picture-in-picture, view placement, aspect ratio
 * and screen orientation. Callers drive the player only through this contract.
 */
package cloud.ixmerio.sdk

interface IxmeRioPlayerViewModelListener {
    /**
     * A caller that omits rotation passes 0.
     */
    fun sendSafeAreaOnRotationChanged(rotation: Int = 0)
    fun resetStatusBarOption()
    fun resetNavigationBarOption()
    fun setStatusBarOption()
    fun setNavigationBarOption()
    /**
     * Overrides cannot redeclare these defaults, so they apply to every implementation. Durations
     * are milliseconds; the defaults are those of IxmeRioExoPlayer.initializePlayer.
     */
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
        bufferForPlaybackAfterRebufferMs: Int = 1000
    )
    fun initializeWeb()
    /**
     * url is nullable, so implementations must accept a null source.
     */
    fun prepareVideo(url: String?)
    fun resetInternalProperty()
    fun stopVideo()
    fun pauseVideo()
    fun playVideo()
    fun releasePlayer()
    fun isMuted(): Boolean
    fun mute(muted: Boolean)
    fun isChatInputViewShown(): Boolean
    fun clearChatInput()
    fun enterPipOrSkip()
    fun deviceMute()
    fun gainAudio()
    /**
     * Implementations can report here whether the player has been set up before playback calls are
     * made.
     */
    fun isPlayerInit():Boolean
    fun resetPlayer()
    fun isPlaying():Boolean
    fun setPlaybackSpeed(speed:Float)
    /**
     * position is a Long, the same type that duration() returns.
     */
    fun seekTo(position:Long)
    fun duration():Long
    fun close()
    fun checkAccessibility()
    fun setVideoExpanded(expanded: Boolean)
    fun moveToFront()
    fun hidePlayerView()
    fun showPlayerView()
    fun setVideoPosition(left: Int, top: Int, width: Int, height: Int, animated: Boolean)
    /**
     * A call without an argument passes false.
     */
    fun enterPIP(enable: Boolean = false)
    fun showShareSheet(data: IxmeRioPlayerShareData)
    /**
     * This overload and the next offer two forms: a width and height pair, or a ratio string whose
     * format each implementation defines.
     */
    fun setAspectRatio(width: Int, height: Int, animated: Boolean)
    fun setAspectRatio(ratio: String, animated: Boolean)
    fun setChatInputViewInfo(text: String?, hint: String?, maxLength: Int?)
    fun showChatInputView()
    fun showPosterImage(imageUrl: String?, animated: Boolean)
    fun setLandscapeMode()
    fun setFixedPortrait()
    /**
     * orientation is a nullable String rather than an Int constant, so implementations must handle
     * null and unknown values.
     */
    fun setScreenOrientation(orientation: String?)
}
