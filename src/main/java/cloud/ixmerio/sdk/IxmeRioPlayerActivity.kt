/*
 * Runs the full-screen live player: a web page draws the interface and talks to a view model,
 * while a native video view underneath plays the stream. The activity is the view model's
 * listener, so the view model drives playback, orientation, safe-area insets, chat input, sharing
 * and picture-in-picture through the overridden methods. In return, the activity passes player,
 * audio, headset, call, volume and network events back to it. Shared state includes isPipMode, the
 * saved landscape layout params, the cached mute flag and the webViewProgress intent extra.
 * onCreate must finish its setup before views or the view model are used, and onDestroy undoes its
 * registrations.
 */
package cloud.ixmerio.sdk

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.AppOpsManager
import android.app.PictureInPictureParams
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.graphics.drawable.AnimationDrawable
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Process
import android.provider.Settings
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.util.Log
import android.util.Rational
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ImageView
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import cloud.ixmerio.sdk.common.IxmeRioBaseActivity
import cloud.ixmerio.sdk.common.IxmeRioCommon
import cloud.ixmerio.sdk.common.IxmeRioCommonNetwork
import cloud.ixmerio.sdk.common.IxmeRioResizeMode
import cloud.ixmerio.sdk.common.chat.IxmeRioChatInputDialog
import cloud.ixmerio.sdk.common.chat.IxmeRioChatInputView
import cloud.ixmerio.sdk.common.extension.debugIxmeRioLog
import cloud.ixmerio.sdk.common.extension.debounce
import cloud.ixmerio.sdk.common.extension.errorIxmeRioLog
import cloud.ixmerio.sdk.common.extension.getNotchHeight
import cloud.ixmerio.sdk.common.extension.getRotation
import cloud.ixmerio.sdk.common.extension.getSoftNavigationHeight
import cloud.ixmerio.sdk.common.extension.getStatusBarHeight
import cloud.ixmerio.sdk.common.extension.hideStatusBar
import cloud.ixmerio.sdk.common.extension.hideSystemUI
import cloud.ixmerio.sdk.common.extension.isNavigationBarTransparentOrTranslucent
import cloud.ixmerio.sdk.common.extension.isRotationScreenEnabled
import cloud.ixmerio.sdk.common.extension.isTablet
import cloud.ixmerio.sdk.common.extension.makeNavigationBarTransparent
import cloud.ixmerio.sdk.common.extension.makeStatusBarTransparent
import cloud.ixmerio.sdk.common.extension.observeForStatic
import cloud.ixmerio.sdk.common.extension.showSystemBars
import cloud.ixmerio.sdk.common.extension.showSystemUI
import cloud.ixmerio.sdk.common.extension.throttleFirst
import cloud.ixmerio.sdk.common.extension.toDp
import cloud.ixmerio.sdk.common.extension.toPx
import cloud.ixmerio.sdk.common.extension.appendQueryParameters
import cloud.ixmerio.sdk.common.utils.IxmeRioNetworkChecker
import cloud.ixmerio.sdk.common.utils.IxmeRioNetworkType
import cloud.ixmerio.sdk.common.utils.IxmeRioVolumeObserver
import cloud.ixmerio.sdk.common.view.IxmeRioCommonProgressBar
import cloud.ixmerio.sdk.common.webview.IxmeRioWebViewClient
import cloud.ixmerio.sdk.exoplayer.IxmeRioExoPlayer
import cloud.ixmerio.sdk.extension.mccMnc
import cloud.ixmerio.sdk.extension.showConfirmDialog
import cloud.ixmerio.sdk.network.IxmeRioEvent
import cloud.ixmerio.sdk.network.IxmeRioPlayerServiceImpl
import cloud.ixmerio.sdk.network.response.IxmeRioPlayerLiveOrientation
import cloud.ixmerio.sdk.network.response.IxmeRioPlayerLiveResponse
import cloud.ixmerio.sdk.ui.IxmeRioPlayerWebView
import cloud.ixmerio.sdk.ui.IxmeRioWebViewPosterImageView
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.io.UnsupportedEncodingException
import java.net.HttpURLConnection
import java.net.URLEncoder
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Acts as the listener of its own view model: the lazily built view model is given this activity
 * twice, together with the web view, and calls back into the overridden methods below.
 */
internal class IxmeRioPlayerActivity : IxmeRioBaseActivity(),
    IxmeRioPlayerViewModelListener {
    /**
     * Serves two uses: the MCC/MNC query value in addDeviceInfo, and registering the call-state
     * listener when a phone-state broadcast arrives. onDestroy detaches that listener with
     * LISTEN_NONE.
     */
    private val telephonyManager by lazy { getSystemService(TELEPHONY_SERVICE) as TelephonyManager }
    private val callStateListener by lazy { IxmeRioPlayerCallStateListener(this) }
    /**
     * text is the string that setScreenOrientation(String?) matches on. UNKNOWN carries null,
     * which falls into that method's non-landscape branch just as PORTRAIT does.
     */
    private enum class Orientation(val text: String?) {
        LANDSCAPE("LANDSCAPE"), PORTRAIT("PORTRAIT"), UNKNOWN(null);
    }

    /**
     * Read on every isAllowedPip call to learn whether the user allows picture-in-picture for this
     * app.
     */
    private val appOpsManager by lazy { getSystemService(APP_OPS_SERVICE) as AppOpsManager }
    /**
     * Supplies the app task list that pullUpClientApp searches.
     */
    private val activityManager by lazy { getSystemService(ACTIVITY_SERVICE) as ActivityManager }

    private fun setScreenOrientation(orientation: Orientation) {
        setScreenOrientation(orientation.text)
    }

    /**
     * Views resolve lazily through findViewById. The first access must therefore come after
     * setContentView in onCreate, because the views exist only once the layout is inflated.
     */
    internal val webView: IxmeRioPlayerWebView by lazy { findViewById(R.id.playerWebView) }
    private val backgroundWebView: IxmeRioWebViewPosterImageView by lazy { findViewById(R.id.backgroundWebView) }
    internal val transitionImageView: ImageView by lazy { findViewById(R.id.transitionImage) }
    internal val playerView: IxmeRioExoPlayer by lazy { findViewById(R.id.playerView) }
    private val progressBar: IxmeRioCommonProgressBar by lazy { findViewById(R.id.progressBar) }
    private val imageProgress: ImageView by lazy { findViewById(R.id.ivProgress) }
    internal val errorImageView: ImageView by lazy { findViewById(R.id.errorImage) }
    /**
     * Built on first use with this activity as context and listener, the web view and a network
     * service. Because it reads webView, it must also not be touched before setContentView.
     */
    internal val viewModel: IxmeRioPlayerViewModel by lazy {
        IxmeRioPlayerViewModel(
            this,
            this,
            webView,
            IxmeRioPlayerServiceImpl()
        )
    }
    /**
     * Taken from the launch intent when the companion builder supplied one; otherwise one is
     * generated once. Every event trace in this class tags itself with this same value.
     */
    private val ixmerioSessionId: String by lazy {
        intent.getStringExtra(EXTRA_IXMERIO_SESSION_ID) ?: IxmeRioCommon.makeIxmerioSeesionId()
    }
    /**
     * Kept as fields so that onDestroy can remove the exact instances registered with
     * observeForever.
     */
    private val closeObserver = Observer<Boolean?> {
        onCloseObserved(it)
    }
    private val changeUserObserver = Observer<IxmeRioPlayerChangeUser?> { onChangeUserObserved(it) }
    /**
     * Set by onStop when it cancels a running duration-check job, so that onStart knows to restart
     * the job. It is cleared after the restart.
     */
    private var isResumeProgressJob: Boolean = false
    private var progressJob: Job? = null
    /**
     * Records the x and y passed to setVideoPosition, as given, before any conversion.
     */
    private var landscapeVideoX: Int = 0
    private var landscapeVideoY: Int = 0
    /**
     * Holds the size that setVideoPosition last applied. It is reapplied to the three video views
     * when picture-in-picture ends, and resetInternalProperty sets it back to null.
     */
    private var landscapeLayoutParams: ViewGroup.LayoutParams? = null
    /**
     * Cached mute state. null means undecided, so isVideoMuted() derives the value from the SDK
     * setting or the music stream volume.
     */
    private var isVideoMuted: Boolean? = null
    /**
     * Set in onCreate only when a custom progress animation resource is configured. Otherwise it
     * stays null and the built-in progress bar is used instead.
     */
    private var animationDrawable: AnimationDrawable? = null
    /**
     * Registered as a settings content observer in onCreate and unregistered in onDestroy.
     */
    private var volumeObserver: IxmeRioVolumeObserver? = null
    /**
     * Created by setLandscapeMode. onPause disables it, and onResume enables it again when the
     * sensor can report orientation.
     */
    private var orientationListener: OrientationEventListener? = null
    /**
     * Updated when PiP mode changes while the activity is at least STARTED. It is also restored
     * from the saved bundle, so a recreated activity still knows it sits in the PiP window.
     */
    internal var isPipMode: Boolean = false
    internal var currentRotation: Int = 0
    internal var preRotation: Int = 0

    //Screen orientation 변경 task를 lifecycle 범위 내 함수로 제한
    internal val requestedOrientationTask: (Unit) -> Unit = debounce<Unit>(500L, lifecycleScope) {
        // The debounced body launches a new coroutine in lifecycleScope, so
        // applyRequestedOrientation runs on that scope and stops with the activity. It is
        // triggered when picture-in-picture ends for a landscape video with rotation enabled.
        lifecycleScope.launch {
            this@IxmeRioPlayerActivity.applyRequestedOrientation()
        }
    }

    /**
     * Returns a signed correction. With a transparent or translucent navigation bar and a target
     * SDK of 34 or lower, it is the soft navigation height divided by density, truncated. With
     * such a bar on a newer target, it is minus the status bar height divided by density.
     * Otherwise it is 0. Example: density 2.75 and a height of 132 give 48, or -48 on the
     * newer-target branch.
     */
    internal fun getAdditionalSystemBarCorrection(): Int {
        val screenDensity = resources.displayMetrics.density
        val appTargetSdk = applicationContext.applicationInfo.targetSdkVersion
        return when {
            isNavigationBarTransparentOrTranslucent() && appTargetSdk <= 34 -> (this.getSoftNavigationHeight() / screenDensity).toInt()
            isNavigationBarTransparentOrTranslucent() -> -(this.getStatusBarHeight() / screenDensity).toInt()
            else -> 0
        }
    }

    /**
     * One-shot guard: prepareVideo plays the player fade-in only on the first call, the one that
     * flips this from false to true.
     */
    private val isStartedAnimation: AtomicBoolean = AtomicBoolean(false)
    /**
     * Separate locks stop a pending share from the view model and a pending share from the SDK
     * listener from blocking each other. onUserLeaveHint reads only shareLock.
     */
    private val shareLock: AtomicBoolean = AtomicBoolean(false)
    private val shareCustomLock: AtomicBoolean = AtomicBoolean(false)
    /**
     * Built on first use. The listener's methods come from ChatInputListener by delegation, and
     * only the message callback is overridden, so a typed message goes to the page through
     * webView.sendChatMessage. The hint and button text set here can be replaced later by
     * setChatInputViewInfo.
     */
    private val chatInputDialog: IxmeRioChatInputDialog by lazy {
        IxmeRioChatInputDialog(this, object : IxmeRioChatInputDialog.Listener by ChatInputListener(this) {
            override fun getMessageCallback(): (String) -> Unit = { message ->
                webView.sendChatMessage(message) { resultCb ->
                    viewModel.onKeyboardHide()
                    // The page's reply is parsed as JSON. A resultCode equal to OK_RESULT_CODE
                    // ends quietly. Any other value, including the empty string optString gives
                    // when the key is missing, shows a failure toast. A reply that cannot be
                    // parsed is only logged.
                    runCatching {
                        JSONObject(resultCb).optString("resultCode")
                    }.onSuccess { resultCode ->
                        if (resultCode == IxmeRioChatInputView.OK_RESULT_CODE) return@onSuccess
                        // runOnUiThread puts the toast on the main thread whichever thread
                        // delivers the reply. The toast is skipped if the activity is finishing or
                        // already destroyed.
                        runOnUiThread {
                            if (isFinishing || isDestroyed) return@runOnUiThread
                            Toast.makeText(
                                this@IxmeRioPlayerActivity,
                                getString(R.string.ixmerio_chat_input_send_failed),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }.onFailure { e ->
                        errorIxmeRioLog(e as? Exception)
                    }
                }
            }
        }).also {
            it.setHint(getString(R.string.ixmerio_player_hint_chat_input))
            it.setSendBtnText(getString(R.string.ixmerio_player_send))
        }
    }

    private val bluetoothManager by lazy { getSystemService(BLUETOOTH_SERVICE) as BluetoothManager }

    /**
     * Returns the cached flag when it is set. Otherwise, when isMuteWhenPlayStart is on, the
     * answer is true; when it is off, the answer is true only if the music stream volume is 0. A
     * missing AudioManager compares null with 0 and yields false. Nothing here writes the cache;
     * only setVideoMuted does.
     */
    private fun isVideoMuted(): Boolean? {

        return this.isVideoMuted ?: let {
            val isUseSystemVolume: Boolean = IxmeRio.isMuteWhenPlayStart()
            if (!isUseSystemVolume) {
                (getSystemService(AUDIO_SERVICE) as? AudioManager)?.getStreamVolume(
                    AudioManager.STREAM_MUSIC
                ) == 0
            } else true
        }
    }

    /**
     * Dispatches the broadcasts that registerReceiver subscribes to. Each action is logged first,
     * and a null intent then ends the call.
     */
    private val systemReceiver = object : BroadcastReceiver() {
        @SuppressLint("MissingPermission")
        override fun onReceive(context: Context?, intent: Intent?) {
            with(this@IxmeRioPlayerActivity) {
                debugIxmeRioLog("onReceive() : action = ${intent?.action}")
                intent ?: return
                when (intent.action) {
                    AudioManager.ACTION_AUDIO_BECOMING_NOISY -> viewModel.headsetOff(this)
                    // The view model hears about a change only when the headset or A2DP profile
                    // reports connected or disconnected. If both profiles are mid-transition, the
                    // broadcast is dropped.
                    BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED -> {
                        val bluetoothAdapter: BluetoothAdapter = bluetoothManager.adapter
                        if (bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED
                            || bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_DISCONNECTED
                            || bluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTED
                            || bluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_DISCONNECTED
                        ) {
                            viewModel.bluetoothHeadsetConnectionStateChanged(this, intent)
                        }
                    }

                    // Plug events are forwarded only after the video is initialized, so plugs
                    // during startup are ignored.
                    Intent.ACTION_HEADSET_PLUG -> {
                        if (viewModel.isVideoInitialized) viewModel.headsetPlugAction(this, intent)
                    }

                    ACTION_PHONE_STATE -> {
                        // Each phone-state broadcast (re)registers the call-state listener, which
                        // passes ringing / off-hook / idle on to the view model.
                        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE)
                    }

                    else -> {}
                }

            }
        }
    }

    /**
     * Both callbacks do nothing while no live stream URL is set. The gain callback asks the view
     * model for audio focus and then the player. The unmute callback updates the page and the
     * native player together, so the two stay in step.
     */
    private val audioGainCallback: (Unit) -> Unit = {
        if (viewModel.isLiveStreamUrlEmpty().not()) {
            viewModel.gainAudioFocus(this)
            gainAudio()
        }
    }

    private val videoUnmutedCallback: (Unit) -> Unit = {
        if (viewModel.isLiveStreamUrlEmpty().not()) {
            webView.setVideoMute(false)
            mute(false)
        }
    }

    /**
     * onCreate's volume observer calls these throttled wrappers, not the raw callbacks, using a
     * 300 ms window on the activity's lifecycle scope.
     */
    private val throttledAudioGainCallback = throttleFirst(300L, lifecycleScope, audioGainCallback)
    private val throttledVideoUnmutedCallback = throttleFirst(300L, lifecycleScope, videoUnmutedCallback)

    /**
     * Mutes only once the music stream volume has reached 0; a lowered but nonzero volume leaves
     * the mute state alone. When it mutes, both the page and the native player are muted.
     */
    private val videoMutedCallback: (Unit) -> Unit = {
        if (viewModel.isLiveStreamUrlEmpty().not()) {
            val audioManager = getSystemService(AUDIO_SERVICE) as? AudioManager
            if (audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC) == 0) {
                webView.setVideoMute(true)
                mute(true)
            }
        }
    }

    private val throttledVideoMutedCallback = throttleFirst(300L, lifecycleScope, videoMutedCallback)

    /**
     * Builds picture-in-picture params. The source hint comes from the player view's visible rect
     * when the player is shown, otherwise from the background view, and getSourceRectHint then
     * cuts it to the target aspect. On API 33 and up with useSourceRectHint, the activity enters
     * PiP and returns. Below 33 it enters PiP and also stores the params. Without the flag it only
     * stores them. Any exception, such as a rejected ratio, is logged.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    override fun setAspectRatio(width: Int, height: Int, useSourceRectHint: Boolean) {
        try {
            val playerSourceHint =
                if (playerView.isShown) playerView.globalVisibleRect else Rect().also {
                    backgroundWebView.getGlobalVisibleRect(it)
                }
            val sourceHint = getSourceRectHint(
                width,
                height,
                playerSourceHint
            )
            val builder = PictureInPictureParams.Builder()
            // setSeamlessResizeEnabled exists only from API 31, hence the version guard.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                builder.setSeamlessResizeEnabled(false)
            }
            builder
                .setAspectRatio(Rational(width, height))
                .setSourceRectHint(sourceHint).build().let {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        if (useSourceRectHint) {
                            enterPictureInPictureMode(it)
                            return
                        }
                    } else if (useSourceRectHint) {
                        enterPictureInPictureMode(it)
                    }
                    setPictureInPictureParams(it)
                }
        } catch (e: Exception) {
            errorIxmeRioLog(e)
        }
    }

    /**
     * The ratio string is passed unparsed to the background view, which is then shown with the
     * tablet flag.
     */
    override fun setAspectRatio(ratio: String, usePossibleMaxRatio: Boolean) {
        backgroundWebView.setAspectRatio(ratio, usePossibleMaxRatio)
        backgroundWebView.show(isTablet)
    }

    /**
     * Any value other than "LANDSCAPE", including "PORTRAIT" and null, takes the portrait branch.
     * Landscape extends into the short-edge cutout, sets fullscreen, hides system UI and locks to
     * sensor landscape. Portrait restores default cutout handling, clears fullscreen and shows
     * system UI. It then uses sensor portrait if screen rotation is enabled, or leaves the
     * orientation unspecified.
     */
    override fun setScreenOrientation(orientation: String?) {
        debugIxmeRioLog("setScreenOrientation - $orientation")
        requestedOrientation = when (orientation) {
            "LANDSCAPE" -> {
                //화면 회전일 때 부터 반영되도록 처리
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    val lp: WindowManager.LayoutParams = window.attributes
                    lp.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
                }
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                hideSystemUI()
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            }

            else -> {
                //화면 회전일 때 부터 반영되도록 처리
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    val lp: WindowManager.LayoutParams = window.attributes
                    lp.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT
                }
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
                showSystemUI()
                if (isRotationScreenEnabled()) {
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                } else ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            }
        }
    }

    /**
     * Share requests from the view model run under shareLock. The helper receives the lock and
     * clears it when the share is done.
     */
    override fun showShareSheet(data: IxmeRioPlayerShareData) {
        showShareSheet({
            shareDataThenRestore(data, shareLock)
        }, shareLock)
    }

    /**
     * Both SDK listener share paths, intent and plain text, use shareCustomLock, so a second
     * custom share is ignored while one is still pending.
     */
    private fun showShareCustomDialog(shareData: Intent) {
        showShareSheet({
            shareIntentThenRestore(shareData, shareCustomLock)
        }, shareCustomLock)
    }

    private fun showShareCustomDialog(text: String) {
        showShareSheet({
            shareDialogThenRestore(text, shareCustomLock)
        }, shareCustomLock)
    }

    private fun showShareSheet(action: suspend () -> Unit, lock: AtomicBoolean) {
        // getAndSet drops repeat taps while a sheet for this lock is pending. The same lock is
        // passed into the share helper. Until it is cleared there, later calls return at once.
        if (lock.getAndSet(true)) return
        lifecycleScope.launch {
            action()
        }
    }


    /**
     * Appends osType, osVersion, device model and the MCC/MNC value as query parameters, and logs
     * them. It is only called inside runCatching in initializeViews, so a thrown exception means
     * the URL is never loaded.
     */
    @Throws(UnsupportedEncodingException::class)
    private fun addDeviceInfo(builder: Uri.Builder): Uri.Builder {
        val osVersion = Build.VERSION.RELEASE
        val model = Build.MODEL
        val mccMnc = telephonyManager.mccMnc()
        log("deviceInfo", "osVersion=$osVersion, model=$model, mcc_mnc=$mccMnc")
        return builder.appendQueryParameter("osType", "a")
            .appendQueryParameter("osVersion", osVersion).appendQueryParameter("device", model)
            .appendQueryParameter("mccmnc", mccMnc)
    }

    /**
     * Adds keepAspectOnTabletPortrait=false only on a tablet in one build flavor; in every other
     * case the builder comes back unchanged.
     */
    private fun addKeepAspectOnTabletPortrait(builder: Uri.Builder): Uri.Builder {
        return if (isTablet
            && BuildConfig.FLAVOR == "ebay"
        ) {
            builder.appendQueryParameter("keepAspectOnTabletPortrait", "false")
        } else {
            builder
        }
    }

    /**
     * null values are ignored, and the LiveData is reset to null before closing. The stored signal
     * is therefore consumed once, and a redelivery to a later observer sees null.
     */
    private fun onCloseObserved(isClosed: Boolean?) {
        isClosed ?: return
        IxmeRio.closeLiveData.value = null
        close()
    }

    /**
     * Consumes the change-user signal the same way. It then rewrites this activity's intent with
     * the new URL and webViewProgress=false, which keeps onProgressChanged from showing the
     * indicator, and reloads through initializeViews.
     */
    private fun onChangeUserObserved(user: IxmeRioPlayerChangeUser?) {
        user ?: return
        IxmeRio.changeUserLiveData.value = null
        intent.apply {
            putExtra("webViewProgress", false)
            putExtra(EXTRA_WEB_URL, user.url)
            setIntent(this)
            initializeViews(intent)
        }
    }

    /**
     * Trims rect in place to the width:height aspect and returns it. pipWidth / width is integer
     * division, so it truncates before multiplying. Example, 16:9 into 1080x2000: widthByAspect =
     * 67*9 = 603, and because 2000 > 603 the rect keeps its width and shrinks to 602 tall around
     * its centre. For 16:9 into 2000x500: 1125 is not exceeded, so heightByAspect = 16*500/9 = 888
     * and the width becomes 888 around the centre.
     */
    private fun getSourceRectHint(width: Int, height: Int, rect: Rect): Rect {
        val pipWidth = rect.right - rect.left
        val pipHeight = rect.bottom - rect.top
        val widthByAspect = pipWidth / width * height
        val heightByAspect = width * pipHeight / height
        if (pipHeight > widthByAspect) {
            rect.set(
                rect.left,
                rect.exactCenterY().toInt() - widthByAspect / 2,
                rect.right,
                rect.exactCenterY().toInt() + widthByAspect / 2
            )
        } else {
            rect.set(
                rect.exactCenterX().toInt() - heightByAspect / 2,
                rect.top,
                rect.exactCenterX().toInt() + heightByAspect / 2,
                rect.bottom
            )
        }
        return rect
    }

    private fun log(methodName: String, message: String = "") {
        debugIxmeRioLog("IxmeRioPlayerActivity::$methodName ${if (message.isNotEmpty()) ">> $message" else ""}")
    }

    /**
     * When the app op allows PiP, it hides the web view, computes the ratio and hands it to the
     * view model, and by default brings the host app's task forward. When PiP is not allowed, it
     * asks for confirmation. If the user accepts, it opens this package's PiP settings in a new
     * task and shows a toast naming the app.
     */
    private fun minimize(showBackground: Boolean = true) {
        if (isAllowedPip()) {
            hideWebView()
            setPipRatio()
            if (showBackground) {
                pullUpClientApp()
            }
        } else {
            debugIxmeRioLog("Picture-in-Picture not allowed.")
            showConfirmDialog(
                getString(R.string.ixmerio_player_alert_move_to_pip_settings),
                {
                    val intent =
                        Intent("android.settings.PICTURE_IN_PICTURE_SETTINGS").apply {
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            data = Uri.fromParts("package", this@IxmeRioPlayerActivity.packageName, null)
                        }
                    startActivity(intent)
                    try {
                        Toast.makeText(
                            this,
                            getString(
                                R.string.ixmerio_player_alert_move_to_pip_settings_text,
                                applicationInfo.loadLabel(packageManager).toString()
                            ),
                            Toast.LENGTH_SHORT
                        ).show()
                    } catch (e: Exception) {
                        errorIxmeRioLog(e)
                    }
                }
            )
        }
    }

    /**
     * API 29 and up use unsafeCheckOpNoThrow; older levels use checkOpNoThrow. Both must return
     * MODE_ALLOWED, so ignored, errored or default modes all count as not allowed.
     */
    private fun isAllowedPip(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            appOpsManager.unsafeCheckOpNoThrow(
                AppOpsManager.OPSTR_PICTURE_IN_PICTURE,
                Process.myUid(),
                packageName
            ) == AppOpsManager.MODE_ALLOWED
        } else {
            appOpsManager.checkOpNoThrow(
                AppOpsManager.OPSTR_PICTURE_IN_PICTURE,
                Process.myUid(),
                packageName
            ) == AppOpsManager.MODE_ALLOWED
        }
    }

    /**
     * Re-evaluated through the isTablet() extension on every read; the value is not cached.
     */
    private val isTablet: Boolean
        get() = isTablet()

    /**
     * For a landscape video, dismissing a custom dialog restores system UI to match the current
     * orientation: shown in portrait, hidden otherwise. Portrait videos are left untouched.
     */
    private fun onCustomDialogDismissed(dialog: DialogInterface?) {
        if (viewModel.isLandscapeVideo()) {
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                showSystemUI()
            } else {
                hideSystemUI()
            }
        }
    }

    private fun onSendCommandMessageReceived(message: IxmeRioPlayerSendCommandMessage) {
        viewModel.sendCommandMessage(message.command, message.payload)
    }

    /**
     * Runs for any emitted value; the argument is not read. Switching the status to PIP and
     * minimizing happen only when the status is not already PIP, so repeated requests do nothing.
     */
    private fun onSetPipModeRequested(isPipMode: Boolean?) {
        if (IxmeRio.getStatus() != IxmeRio.Status.PIP) {
            IxmeRio.setStatus(IxmeRio.Status.PIP)
            minimize()
        }
    }

    /**
     * Relaunches this activity with enterFull=true. initializeViews returns at once for such an
     * intent, so the page is not reloaded. The status check stops repeated requests from
     * relaunching again.
     */
    private fun onSetFullModeRequested(isFullMode: Boolean?) {
        if (IxmeRio.getStatus() != IxmeRio.Status.Full) {
            IxmeRio.setStatus(IxmeRio.Status.Full)
            Intent(this, IxmeRioPlayerActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                putExtra("enterFull", true)
                startActivity(this)
            }
        }
    }

    private fun onNetworkTypeChanged(type: IxmeRioNetworkType) {
        webView.onChangedNetworkCapability(type)
    }

    /**
     * Stores the campaign id and activity type in the view model's config. These make onDestroy
     * send the matching dismiss trace later.
     */
    private fun onCampaignMetaDataReceived(response: IxmeRioPlayerLiveResponse) {
        viewModel.campaignConfig.apply {
            this.campaignId = response.campaignId
            this.activityType = response.activityType
        }
        viewModel.sendEventTrace(
            type = "DETAIL_ON_SDK_PLAYER_SHOW",
            level = IxmeRioEvent.EventCategory.DETAIL_PLAYER,
            action = IxmeRioEvent.EventType.SYSTEM,
            sessionUuid = ixmerioSessionId,
        )

        // The show trace above is sent for every response. After it, a response without a live
        // URL, or with landscape orientation, changes nothing else.
        val unwrappedStreamUrl = response.liveUrl ?: return
        if (response.orientation == IxmeRioPlayerLiveOrientation.LANDSCAPE) return

        // Setup runs only when the stream URL differs from the one already set. A repeated
        // response with the same URL therefore neither reapplies layout nor sets the stream again.
        if (unwrappedStreamUrl != viewModel.liveStreamUrl) {
            setFixedPortrait()
            setStatusBarOption()
            setNavigationBarOption()
            response.videoAspectRatio?.let { ratio -> setAspectRatio(ratio, false) }

            // On phones, portrait streams fill the view with zoom and centre crop unless the SDK
            // resize mode is FIT. Tablets, other orientations and FIT mode use fit. The error
            // image always follows the player's mode.
            if (response.orientation == IxmeRioPlayerLiveOrientation.PORTRAIT && !isTablet && IxmeRio.resizeMode != IxmeRioResizeMode.FIT) {
                playerView.setResizeMode(IxmeRioExoPlayer.ResizeMode.RESIZE_MODE_ZOOM)
                errorImageView.scaleType = ImageView.ScaleType.CENTER_CROP
            } else {
                playerView.setResizeMode(IxmeRioExoPlayer.ResizeMode.RESIZE_MODE_FIT)
                errorImageView.scaleType = ImageView.ScaleType.FIT_CENTER
            }

            viewModel.setLiveStreamUrl(unwrappedStreamUrl)
            hideProgressBar()
        }
    }

    /**
     * Used only for the debug log in onPlaybackStateChanged.
     */
    private fun playbackStateToString(state: IxmeRioExoPlayer.State): String {
        return when (state) {
            IxmeRioExoPlayer.State.STATE_IDLE -> "STATE_IDLE"
            IxmeRioExoPlayer.State.STATE_BUFFERING -> "STATE_BUFFERING"
            IxmeRioExoPlayer.State.STATE_READY -> "STATE_READY"
            IxmeRioExoPlayer.State.STATE_ENDED -> "STATE_ENDED"
            else -> "STATE_UNKNOWN"
        }
    }

    /**
     * Prefers the first task whose base intent has the launcher category and moves it to the
     * front. If no task has it, every task whose base activity is known and is not this player is
     * moved forward in turn, leaving the last one on top. Exceptions from the task APIs are only
     * logged.
     */
    private fun pullUpClientApp() {
        try {
            val appTasks = activityManager.appTasks
            appTasks.firstOrNull {
                it.taskInfo.baseIntent.categories?.contains(Intent.CATEGORY_LAUNCHER) == true
            }?.let {
                it.moveToFront()
            } ?: run {
                appTasks.forEach {
                    if (it.taskInfo.baseActivity?.className != IxmeRioPlayerActivity::class.java.name
                        && it.taskInfo.baseActivity != null
                    ) {
                        it.moveToFront()
                    }
                }
            }
        } catch (e: Exception) {
            errorIxmeRioLog(e)
        }
    }

    /**
     * Subscribes to phone state, wired headset plug, Bluetooth headset connection and
     * audio-becoming-noisy broadcasts. onDestroy unregisters the same receiver instance.
     */
    private fun registerReceiver() {
        val filter = IntentFilter()
        filter.addAction(ACTION_PHONE_STATE)
        filter.addAction(Intent.ACTION_HEADSET_PLUG)
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
        registerReceiver(systemReceiver, filter)
    }

    /**
     * Returns at once when PiP is not allowed. Otherwise it maps the configured PiP ratio to
     * width:height and flips it for landscape video. Example: RATIO_3X4 gives 3:4 for a portrait
     * video and 4:3 for a landscape one; an unmatched value gives 9:16 or 16:9. The last argument
     * to setRatio is true only while not yet in PiP.
     */
    private fun setPipRatio() {
        if (!isAllowedPip()) return
        val isLandscape: Boolean = viewModel.isLandscapeVideo()
        val (width, height) = when (IxmeRio.getPIPRatio()) {
            IxmeRioPIPRatio.RATIO_1X1 -> 1 to 1
            IxmeRioPIPRatio.RATIO_2X3 -> (if (isLandscape) 3 else 2) to (if (isLandscape) 2 else 3)
            IxmeRioPIPRatio.RATIO_1X2 -> (if (isLandscape) 2 else 1) to (if (isLandscape) 1 else 2)
            IxmeRioPIPRatio.RATIO_3X4 -> (if (isLandscape) 4 else 3) to (if (isLandscape) 3 else 4)
            else -> (if (isLandscape) 16 else 9) to (if (isLandscape) 9 else 16)
        }
        viewModel.setRatio(width, height, isPipMode.not())
    }

    /**
     * Each view gets its own copy of the params, so later changes to one view's params do not
     * reach the others.
     */
    private fun setPlayerViewLayoutParamsForLandscape(layoutParams: ViewGroup.LayoutParams) {
        playerView.layoutParams = ConstraintLayout.LayoutParams(layoutParams)
        backgroundWebView.layoutParams = ConstraintLayout.LayoutParams(layoutParams)
        errorImageView.layoutParams = ConstraintLayout.LayoutParams(layoutParams)
    }

    /**
     * Keeps the player, background and error image stacked on the same origin.
     */
    private fun setPlayerViewPositionForLandscape(x: Float, y: Float) {
        playerView.x = x
        playerView.y = y
        backgroundWebView.x = x
        backgroundWebView.y = y
        errorImageView.x = x
        errorImageView.y = y
    }

    /**
     * Tablets always fit. Phones zoom unless the SDK resize mode is FIT. The error image's scale
     * type mirrors the player's mode in every branch.
     */
    private fun setResizeMode() {
        if (isTablet) {
            playerView.setResizeMode(IxmeRioExoPlayer.ResizeMode.RESIZE_MODE_FIT)
            errorImageView.scaleType = ImageView.ScaleType.FIT_CENTER
        } else if (IxmeRio.resizeMode != IxmeRioResizeMode.FIT) {
            playerView.setResizeMode(IxmeRioExoPlayer.ResizeMode.RESIZE_MODE_ZOOM)
            errorImageView.scaleType = ImageView.ScaleType.CENTER_CROP
        } else {
            playerView.setResizeMode(IxmeRioExoPlayer.ResizeMode.RESIZE_MODE_FIT)
            errorImageView.scaleType = ImageView.ScaleType.FIT_CENTER
        }
    }

    /**
     * null is treated as unmuted for both volume and event, but it is stored as null, so the next
     * isVideoMuted() call derives the state again.
     */
    private fun setVideoMuted(muted: Boolean?) {
        playerView.setVolume(if(true == muted) 0.0f else 1.0f)
        IxmeRio.sendEvent(this, if(true == muted) "video_muted" else "video_unmuted",
            IxmeRioLog.Feature.ACTION
        )
        this.isVideoMuted = muted
    }

    /**
     * Marks webViewProgress=true in the intent even when the indicator is not shown yet, so that
     * onProgressChanged can show it later. The custom animation is used when one is configured;
     * otherwise the progress bar is.
     */
    private fun showProgressBar() {
        setIntent(intent.putExtra("webViewProgress", true))
        if (!getCanShowProgressBar()) return
        if (IxmeRio.animationImageDrawable != 0) {
            imageProgress.visibility = View.VISIBLE
            animationDrawable?.start()
        } else {
            progressBar.visibility = View.VISIBLE
        }
    }

    /**
     * True once more than 1,000 ms have passed since onCreate recorded its time. Example: 400 ms
     * after creation nothing is shown; at 1,500 ms it is. Before onCreate sets the time, the value
     * is 0, so the check passes.
     */
    private fun getCanShowProgressBar(): Boolean {
        return (System.currentTimeMillis() - onCreateTimeMillis) > 1_000
    }

    /**
     * Sets webViewProgress=false, which stops onProgressChanged from showing the indicator again.
     * It also hides both kinds of indicator, whichever one is in use.
     */
    private fun hideProgressBar() {
        setIntent(intent.putExtra("webViewProgress", false))
        progressBar.visibility = View.GONE
        imageProgress.visibility = View.GONE

        if (IxmeRio.animationImageDrawable != 0) {
            animationDrawable?.stop()
        }
    }

    /**
     * Written at the end of onCreate; it is the start of the one-second window that
     * getCanShowProgressBar checks.
     */
    private var onCreateTimeMillis = 0L

    /**
     * clearAnimation stops any running fade first, so no animation is left running on the view
     * when visibility is set directly.
     */
    internal fun showWebView() {
        webView.clearAnimation()
        webView.visibility = View.VISIBLE
    }

    /**
     * INVISIBLE keeps the web view's layout space. It is used when entering PiP so that only the
     * video shows.
     */
    private fun hideWebView() {
        webView.clearAnimation()
        webView.visibility = View.INVISIBLE
    }

    /**
     * Fades the web view out after 100 ms. When the animation ends, hidWebViewAnimationEnd runs in
     * a lifecycle coroutine.
     */
    private fun hidWebViewAnimation() {
        webView.clearAnimation()
        webView.startAnimation(
            AnimationUtils.loadAnimation(
                webView.context, R.anim.ixmerio_fade_out
            ).apply {
                startOffset = 100
                setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(p0: Animation?) {}
                    override fun onAnimationEnd(p0: Animation?) {
                        lifecycleScope.launch {
                            this@IxmeRioPlayerActivity.hidWebViewAnimationEnd()
                        }
                    }

                    override fun onAnimationRepeat(p0: Animation?) {}
                })
            }
        )
    }

    /**
     * Fades in after a 400 ms offset over 200 ms. showWebViewVisible is launched at the start of
     * the animation, not the end, so the view becomes visible as the fade begins. onResume and PiP
     * exit both call this.
     */
    private fun showWebViewAnimation() {
        webView.clearAnimation()
        webView.startAnimation(AnimationUtils.loadAnimation(webView.context,
            R.anim.ixmerio_fade_in).apply {
            startOffset = 400
            duration = 200
            setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(p0: Animation?) {
                    lifecycleScope.launch {
                        this@IxmeRioPlayerActivity.showWebViewVisible()
                    }
                }

                override fun onAnimationEnd(p0: Animation?) {}
                override fun onAnimationRepeat(p0: Animation?) {}
            })
        })
    }


    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface", "ClickableViewAccessibility")
    private fun initWebView(targetWebView: WebView) {
        if (targetWebView is IxmeRioPlayerWebView) {
            // Swipe-down does nothing when PiP is disabled in the SDK or when the view model's
            // isSwipeDown is false. A landscape video shown in landscape goes back to portrait;
            // any other case logs an event and minimizes to PiP.
            targetWebView.onSwipeDown = swipeDown@{
                if (!IxmeRio.isEnabledPictureInPictureMode()) return@swipeDown
                if (viewModel.isSwipeDown) {
                    if (viewModel.isLandscapeVideo() && resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        toPortrait()
                    } else {
                        IxmeRio.sendEvent(
                            this,
                            "swipe_pip_mode",
                            IxmeRioLog.Feature.ACTION
                        )
                        minimize()
                    }
                }
            }
            // Logs the part of the text after the first "message" occurrence, trimmed by fixed
            // offsets at both ends. Text without "message" is not logged.
            targetWebView.evaluateLogListener = {
                it.trimIndent().indexOf("message")
                    .takeIf { index -> index != -1 }
                    ?.let { i ->
                        debugIxmeRioLog("appLog : ${it.trimIndent().substring(i + 13).dropLast(20)}")
                    }
            }
        }

        if (targetWebView is IxmeRioPlayerWebView) targetWebView.setOnPinchInOutListener(object :
            IxmeRioPlayerWebView.OnPinchInOutListener {
            // In portrait, a pinch turns pinching off on the web view and changes nothing else. In
            // landscape, pinching in fits the video and pinching out zooms it, and the error image
            // follows.
            override fun onPinch(pinch: IxmeRioPlayerWebView.Pinch) {
                if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    (targetWebView as? IxmeRioPlayerWebView)?.canPinchInOut = false
                } else {
                    when (pinch) {
                        IxmeRioPlayerWebView.Pinch.IN -> {
                            playerView.setResizeMode(IxmeRioExoPlayer.ResizeMode.RESIZE_MODE_FIT)
                            errorImageView.scaleType = ImageView.ScaleType.FIT_CENTER
                        }

                        IxmeRioPlayerWebView.Pinch.OUT -> {
                            playerView.setResizeMode(IxmeRioExoPlayer.ResizeMode.RESIZE_MODE_ZOOM)
                            errorImageView.scaleType = ImageView.ScaleType.CENTER_CROP
                        }
                    }
                }
            }
        })
        targetWebView.webChromeClient = object : WebChromeClient() {
            // JavaScript confirm and alert are accepted at once and no dialog appears. Returning
            // true tells the WebView the client handled the call, so confirm() returns true to the
            // page.
            override fun onJsConfirm(
                view: WebView?,
                url: String?,
                message: String?,
                result: JsResult?
            ): Boolean {
                result?.confirm()
                return true
            }

            override fun onJsAlert(
                view: WebView?,
                url: String?,
                message: String?,
                result: JsResult?
            ): Boolean {
                result?.confirm()
                return true
            }

            // The indicator shows while loading is below 100 only if webViewProgress is true (true
            // when absent) and the one-second startup window has passed. At 100, only the
            // configured indicator type is hidden. onPageFinished then calls hideProgressBar,
            // which hides both types and clears the flag.
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                if (intent.getBooleanExtra("webViewProgress",
                        true
                    ) && newProgress < 100
                ) {
                    if (!getCanShowProgressBar()) return
                    if (IxmeRio.animationImageDrawable != 0) {
                        imageProgress.visibility = View.VISIBLE
                        animationDrawable?.start()
                    } else {
                        progressBar.visibility = View.VISIBLE
                    }
                }

                if (newProgress == 100) {
                    if (IxmeRio.animationImageDrawable != 0) {
                        imageProgress.visibility = View.GONE
                        animationDrawable?.stop()
                    } else {
                        progressBar.visibility = View.GONE
                    }
                }
            }
        }

        targetWebView.webViewClient = object : IxmeRioWebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                hideProgressBar()
            }
        }

        // Exposes the view model to the page's JavaScript under the name IxmeRioAppInterface.
        // Removing the name first ensures it is bound to this instance even if the name was bound
        // before.
        val slai: IxmeRioAppInterface = IxmeRioAppInterface(targetWebView, viewModel)
        targetWebView.apply {
            removeJavascriptInterface("IxmeRioAppInterface")
            addJavascriptInterface(slai, "IxmeRioAppInterface")
        }
    }

    /**
     * A 404 with a negative player duration swaps to the background view. Every code outside
     * 200..299, 404 included, is reported to onVideoError with the live URL and the code as a
     * string. Example: 206 does nothing; 503 reports reason "503" but keeps the player view
     * visible.
     */
    private fun onPlayerEvent(eventCode: Int) {
        if ((eventCode == HttpURLConnection.HTTP_NOT_FOUND && playerView.duration < 0)) {
            hidePlayerView()
        }
        when (eventCode) {
            in 200..299 -> {
                /* OK */
            }

            else -> {
                viewModel.onVideoError(
                    mapOf(
                        "liveUrl" to viewModel.liveStreamUrl, "reason" to "$eventCode"
                    )
                )
            }
        }
    }

    /**
     * Loads the player page when the target differs from what the web view already holds. An
     * enterFull intent does nothing. The URL comes from the intent, or else from the web view's
     * current URL; with neither, the method returns. Tablet and device parameters are appended
     * before the comparison.
     */
    private fun initializeViews(intent: Intent?) {
        log("initializeViews")
        if (intent?.getBooleanExtra("enterFull", false) == true) return
        val url: String = intent?.getStringExtra(EXTRA_WEB_URL) ?: webView.url ?: return
        // Any failure while building the URL ends the method without loading.
        val builtUrl: Uri = runCatching {
            addDeviceInfo(addKeepAspectOnTabletPortrait(Uri.parse(url).buildUpon())).build()
        }.getOrNull() ?: return
        // The resize mode is reapplied on every call that gets this far, even when no reload
        // follows.
        setResizeMode()
        // The current and new URLs are both rebuilt from scheme, authority, fragment, path and
        // query names, so they compare by their parsed parts. getQueryParameter returns the first
        // value, so repeated parameters collapse to one on both sides. A failure on either side
        // gives null; two nulls compare equal and the load is skipped.
        val webViewUri: Uri? = runCatching {
            webView.url?.let { Uri.parse(it) }?.let {
                Uri.Builder().scheme(it.scheme).authority(it.authority).fragment(it.fragment)
                    .path(it.path).apply {
                        it.queryParameterNames.forEach { name ->
                            appendQueryParameter(name, it.getQueryParameter(name))
                        }
                    }.build()
            }
        }.getOrNull()

        val builtUrlToTest = runCatching {
            builtUrl.let {
                Uri.Builder().scheme(it.scheme).authority(it.authority).fragment(it.fragment)
                    .path(it.path).apply {
                        it.queryParameterNames.forEach { name ->
                            appendQueryParameter(name, it.getQueryParameter(name))
                        }
                    }.build()
            }
        }.getOrNull()

        // A differing page is loaded. The player is reset first only if the ak or ck query values
        // change, if there is no current URL, or if reading them throws. Example: the same ak and
        // ck with new device parameters reloads the page but keeps the player.
        if (builtUrl.toString().isNotEmpty() && webViewUri != builtUrlToTest) {
            log("initializeViews", "player url = $builtUrl")
            try {
                val currentUrl = webView.url
                if (currentUrl != null) {
                    val currentUri = Uri.parse(currentUrl)
                    val requestUri = Uri.parse(builtUrl.toString())
                    if (currentUri.getQueryParameter("ak") != requestUri.getQueryParameter("ak")
                        || currentUri.getQueryParameter("ck") != requestUri.getQueryParameter("ck")
                    ) {
                        resetPlayer()
                    }
                } else resetPlayer()
            } catch (e: Exception) {
                resetPlayer()
                log("initializeViews", "Exception = $e")
            }
            // The outgoing page is sent ON_DESTROY before the new URL loads.
            webView.sendLifecycleState(Lifecycle.Event.ON_DESTROY)
            webView.loadUrl(builtUrl.toString())
        }
    }

    /**
     * Cancels any previous loop. Then, every 500 ms while playing, it reports the position in
     * seconds to the view model; 12,345 ms becomes 12.345. The loop runs until it is cancelled by
     * releasePlayer, onStop, a new call or the end of the lifecycle scope.
     */
    private fun startDurationCheck() {
        progressJob?.cancel()
        progressJob = lifecycleScope.launch {
            repeat(Int.MAX_VALUE) {
                if (playerView.isPlaying) {
                    viewModel.videoTimeUpdated(playerView.currentPosition.toFloat() / 1000)
                }
                delay(500)
            }
        }
    }

    /**
     * Called by swipe-down when a landscape video is shown in landscape.
     */
    private fun toPortrait() {
        setScreenOrientation(Orientation.PORTRAIT)
        showSystemUI()
    }

    /**
     * Requests accessibility focus on the web view when it lacks focus, then tells the page
     * whether focus is now held. onStart calls this, so the page is told again on each start.
     */
    override fun checkAccessibility() {
        if (!webView.isAccessibilityFocused) {
            webView.performAccessibilityAction(
                AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null
            )
            webView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED)
        }
        viewModel.sendCommandMessage(
            "SET_USE_SCREEN_READER",
            mapOf("useScreenReader" to webView.isAccessibilityFocused)
        )
    }

    override fun clearChatInput() {
        chatInputDialog.clear()
    }

    /**
     * Reports CLOSING with the current PiP state, then finishes and removes the whole task, with
     * no exit animation.
     */
    override fun close() {
        IxmeRio.changedPlayerStatus(isPipMode, IxmeRio.PlayerLifecycle.CLOSING)
        finishAndRemoveTask()
        overridePendingTransition(0, 0)
    }

    override fun deviceMute() {
        playerView.setDeviceMuted(true)
    }

    override fun duration(): Long {
        return playerView.duration
    }

    override fun enterPIP(isAutoPipEnabled: Boolean) {
        minimize()
    }

    /**
     * Every PiP entry through this activity, setAspectRatio included, returns false without
     * entering when the SDK has PiP disabled.
     */
    override fun enterPictureInPictureMode(params: PictureInPictureParams): Boolean {
        return if (!IxmeRio.isEnabledPictureInPictureMode()) false else super.enterPictureInPictureMode(
            params
        )
    }

    /**
     * Unlike enterPIP, this never shows the settings prompt, because minimize runs only when the
     * app op already allows PiP.
     */
    override fun enterPipOrSkip() {
        if (isAllowedPip()) minimize()
    }

    /**
     * Every finish goes through close, including the early exit in onCreate and the default back
     * action.
     */
    override fun finish() {
        log("finish")
        close()
    }

    /**
     * Skipped when the SDK mixes audio with other apps.
     */
    override fun gainAudio() {
        if (!IxmeRio.isMixWithOthers()) playerView.gainAudio()
    }

    override fun hidePlayerView() {
        errorImageView.visibility = View.INVISIBLE
        playerView.visibility = View.INVISIBLE
        backgroundWebView.visibility = View.VISIBLE
    }

    /**
     * Creates the native player with the view model's tuning values. It then attaches a listener,
     * routes HTTP response codes to onPlayerEvent and starts the duration loop. resetPlayer calls
     * this after releasing any old player.
     */
    override fun initializePlayer(
        useDrm: Boolean,
        handleAudioFocus: Boolean,
        minDurationForQualityIncreaseMs: Int,
        maxDurationForQualityDecreaseMs: Int,
        minDurationToRetainAfterDiscardMs: Int,
        bandwidthFraction: Float,
        bufferedFractionToLiveEdgeForQualityIncrease: Float,
        minBufferMs: Int,
        maxBufferMs: Int,
        bufferForPlaybackMs: Int,
        bufferForPlaybackAfterRebufferMs: Int,
    ) {
        log("initializePlayer", "")
        playerView.initializePlayer(
            useDrm,
            handleAudioFocus,
            minDurationForQualityIncreaseMs,
            maxDurationForQualityDecreaseMs,
            minDurationToRetainAfterDiscardMs,
            bandwidthFraction,
            bufferedFractionToLiveEdgeForQualityIncrease,
            minBufferMs,
            maxBufferMs,
            bufferForPlaybackMs,
            bufferForPlaybackAfterRebufferMs
        )
        playerView.addListener(object : IxmeRioExoPlayer.Listener() {
            // Only one pending error-image coroutine exists at a time: each pause cancels the
            // previous one before launching showPlayingErrorImage. Playing again cancels it and
            // hides the error image. Without a live stream URL, no error image is scheduled.
            private var errorBitmapJob: Job? = null
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                viewModel.onIsPlayingChanged(isPlaying)
                if (isPlaying) {
                    errorBitmapJob?.cancel()
                    errorImageView.visibility = View.INVISIBLE
                } else {
                    if (viewModel.isLiveStreamUrlEmpty().not()) {
                        errorBitmapJob?.cancel()
                        errorBitmapJob = lifecycleScope.launch {
                            this@IxmeRioPlayerActivity.showPlayingErrorImage()
                        }
                    }
                }
            }

            override fun onMetadata(metaData: JSONObject?) {
                metaData?.let { viewModel.metadataUpdated(it.toString()) }
            }

            override fun onPlayWhenReadyChanged(
                playWhenReady: Boolean, reason: IxmeRioExoPlayer.PlayWhenReadyChangeReason
            ) {
                viewModel.onPlayWhenReadyChanged(this@IxmeRioPlayerActivity, playWhenReady, reason)
            }

            // Unless audio is mixed, READY takes audio focus, and IDLE or ENDED gives it up;
            // buffering keeps the current focus.
            override fun onPlaybackStateChanged(playbackState: IxmeRioExoPlayer.State) {
                debugIxmeRioLog("onPlaybackStateChanged : ${playbackStateToString(playbackState)}")
                viewModel.onPlaybackStateChanged(playbackState)
                if (IxmeRio.isMixWithOthers()) return
                when (playbackState) {
                    IxmeRioExoPlayer.State.STATE_READY -> {
                        playerView.gainAudio()
                    }

                    IxmeRioExoPlayer.State.STATE_IDLE, IxmeRioExoPlayer.State.STATE_ENDED -> {
                        playerView.releaseAudio()
                    }

                    else -> {}
                }
            }

            override fun onPlayerError(error: IxmeRioExoPlayer.PlayerException) {
                viewModel.onPlayerError()
            }

            // A visible transition image from onCreate fades out after 300 ms and is then removed
            // from layout. The player background turns black, replacing the transparent one set
            // while the image was shown.
            override fun onRenderedFirstFrame() {
                debugIxmeRioLog("onRenderedFirstFrame")
                if (transitionImageView.visibility == View.VISIBLE) {
                    transitionImageView.startAnimation(
                        AnimationUtils.loadAnimation(
                            this@IxmeRioPlayerActivity,
                            R.anim.ixmerio_fade_out
                        ).apply {
                            startOffset = 300
                            setAnimationListener(object : Animation.AnimationListener {
                                override fun onAnimationStart(animation: Animation?) {}

                                override fun onAnimationEnd(animation: Animation?) {
                                    transitionImageView.visibility = View.GONE
                                }

                                override fun onAnimationRepeat(animation: Animation?) {}
                            })
                        })
                }
                playerView.setBackgroundColor(Color.BLACK)
            }
        })
        playerView.ixmeRioExoEventListener = object : IxmeRioExoPlayer.IxmeRioExoEventListener {
            override fun onResponseCode(responseCode: Int) = onPlayerEvent(responseCode)
        }
        startDurationCheck()
    }

    override fun initializeWeb() {
    }

    override fun isChatInputViewShown(): Boolean {
        return chatInputDialog.isShowing
    }

    /**
     * A null from isVideoMuted counts as not muted.
     */
    override fun isMuted(): Boolean {
        return isVideoMuted() == true
    }

    override fun isPlayerInit(): Boolean {
        return playerView.isInitPlayer
    }

    override fun isPlaying(): Boolean {
        return playerView.isPlaying
    }

    override fun moveToFront() {
        pullUpClientApp()
    }

    override fun mute(muted: Boolean) {
        setVideoMuted(muted)
    }

    /**
     * Until the video is initialized, back uses the default behavior, which finishes through
     * close. After that, the view model decides what back does.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (viewModel.isVideoInitialized.not()) {
            super.onBackPressed()
            return
        }
        viewModel.onActivityBackPressed()
    }

    /**
     * For a landscape video outside PiP, the requested orientation and system UI follow the new
     * configuration. The chat dialog is dismissed and safe-area insets are sent again for the
     * current rotation.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (viewModel.isLandscapeVideo()) {
            when (newConfig.orientation) {
                Configuration.ORIENTATION_LANDSCAPE -> {
                    hideSystemUI()
                    if (!isPipMode) {
                        setScreenOrientation(Orientation.LANDSCAPE)
                    }
                }

                Configuration.ORIENTATION_PORTRAIT -> {
                    if (!isPipMode) {
                        setScreenOrientation(Orientation.PORTRAIT)
                    }
                    showSystemUI()
                }
            }
            chatInputDialog.dismiss()
            sendSafeAreaOnRotationChanged(getRotation())
        }
        // For a portrait video outside PiP, the URL is checked again; initializeViews reloads only
        // if it differs.
        if (!isPipMode && !viewModel.isLandscapeVideo()) {
            initializeViews(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        log("onCreate")
        // The receiver and volume observer are registered before the handler check, and onDestroy
        // unregisters them even after the early exit below.
        registerReceiver()
        // The first lambda gains audio focus, unless audio is mixed, and unmutes. The second
        // mutes, which its callback does only at zero volume. Both go through their 300 ms
        // throttles.
        IxmeRioVolumeObserver(
            this,
            {
                if (!IxmeRio.isMixWithOthers()) {
                    throttledAudioGainCallback.invoke(Unit)
                }
                throttledVideoUnmutedCallback.invoke(Unit)
            },
            {
                throttledVideoMutedCallback.invoke(Unit)
            }
        ).also {
            // With descendants included, any change under Settings.System, volume among them,
            // reaches the observer.
            contentResolver.registerContentObserver(
                Settings.System.CONTENT_URI, true, it
            )
            volumeObserver = it
        }
        // Views and the lazy view model can be used only from this point on.
        setContentView(R.layout.activity_live_player_ixmerio)
        window.setBackgroundDrawableResource(R.drawable.bg_player_transparent_ixmerio)
        if (!webView.isAccessibilityFocused) {
            webView.performAccessibilityAction(
                AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null
            )
            webView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED)
        }


        // Without a handler or query parameters, the host app is brought forward and the activity
        // finishes, which routes through close.
        if (IxmeRio.handler == null || IxmeRio.queryParameters.isEmpty()) {
            Log.e("IxmeRio", "IxmeRio handler not set.")
            pullUpClientApp()
            finish()
            return
        }
        IxmeRio.playerFragmentManager = supportFragmentManager
        // The preview bitmap is shown once as a transition image and then cleared from IxmeRio, so
        // a later launch without a new bitmap shows none. Fit is used for landscape video, tablets
        // or FIT mode, and crop otherwise, matching setResizeMode.
        val transitionBitmap: Bitmap? = IxmeRio.transitionBitmap
        if (transitionBitmap != null) {
            transitionImageView.transitionName =
                getString(R.string.ixmerio_player_transition_preview)
            transitionImageView.visibility = View.VISIBLE

            if ((viewModel.isLandscapeVideo() || isTablet || IxmeRio.resizeMode == IxmeRioResizeMode.FIT)) {
                transitionImageView.scaleType = ImageView.ScaleType.FIT_CENTER
            } else {
                transitionImageView.scaleType = ImageView.ScaleType.CENTER_CROP
            }
            transitionImageView.setImageBitmap(transitionBitmap)
            playerView.setBackgroundColor(Color.TRANSPARENT)
            IxmeRio.transitionBitmap = null
        }
        IxmeRio.hidePreviewPopup()
        IxmeRio.registerActivityListener()

        // A progressColor of 0 keeps the drawable's own color. API 29 and up use
        // BlendModeColorFilter; older levels use PorterDuffColorFilter.
        if (IxmeRio.progressColor != 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                progressBar.progress.indeterminateDrawable.colorFilter =
                    BlendModeColorFilter(IxmeRio.progressColor, BlendMode.SRC_IN)
            } else {
                progressBar.progress.indeterminateDrawable.colorFilter =
                    PorterDuffColorFilter(IxmeRio.progressColor, PorterDuff.Mode.SRC_IN)
            }
        }
        // A value of -1 for either bar color leaves that window color as it is.
        if (IxmeRio.systemBarColorData.statusBarColor != -1) {
            window.statusBarColor = IxmeRio.systemBarColorData.statusBarColor
        }
        if (IxmeRio.systemBarColorData.navigationBarColor != -1) {
            window.navigationBarColor = IxmeRio.systemBarColorData.navigationBarColor
        }
        // The resource must be an animation drawable, because the background is cast to
        // AnimationDrawable.
        if (IxmeRio.animationImageDrawable != 0) {
            imageProgress.background = ContextCompat.getDrawable(this, IxmeRio.animationImageDrawable)
            animationDrawable = imageProgress.background as AnimationDrawable
        }

        // Focus changes go to the view model only when audio is not mixed.
        playerView.setOnAudioFocusChangeListener(object :
            IxmeRioExoPlayer.OnAudioFocusChangeListener {
            override fun onGain() {
                if (IxmeRio.isMixWithOthers()) return
                viewModel.gainAudioFocus(this@IxmeRioPlayerActivity)
            }

            override fun onLoss() {
                if (IxmeRio.isMixWithOthers()) return
                viewModel.lossAudioFocus(this@IxmeRioPlayerActivity)
            }
        })

        // SDK-level mute and unmute act only once a live stream URL is set, and they update the
        // page and the player together.
        IxmeRio.setOnAudioMuteListener(object : OnAudioMuteListener {
            override fun onMute() {
                if (!viewModel.isLiveStreamUrlEmpty()) {
                    webView.setVideoMute(true)
                    mute(true)
                }
            }

            override fun onUnmute() {
                if (!viewModel.isLiveStreamUrlEmpty()) {
                    webView.setVideoMute(false)
                    mute(false)
                }
            }
        })

        IxmeRio.setOnShareListener(object : OnShareListener {
            override fun onShare(shareData: Intent) {
                super.onShare(shareData)
                showShareCustomDialog(shareData)
            }

            override fun onShare(text: String) {
                super.onShare(text)
                showShareCustomDialog(text)
            }

        })

        // onDestroy clears these three SDK listeners by setting them to null.
        IxmeRio.setOnCustomDialogDismissListener { dialog -> onCustomDialogDismissed(dialog) }
        // initWebView runs before initializeViews, so the clients and the JavaScript interface are
        // in place for the first load.
        initWebView(webView)
        IxmeRio.setStatus(IxmeRio.Status.Full)
        initializeViews(intent)
        viewModel.onCreate()
        // FLAG_SECURE blocks screenshots and screen recording of the player unless capture is
        // enabled.
        if (!IxmeRio.isPlayerScreenCaptureEnabled()) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
        IxmeRio.sendEvent(
            this,
            "player_start",
            IxmeRioLog.Feature.ACTION,
            mapOf("type" to if (isPipMode) "pip" else "normal")
        )
        // Campaign metadata is requested only when the URL carries both ak and ck. The response
        // arrives through campaignMetaDataLiveData, which is observed below.
        val param =
            intent?.getStringExtra(EXTRA_WEB_URL) ?: webView.url.orEmpty()
        if (param.isNotEmpty()) {
            runCatching {
                Uri.parse(param)
            }.getOrNull()?.let { uri: Uri ->
                val accountKey = uri.getQueryParameter("ak")
                if (accountKey != null) {
                    val campaignKey = uri.getQueryParameter("ck")
                    if (campaignKey != null) {
                        viewModel.getCampaignMetaData(
                            accountKey, campaignKey
                        )
                    }
                }
            }
        }

        // observeForever is not tied to the lifecycle, so onDestroy removes these two observers
        // explicitly.
        IxmeRio.closeLiveData.observeForever(closeObserver)
        IxmeRio.changeUserLiveData.observeForever(changeUserObserver)
        IxmeRio.sendCommandMessageLiveData.observeForStatic(this) { message ->
            onSendCommandMessageReceived(
                message
            )
        }
        IxmeRio.setPIPModeLiveData.observeForStatic(this) { isPipMode ->
            onSetPipModeRequested(
                isPipMode
            )
        }
        IxmeRio.setFullModeLiveData.observeForStatic(this) { isFullMode ->
            onSetFullModeRequested(
                isFullMode
            )
        }
        IxmeRioNetworkChecker.networkTypeLiveData.observeForStatic(this) { networkType ->
            onNetworkTypeChanged(
                networkType
            )
        }
        viewModel.campaignMetaDataLiveData
            .observe(this) { response ->
                onCampaignMetaDataReceived(response)
            }
        IxmeRioNetworkChecker.registerDefaultNetworkCallback(this)
        viewModel.setLifecycleObserver(this)
        // Starts the one-second window that holds back the progress indicator.
        onCreateTimeMillis = System.currentTimeMillis()
        // Restores the PiP state so that a recreated activity keeps the web view hidden in the PiP
        // window.
        isPipMode = savedInstanceState?.getBoolean(EXTRA_IS_PIP_MODE, false) ?: false

        if (isPipMode) {
            hideWebView()
        } else {
            showWebView()
        }
        IxmeRio.logInternal("APP Version", IxmeRio.getAppVersion().toString())
        IxmeRio.logInternal("SDK Version", IxmeRio.getSDKVersion().toString())
    }

    /**
     * Undoes each registration made in onCreate, releases the view model and the SDK, then sends
     * the close event. The dismiss trace is sent only when campaign metadata arrived and set a
     * campaign id.
     */
    override fun onDestroy() {
        super.onDestroy()
        log("onDestroy")
        IxmeRio.closeLiveData.removeObserver(closeObserver)
        IxmeRio.changeUserLiveData.removeObserver(changeUserObserver)
        unregisterReceiver(systemReceiver)
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE)
        volumeObserver?.also {
            contentResolver.unregisterContentObserver(it)
        }
        IxmeRio.setOnAudioMuteListener(null)
        IxmeRio.setOnShareListener(null)
        IxmeRio.setOnCustomDialogDismissListener(null)
        IxmeRioNetworkChecker.unregisterNetworkCallback(this)
        viewModel.destroy()
        IxmeRio.unregisterActivityListener()
        IxmeRio.release()
        IxmeRio.sendEvent(
            this,
            "player_close",
            IxmeRioLog.Feature.ACTION,
            mapOf("type" to if (isPipMode) "pip" else "normal")
        )
        if (viewModel.campaignConfig.campaignId != null) viewModel.sendEventTrace(
            type = "DETAIL_ON_SDK_PLAYER_DISMISS",
            level = IxmeRioEvent.EventCategory.DETAIL_PLAYER,
            action = IxmeRioEvent.EventType.SYSTEM,
            sessionUuid = ixmerioSessionId,
        )
    }

    /**
     * A new launch URL reloads through initializeViews. The saved landscape layout is then
     * dropped, and the video views return to full size at the origin.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        log("onNewIntent")
        setIntent(intent)
        initializeViews(intent)
        resetInternalProperty()

    }

    override fun onPause() {
        super.onPause()
        log("onPause")
        orientationListener?.disable()
    }

    override fun onPictureInPictureModeChanged(
        isInPictureInPictureMode: Boolean, newConfig: Configuration
    ) {
        log(
            "onPictureInPictureModeChanged",
            "onPictureInPictureModeChanged : $isInPictureInPictureMode"
        )
        IxmeRio.logInternal(
            "IxmeRioLogType.APP",
            "플레이어 윈도우 상태 : ${if (isInPictureInPictureMode) "pip" else "fullscreen"}"
        )
        // State fields and events are updated only while the activity is at least STARTED; a
        // change arriving at any other time only adjusts views.
        val isStarted = lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)

        if (isStarted) {
            isPipMode = isInPictureInPictureMode
            viewModel.onPIPModeChanged(isInPictureInPictureMode)
            if (!isInPictureInPictureMode && isRotationScreenEnabled() && viewModel.isLandscapeVideo()) {
                requestedOrientationTask(Unit)
            }
            if (isInPictureInPictureMode) {
                IxmeRio.sendEvent(
                    this,
                    "player_to_pip_mode",
                    IxmeRioLog.Feature.ACTION
                )
                viewModel.sendEventTrace(
                    type = "PLAYER_TO_PIP_MODE",
                    level = IxmeRioEvent.EventCategory.PIP,
                    action = IxmeRioEvent.EventType.USER,
                    sessionUuid = ixmerioSessionId
                )
            } else {
                IxmeRio.sendEvent(
                    this,
                    "pip_to_player_mode",
                    IxmeRioLog.Feature.ACTION
                )
                viewModel.sendEventTrace(
                    type = "PIP_TO_PLAYER_MODE",
                    level = IxmeRioEvent.EventCategory.PIP,
                    action = IxmeRioEvent.EventType.USER,
                    sessionUuid = ixmerioSessionId
                )
            }
        }
        val isLandscapeVideo = viewModel.isLandscapeVideo()

        // Entering PiP: a landscape video's views go to full size at the origin, and the requested
        // orientation becomes portrait. Dialog fragments close, the web view hides, and the video
        // zooms to fill the window. The background is transparent while the video plays.
        if (isInPictureInPictureMode) {
            if (isLandscapeVideo) {
                setPlayerViewLayoutParamsForLandscape(
                    ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_PARENT,
                        ConstraintLayout.LayoutParams.MATCH_PARENT
                    )
                )
                setPlayerViewPositionForLandscape(0f, 0f)
                setScreenOrientation(Orientation.PORTRAIT)
            }
            IxmeRio.closeDialogFragment()

            hideWebView()
            if (playerView.isPlaying) {
                playerView.setBackgroundColor(Color.TRANSPARENT)
            }
            playerView.setResizeMode(IxmeRioExoPlayer.ResizeMode.RESIZE_MODE_ZOOM)
            errorImageView.scaleType = ImageView.ScaleType.CENTER_CROP
            backgroundWebView.showPipMode()
        } else {
            // Leaving PiP: a landscape video gets its saved layout back. After 200 ms, the
            // background view shows and, if rotation is enabled, orientation follows the sensor.
            // The web view then fades in.
            if (isLandscapeVideo) {
                landscapeLayoutParams?.also { params ->
                    setPlayerViewLayoutParamsForLandscape(params)
                }
            }
            lifecycleScope.launch {
                delay(200)
                backgroundWebView.show(isTablet)
                if (isLandscapeVideo && this@IxmeRioPlayerActivity.isRotationScreenEnabled()) {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
                }
            }
            showWebViewAnimation()
            if (playerView.isPlaying) {
                playerView.setBackgroundColor(Color.BLACK)
            }
            // Leaving PiP while not started, as when the PiP window is dismissed rather than
            // expanded, closes the player.
            if (!isStarted) {
                close()
            }
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        isPipMode = savedInstanceState.getBoolean(EXTRA_IS_PIP_MODE, false)
    }

    /**
     * Outside PiP, a web view that is not visible fades back in. Landscape configurations hide
     * system UI again after resuming.
     */
    override fun onResume() {
        super.onResume()
        log("onResume")
        if (!isPipMode && webView.visibility != View.VISIBLE) {
            showWebViewAnimation()
        }
        if (orientationListener?.canDetectOrientation() == true) {
            orientationListener?.enable()
        }
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideSystemUI()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(EXTRA_IS_PIP_MODE, isPipMode)
    }

    /**
     * Restarts the duration loop only if onStop interrupted it, then informs the view model and
     * reports accessibility focus.
     */
    override fun onStart() {
        super.onStart()
        log("onStart")
        if (isResumeProgressJob) {
            startDurationCheck()
            isResumeProgressJob = false
        }
        viewModel.onStart()
        checkAccessibility()
    }

    /**
     * A running duration loop is cancelled and flagged so that onStart can restart it.
     */
    override fun onStop() {
        super.onStop()
        log("onStop")
        if (progressJob?.isActive == true) {
            isResumeProgressJob = true
            progressJob?.cancel()
        }
        viewModel.onStop()
    }

    /**
     * While a view model share is pending, leaving the app does not trigger PiP. Otherwise PiP
     * starts when allowed, without bringing the host app forward.
     */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        log("onUserLeaveHint")
        if (shareLock.get() != false) {
            return
        }
        if (isAllowedPip()) {
            minimize(showBackground = false)
        }
    }


    override fun pauseVideo() {
        playerView.pauseVideo()
    }

    override fun playVideo() {
        playerView.playVideo()
        log("playVideo", "하드웨어 가속 : ${playerView.isHardwareAccelerated}")
    }

    /**
     * The fade-in runs once per activity. It lasts 600 ms for a portrait video on a phone in FIT
     * mode and 300 ms otherwise, after a 300 ms offset. The common network header is appended to
     * the URL as query parameters; if that yields null, nothing is prepared, though the fade may
     * already have started.
     */
    override fun prepareVideo(url: String?) {
        log("prepareVideo", url.orEmpty())
        if (isStartedAnimation.getAndSet(true).not()) {
            playerView.clearAnimation()
            playerView.startAnimation(AnimationUtils.loadAnimation(
                this, R.anim.ixmerio_fade_in
            ).apply {
                duration =
                    if ((!viewModel.isLandscapeVideo() && !isTablet && IxmeRio.resizeMode == IxmeRioResizeMode.FIT)) 600 else 300
                startOffset = 300
            })
        }
        playerView.prepareVideo(url.appendQueryParameters(IxmeRioCommonNetwork.header) ?: return)
    }

    /**
     * The duration loop is cancelled before the player is released.
     */
    override fun releasePlayer() {
        log("releasePlayer", "")
        progressJob?.cancel()
        playerView.releasePlayer()
    }

    /**
     * Returns the three video views to full size at the origin, forgets the saved landscape layout
     * and reapplies the default resize mode.
     */
    override fun resetInternalProperty() {
        setPlayerViewLayoutParamsForLandscape(
            ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )
        )
        setPlayerViewPositionForLandscape(
            0f, 0f
        )
        landscapeLayoutParams = null
        setResizeMode()
    }

    override fun resetNavigationBarOption() {
        showSystemBars()
    }

    /**
     * Returns early until the view model has its configuration. Any existing player is released
     * first. DRM is used only for a cached replay while replay mode is true.
     */
    override fun resetPlayer() {
        if (viewModel.isInitConfiguration.not()) return
        if (isPlayerInit()) releasePlayer()
        val useDrm = if (viewModel.isReplayCached && viewModel.isReplayMode == true) {
            true
        } else false
        initializePlayer(
            useDrm,
            viewModel.handleAudioFocus,
            viewModel.minDurationForQualityIncreaseMs,
            viewModel.maxDurationForQualityDecreaseMs,
            viewModel.minDurationToRetainAfterDiscardMs,
            viewModel.bandwidthFraction,
            viewModel.bufferedFractionToLiveEdgeForQualityIncrease,
            viewModel.minBufferMs,
            viewModel.maxBufferMs,
            viewModel.bufferForPlaybackMs,
            viewModel.bufferForPlaybackAfterRebufferMs,
        )
    }

    override fun resetStatusBarOption() {
        showSystemBars()
    }

    override fun seekTo(position: Long) {
        playerView.seekTo(position)
    }

    /**
     * rotation is a quarter-turn count from 0 to 3, sent as degrees (1 gives 90). Rotations 1 and
     * 3 put the notch height, or the status bar height when there is no notch, into the first or
     * third inset slot. Rotation 2 may add the status bar height at the bottom. Any other value
     * sends nothing.
     */
    override fun sendSafeAreaOnRotationChanged(rotation: Int) {
        val rotationValue = rotation * 90
        when (rotation) {
            0 -> {
                // && binds tighter than ||. The top inset is 0 when the status bar is visible and
                // opaque and the navigation bar is opaque, or whenever the video is landscape.
                // Otherwise it is the status bar height.
                val topInset =
                    if ((IxmeRio.isVisibleStatusBar() && IxmeRio.isTransparentStatusBar().not()) && isNavigationBarTransparentOrTranslucent().not() || viewModel.isLandscapeVideo()) 0 else getStatusBarHeightPx()
                // The bottom inset covers a transparent navigation bar, plus the task bar padding
                // when the task bar is open.
                val bottomInset =
                    if (IxmeRio.isTransparentNavigationBar() || isNavigationBarTransparentOrTranslucent()) getNavigationHeightPx() + getTaskBarPadding() else 0
                viewModel.setSafeAreaMargin(0, topInset, 0, bottomInset, rotationValue)
            }

            1 -> {
                viewModel.setSafeAreaMargin(getNotchHeightPx(), 0, 0, 0, rotationValue)
            }

            2 -> {
                // The bottom inset is the status bar height only for a portrait video whose status
                // bar is hidden or transparent.
                val bottomInset =
                    if ((IxmeRio.isVisibleStatusBar()
                            .not() || IxmeRio.isTransparentStatusBar()) && viewModel.isLandscapeVideo()
                            .not()
                    ) getStatusBarHeightPx() else 0
                viewModel.setSafeAreaMargin(0, 0, 0, bottomInset, rotationValue)
            }

            3 -> {
                viewModel.setSafeAreaMargin(0, 0, getNotchHeightPx(), 0, rotationValue)
            }

            else -> {}
        }
    }

    /**
     * Converts 100 through toPx when the SDK reports the task bar open; otherwise 0.
     */
    private fun getTaskBarPadding(): Int {
        return if (IxmeRio.isTaskBarIsOpened()) 100.toPx(this).toInt() else 0
    }

    private fun getNavigationHeightPx(): Int {
        return this.getSoftNavigationHeight().toPx(this).toInt()
    }

    private fun getStatusBarHeightPx(): Int {
        return this.getStatusBarHeight().toPx(this).toInt()
    }

    /**
     * A notch height of 0 falls back to the status bar height, so rotations 1 and 3 still reserve
     * some space.
     */
    private fun getNotchHeightPx(): Int {
        return this.getNotchHeight().toPx(this).toInt()
            .let { if (it == 0) getStatusBarHeightPx() else it }
    }

    /**
     * A null argument leaves the dialog's current hint, button label or length limit unchanged.
     */
    override fun setChatInputViewInfo(
        hintards: String?,
        actionLabel: String?,
        maxLength: Int?
    ) {
        hintards?.let { chatInputDialog.setHint(it) }
        actionLabel?.let { chatInputDialog.setSendBtnText(actionLabel) }
        maxLength?.let { chatInputDialog.setMaxLength(it) }
    }

    /**
     * Locks to fixed portrait, ignoring the sensor, and sends safe-area insets for rotation 0.
     */
    override fun setFixedPortrait() {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        sendSafeAreaOnRotationChanged(0)
        showSystemUI()
    }

    /**
     * If the device is already in landscape, system UI hides and the orientation locks to sensor
     * landscape. A new orientation listener is then created and enabled when the sensor can
     * report.
     */
    override fun setLandscapeMode() {
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideSystemUI()
            setScreenOrientation(Orientation.LANDSCAPE)
        }
        orientationListener = object : OrientationEventListener(this) {
            override fun onOrientationChanged(orientation: Int) {
                if (viewModel.isLandscapeVideo().not()) return
                // Degrees map to quarter turns. Below 45 or from 315 up gives 0, 45..134 gives 3,
                // 135..224 gives 2 and 225..314 gives 1. The sensor's unknown value, -1, falls
                // outside 45..314 and therefore maps to 0. Example: 100 degrees gives 3.
                val rotate = when (orientation) {
                    !in 45 until 315 -> {
                        0
                    }
                    in 45 until 135 -> {
                        3
                    }
                    in 135 until 225 -> {
                        2
                    }
                    in 225 until 315 -> {
                        1
                    }
                    else -> -1
                }
                val rotationFunction = RotationTask(this@IxmeRioPlayerActivity, rotate)
                // The rotation task is only run when the quarter turn agrees with the current
                // configuration: 1 or 3 while landscape, 0 or 2 while portrait.
                val shouldRotate = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) (rotate == 1 || rotate == 3) else (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) && (rotate == 0 || rotate == 2)
                if (shouldRotate) {
                    rotationFunction.invoke()
                }
            }
        }
        if (orientationListener?.canDetectOrientation() == true) {
            orientationListener?.enable()
        }
    }

    override fun setNavigationBarOption() {
        if (IxmeRio.isTransparentNavigationBar()) {
            this.makeNavigationBarTransparent()
        }
    }

    override fun setPlaybackSpeed(speed: Float) {
        playerView.setPlaybackSpeed(speed)
    }

    /**
     * Hiding takes priority: a status bar set to invisible is hidden even if transparency is also
     * requested.
     */
    override fun setStatusBarOption() {
        when {
            IxmeRio.isVisibleStatusBar()
                .not() -> hideStatusBar()

            IxmeRio.isTransparentStatusBar() -> this.makeStatusBarTransparent()
        }
    }

    /**
     * Ignored in PiP and in portrait. Pinching is enabled to match the request, and zoom applies
     * only when it is requested and the web view is not in fit mode; otherwise the video fits.
     * Safe-area insets are then sent again.
     */
    override fun setVideoExpanded(resizeModeZoom: Boolean) {
        if (isPipMode) return
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) return
        webView.canPinchInOut = resizeModeZoom
        if (resizeModeZoom && false == webView.isResizeModeFit()) {
            playerView.setResizeMode(IxmeRioExoPlayer.ResizeMode.RESIZE_MODE_ZOOM)
            errorImageView.scaleType = ImageView.ScaleType.CENTER_CROP
        } else {
            playerView.setResizeMode(IxmeRioExoPlayer.ResizeMode.RESIZE_MODE_FIT)
            errorImageView.scaleType = ImageView.ScaleType.FIT_CENTER
        }
        sendSafeAreaOnRotationChanged(getRotation())
    }

    /**
     * Ignored in PiP. The page's x, y, w and h are converted with toDp, and the same params and
     * position go to all three video views. The params are kept so that they can be restored after
     * PiP.
     */
    override fun setVideoPosition(x: Int, y: Int, w: Int, h: Int, resizeModeZoom: Boolean) {
        if (isPipMode) return
        debugIxmeRioLog("setVideoPosition = ($x, $y, $w, $h, $resizeModeZoom)")
        if (resizeModeZoom) {
            playerView.setResizeMode(IxmeRioExoPlayer.ResizeMode.RESIZE_MODE_ZOOM)
            errorImageView.scaleType = ImageView.ScaleType.CENTER_CROP
        } else {
            playerView.setResizeMode(IxmeRioExoPlayer.ResizeMode.RESIZE_MODE_FIT)
            errorImageView.scaleType = ImageView.ScaleType.FIT_CENTER
        }
        landscapeVideoX = x
        landscapeVideoY = y
        val layoutParams = ConstraintLayout.LayoutParams(w.toDp(this).toInt(), h.toDp(this).toInt())
        setPlayerViewLayoutParamsForLandscape(layoutParams)
        setPlayerViewPositionForLandscape(
            x.toDp(this), y.toDp(this)
        )
        landscapeLayoutParams = layoutParams
    }

    /**
     * The dismiss listener is attached after show, and it hides the keyboard state and restores
     * system UI.
     */
    override fun showChatInputView() {
        chatInputDialog.setLandscapeVideo(viewModel.isLandscapeVideo())
        chatInputDialog.show()
        chatInputDialog.setOnDismissListener { onChatInputDismissed(it) }
    }

    override fun showPlayerView() {
        playerView.visibility = View.VISIBLE
        backgroundWebView.visibility = View.INVISIBLE
    }

    /**
     * Does nothing for a null URL. Otherwise the poster shows. While no live URL is set, the
     * player background becomes transparent so the poster stays visible.
     */
    override fun showPosterImage(url: String?, hidePlayerView: Boolean) {
        url ?: return
        backgroundWebView.setImage(url, viewModel.isLandscapeVideo())
        backgroundWebView.show(isTablet)
        if (hidePlayerView) errorImageView.visibility = View.INVISIBLE
        if (viewModel.isLiveStreamUrlEmpty()) playerView.setBackgroundColor(Color.TRANSPARENT)
    }

    override fun stopVideo() {
        playerView.stopVideo()
    }

    /**
     * Tells the view model the keyboard is gone. For a landscape video, it then shows system UI in
     * portrait or hides it otherwise.
     */
    private fun onChatInputDismissed(
        dialogInterface: DialogInterface?
    ) {
        viewModel.onKeyboardHide()
        if (viewModel.isLandscapeVideo()) {
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                showSystemUI()
            } else {
                hideSystemUI()
            }
        }
    }

    companion object {
        private const val EXTRA_WEB_URL: String = "extra_web_url"
        private const val EXTRA_IXMERIO_SESSION_ID: String = "extra_ixmerio_session_id"

        private const val ACTION_PHONE_STATE = "android.intent.action.PHONE_STATE"
        private const val EXTRA_IS_PIP_MODE: String = "extra_is_pip_mode"
        /**
         * Builds the launch intent with single-top, new-task, clear-top and new-document flags.
         * Animation is disabled unless IxmeRio holds transition options for the preview, and the
         * web URL and session id ride along as extras.
         */
        @JvmStatic
        fun intent(
            context: Context, webViewUrl: String, ixmerioSessionId: String
        ): Intent {
            return Intent(context, IxmeRioPlayerActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                if (IxmeRio.activityOptionsCompatForPreviewTransitionAnimation == null) {
                    addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                }
                putExtra(EXTRA_WEB_URL, webViewUrl)
                putExtra(EXTRA_IXMERIO_SESSION_ID, ixmerioSessionId)
            }
        }
    }
}
