/*
 * Shows a floating, draggable video preview over an activity through one PopupWindow, with all
 * state held in the companion object. innerShowPopup records the requested URL list, builds a
 * popup whose show and dismiss run in the activity's lifecycle scope, places it at one of four
 * corners, and wires up lifecycle, keyboard and touch handling. innerHidePopup takes all of that
 * down again. Touch handling treats a gesture as a tap or a drag using a 10 px threshold, snaps a
 * dragged preview to the nearer side in 25 px steps, and can close a preview that is released out
 * of bounds. The keyboard callbacks, the touch listener and the snap coroutines share the stored
 * position, size and keyboard height, so each update reads the latest values.
 */
package cloud.ixmerio.sdk.common

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.PopupWindow
import androidx.annotation.IntRange
import androidx.annotation.Keep
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import cloud.ixmerio.sdk.common.extension.getNotchHeight
import cloud.ixmerio.sdk.common.extension.getStatusBarHeight
import cloud.ixmerio.sdk.common.utils.IxmeRioKeyboardVisibilityUtil
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Keep
internal class IxmeRioBasePreview {



    companion object {

        /**
         * URLs of the preview now on screen. A request for an equal list is refused, and every
         * dismiss empties the list so the same URLs can be shown again.
         */
        private val currentVideoUrls = mutableListOf<String>()

        /**
         * The running snap or delayed-close coroutine. A new show, a press, a drag release or a
         * hide cancels it.
         */
        private var pastedSidePreviewJob: Job? = null

        /**
         * Screen x of the preview's left edge. It is set on show, press, drag and snap, and the
         * keyboard callbacks and snap code read it.
         */
        @JvmStatic
        var positionX = 0

        /**
         * Screen y of the preview's top edge. The keyboard callbacks move the window without
         * changing this value, so hiding the keyboard brings the preview back here.
         */
        @JvmStatic
        var positionY = 0

        /**
         * Width passed to every update call, so moving the window never resizes it.
         */
        @JvmStatic
        var fixedWidth = 0

        @JvmStatic
        var fixedHeight = 0

        /**
         * The only window tracked. Showing another calls dismiss on this one first.
         */
        private var popupWindow: PopupWindow? = null
        /**
         * Kept together with observedLifecycle so the observer is removed from the same lifecycle
         * it was added to.
         */
        private var lifecycleObserver: LifecycleObserver? = null
        private var observedLifecycle: Lifecycle? = null
        /**
         * Keyboard helper for the current popup. It is replaced on each show and detached on hide.
         */
        private var keyboardUtil: IxmeRioKeyboardVisibilityUtil? = null

        /**
         * Plays one short pulse: a single 15 ms segment at amplitude 50, with repeat index -1 so
         * it plays once. Nothing happens when the service is not a Vibrator.
         */
        private fun Context.vibrate() {
            val pattern = longArrayOf(15)
            val vibrateAmplitude = 50

            (getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator)?.vibrate(
                VibrationEffect.createWaveform(pattern, intArrayOf(vibrateAmplitude), -1),
            )
        }

        /**
         * This detaches the keyboard helper, stops any snap and closes the window. The lifecycle
         * observer is unregistered as well.
         */
        @JvmStatic
        fun innerHidePopup() {
            // The observer must be removed before the references are cleared; otherwise it could
            // no longer be unregistered and would keep invoking the old callbacks.
            lifecycleObserver?.let { observedLifecycle?.removeObserver(it) }
            lifecycleObserver = null
            observedLifecycle = null
            keyboardUtil?.detachKeyboardListeners()
            keyboardUtil = null
            // Cancelling first stops a snap coroutine from calling update on a window that is
            // being dismissed.
            pastedSidePreviewJob?.cancel()
            // The overridden dismiss also empties currentVideoUrls, so the same list can be
            // requested again afterwards.
            popupWindow?.dismiss()
        }

        /**
         * Shows a new preview for videoUrls. If an equal list is already recorded, it only runs
         * _innerDestroyAction. The order of steps matters: the old popup is dismissed before the
         * URL list is refilled, because that dismiss clears the list. The finished window goes to
         * the caller last, through _innerInitialize.
         */
        @JvmStatic
        fun innerShowPopup(
            activity: Activity,
            @IntRange(from = 1) height: Int,
            @IntRange(from = 1) width: Int,
            videoUrls: List<String>,
            marginTop: Int,
            marginBottom: Int,
            marginLeft: Int,
            marginRight: Int,
            isAutoClosed: Boolean = true,
            canVibrated: Boolean = true,
            disableSwipeOut: Boolean = true,
            position: IxmeRioPreviewPositionConfig = IxmeRioPreviewPositionConfig.BOTTOM_RIGHT,
            onClickListener: View.OnClickListener? = null,
            _innerView: View,
            _innerInitialize: (PopupWindow) -> Unit,
            _innerOnResumeAction: () -> Unit,
            _innerOnPauseAction: () -> Unit,
            _innerClickAction: () -> Unit,
            _innerDismissAction: () -> Unit,
            _innerDestroyAction: () -> Unit,
        ) {
            // List equality compares elements in order, so the same URLs count as already shown.
            // Two empty lists are also equal, so an empty request returns here whenever nothing is
            // recorded.
            if (currentVideoUrls == videoUrls) {
                _innerDestroyAction.invoke()
                return
            }

            // 이전 동작 취소
            pastedSidePreviewJob?.cancel()
            // The previous window's overridden dismiss clears currentVideoUrls at once, so the
            // refill must come after this call.
            popupWindow?.dismiss()
            currentVideoUrls.clear()
            currentVideoUrls.addAll(videoUrls)
            popupWindow =
                object : PopupWindow(_innerView, width, height, false) {
                    override fun dismiss() {
                        // Cleared before the real dismiss, so a show that follows right away is
                        // not taken for a repeat.
                        currentVideoUrls.clear()
                        // For a finishing activity, the dismiss runs directly instead of being
                        // launched. Errors from a window that is already gone are ignored.
                        if (activity.isFinishing) {
                            try {
                                super.dismiss()
                            } catch (e: Exception) {
                            }
                            return
                        }
                        if (activity is LifecycleOwner) {
                            // Otherwise the real dismiss runs only when the activity is a LifecycleOwner,
                            // and it is deferred to its scope. Exceptions from a window that is
                            // already detached are dropped.
                            activity.lifecycleScope.launch {
                                try {
                                    super.dismiss()
                                } catch (e: Exception) {
                                }
                            }
                        }
                    }
                    override fun showAtLocation(
                        parent: View?,
                        gravity: Int,
                        x: Int,
                        y: Int,
                    ) {
                        // Nothing is shown for a finishing activity. The real show runs in the
                        // lifecycle scope, so it is skipped once that scope is cancelled on
                        // destroy.
                        if (activity.isFinishing) return
                        if (activity is LifecycleOwner) {
                            activity.lifecycleScope.launch {
                                try {
                                    super.showAtLocation(parent, gravity, x, y)
                                } catch (e: Exception) {
                                    // A failed show clears the URL list so the same URLs can be
                                    // requested again.
                                    currentVideoUrls.clear()
                                }
                            }
                        }
                    }
                }.apply {
                    // With clipping off, the window may extend past the screen edges, which
                    // dragging partly off screen needs.
                    isClippingEnabled = false
                    setOnDismissListener {
                        // Runs when the underlying dismiss actually happens, which can be later
                        // than the dismiss call because that call is launched.
                        _innerDismissAction()
                    }
                }

            // Removes the observer of an earlier preview, so only the newest callbacks receive
            // lifecycle events.
            lifecycleObserver?.let { observedLifecycle?.removeObserver(it) }
            val eventObserver = LifecycleEventObserver { _, event ->
                when (event) {
                    Lifecycle.Event.ON_RESUME -> {
                        _innerOnResumeAction()
                    }

                    Lifecycle.Event.ON_PAUSE -> {
                        _innerOnPauseAction()
                    }

                    Lifecycle.Event.ON_DESTROY -> {
                        // Destroy takes everything down, including this observer.
                        innerHidePopup()
                    }

                    else -> Unit
                }
            }
            (activity as? LifecycleOwner)?.lifecycle?.addObserver(eventObserver)
            lifecycleObserver = eventObserver
            // Stays null when the activity is not a LifecycleOwner, and innerHidePopup then has
            // nothing to remove.
            observedLifecycle = (activity as? LifecycleOwner)?.lifecycle

            // 드래그 범위와 터치 시작 좌표
            var maxX = -1
            // A value of -1 marks the drag bounds as not yet computed. The first press fills in
            // both.
            var maxY = -1
            // Raw screen point of the latest press, used to tell a tap from a drag.
            var startX: Float = -1.0f
            var startY: Float = -1.0f

            // Copied into the shared fields because the keyboard callbacks and snap code read
            // those fields, not the parameters.
            fixedHeight = height
            fixedWidth = width
            // The stored position starts at the requested placement. For example, a right placement
            // with width 1080 px, preview 300 and marginRight 20 gives 760. It stays at that value
            // until a touch or keyboard event moves the preview.
            positionX = if (position == IxmeRioPreviewPositionConfig.TOP_LEFT || position == IxmeRioPreviewPositionConfig.BOTTOM_LEFT) marginLeft else
                _innerView.resources.displayMetrics.widthPixels - fixedWidth - marginRight
            // Top placements sit marginTop below the status bar, for example 60 + 20 = 80. Bottom
            // placements use screen height minus preview height plus notch height minus
            // marginBottom, for example 2000 - 400 + 80 - 20 = 1660.
            positionY = if (position == IxmeRioPreviewPositionConfig.TOP_LEFT || position == IxmeRioPreviewPositionConfig.TOP_RIGHT) activity.getStatusBarHeight() + marginTop else
                _innerView.resources.displayMetrics.heightPixels - fixedHeight +
                activity.getNotchHeight() - marginBottom

            // Visible keyboard height, or 0 when the keyboard is hidden. It lifts the lowest
            // allowed top edge in the swipe-out and snap checks.
            var keyboardHeight = 0
            // False until a press records the popup's corner. Every release resets it.
            var isMoving = false

            // Read once per show and used as the upper bound in the out-of-bounds checks and top
            // snapping.
            val statusBarHeight = activity.getStatusBarHeight()

            keyboardUtil?.detachKeyboardListeners()
            keyboardUtil = null
            if (keyboardUtil == null) {
                // When the keyboard appears, the window moves but positionY stays the same. If the
                // preview's middle minus the keyboard height is still below the status bar (for
                // example 1660 - 800 + 200 = 1060 > 60), the top goes to popupBottom - fixedHeight
                // - marginBottom; otherwise it stays at positionY. A height of zero is ignored.
                // Hiding the keyboard puts the window back at positionX and positionY.
                keyboardUtil =
                    IxmeRioKeyboardVisibilityUtil(
                        activity.window,
                        onShowKeyboard = { visibleKeyboardHeight, popupBottom ->
                            if (visibleKeyboardHeight == 0) return@IxmeRioKeyboardVisibilityUtil

                            popupWindow?.update(
                                positionX,
                                if (positionY - visibleKeyboardHeight + (fixedHeight/2) > statusBarHeight) popupBottom - fixedHeight - marginBottom else positionY,
                                fixedWidth,
                                fixedHeight,
                            )
                            keyboardHeight = visibleKeyboardHeight
                        },
                        onHideKeyboard = {
                            popupWindow?.update(positionX, positionY, fixedWidth, fixedHeight)
                            keyboardHeight = 0
                        },
                    ).also {
                        // The helper's observer is registered only for a LifecycleOwner. The
                        // keyboard listeners are attached in every case.
                        if (activity is LifecycleOwner) {
                            val lifecycleEventObserver = it.lifecycleObserver
                            activity.lifecycle.addObserver(lifecycleEventObserver)
                        }
                        it.attachKeyboardListeners()
                    }
            }

            // 지정된 위치로 프리뷰 매칭
            when (position) {
                // Each branch shows the window at the same coordinates stored in positionX and
                // positionY above. With NO_GRAVITY, x and y are offsets from the top-left corner.
                IxmeRioPreviewPositionConfig.TOP_LEFT -> {
                    popupWindow?.showAtLocation(
                        activity.window.decorView,
                        Gravity.NO_GRAVITY,
                        marginLeft,
                        statusBarHeight + marginTop,
                    )
                }

                // Adding minus marginRight is the same as subtracting it.
                IxmeRioPreviewPositionConfig.TOP_RIGHT -> {
                    popupWindow?.showAtLocation(
                        activity.window.decorView,
                        Gravity.NO_GRAVITY,
                        _innerView.resources.displayMetrics.widthPixels -
                            fixedWidth + -marginRight,
                        statusBarHeight + marginTop,
                    )
                }

                IxmeRioPreviewPositionConfig.BOTTOM_LEFT -> {
                    popupWindow?.showAtLocation(
                        activity.window.decorView,
                        Gravity.NO_GRAVITY,
                        marginLeft,
                        _innerView.resources.displayMetrics.heightPixels -
                            fixedHeight + activity.getNotchHeight() - marginBottom,
                    )
                }

                IxmeRioPreviewPositionConfig.BOTTOM_RIGHT -> {
                    popupWindow?.showAtLocation(
                        activity.window.decorView,
                        Gravity.NO_GRAVITY,
                        _innerView.resources.displayMetrics.widthPixels -
                            fixedWidth - marginRight,
                        _innerView.resources.displayMetrics.heightPixels -
                            fixedHeight + activity.getNotchHeight() - marginBottom,
                    )
                }
            }

            // Handles every touch on the preview and always returns true, so the view's own click
            // handling never runs. Taps reach onClickListener from the release branch instead.
            _innerView.setOnTouchListener(
                object : View.OnTouchListener {
                    // Set while a drag with swipe-out checking lies outside the bounds. Releasing
                    // in that state hides the preview.
                    var isCanceledFlag = false
                    // Becomes true once the finger leaves the 10 px box around the press, which
                    // marks a drag. While false, the gesture is still a tap.
                    var canClicked = false
                    private var dx = 0.0f
                    private var dy = 0.0f
                    // Touch point inside the view at the press. A drag subtracts it from the raw
                    // coordinates so the preview keeps the same offset under the finger.
                    var startEventX: Float = 0.0f
                    var startEventY: Float = 0.0f

                    @SuppressLint("ClickableViewAccessibility", "UseCompatLoadingForDrawables")
                    override fun onTouch(
                        view: View?,
                        event: MotionEvent?,
                    ): Boolean {
                        // A null view or event is consumed without any action.
                        if (view == null) return true
                        if (event == null) return true

                        when (event.action) {
                            MotionEvent.ACTION_DOWN -> {
                                // These are the largest left and top values that keep the whole
                                // preview on screen, for example 1080 - 300 = 780. They are
                                // computed on the first press and then kept.
                                if (maxX < 0 || maxY < 0) {
                                    maxX = _innerView.resources.displayMetrics.widthPixels - fixedWidth
                                    maxY = _innerView.resources.displayMetrics.heightPixels - fixedHeight
                                }
                                startEventX = event.x
                                startEventY = event.y
                                startX = event.rawX
                                startY = event.rawY

                                // The first press records the popup's screen corner as the position,
                                // and a later drag replaces it.
                                if (!isMoving) {
                                    // rawX minus the in-view x gives the view's left edge on
                                    // screen.
                                    positionX = (event.rawX - event.x).toInt()
                                    positionY = (event.rawY - event.y).toInt()
                                    isMoving = true
                                } else {
                                    dx = positionX - event.rawX
                                    dy = positionY - event.rawY
                                }
                                canClicked = false
                                // A press stops any snap or pending close, so neither moves the
                                // window under the finger.
                                pastedSidePreviewJob?.cancel()
                                pastedSidePreviewJob = null
                            }

                            MotionEvent.ACTION_UP -> {
                                isMoving = false
                                // No move crossed the threshold, so this release counts as a tap.
                                if (!canClicked) {
                                    _innerClickAction()
                                    // One second after a tap, the coroutine either closes the
                                    // preview or, with auto close off, snaps it. For example, with
                                    // maxX 780 and positionX 300 (below 390) the preview goes to
                                    // marginLeft, while 500 would go to 780 - marginRight.
                                    pastedSidePreviewJob = (activity as? LifecycleOwner)?.lifecycleScope?.launch {
                                        delay(1000)
                                        if (isAutoClosed) innerHidePopup() else {
                                            if (positionX < maxX / 2) {
                                                positionX = marginLeft
                                            } else {
                                                positionX = (maxX - marginRight)
                                            }

                                            // A preview released above the status bar moves just
                                            // below it. One released below the keyboard-adjusted
                                            // bottom moves to the bottom margin above the keyboard.
                                            if (positionY < statusBarHeight) {
                                                positionY =
                                                    (statusBarHeight + marginTop)
                                            } else if (positionY > (maxY + activity.getNotchHeight() - keyboardHeight)) {
                                                positionY =
                                                    (maxY + activity.getNotchHeight() - keyboardHeight - marginBottom)
                                            }

                                            popupWindow?.update(
                                                positionX,
                                                positionY,
                                                fixedWidth,
                                                fixedHeight,
                                            )
                                        }
                                    }
                                    _innerView.alpha = 1.0f
                                    isCanceledFlag = false
                                    canClicked = false
                                    // The caller's listener fires right away, before the delayed
                                    // close or snap.
                                    onClickListener?.onClick(_innerView)
                                    // Returning here skips the drag snapping below.
                                    return true
                                }

                                // In multi-window mode, releasing a drag neither snaps nor hides
                                // the preview.
                                if (activity.isInMultiWindowMode) return true
                                pastedSidePreviewJob?.cancel()

                                // Moves the preview toward the nearer side: every 5 ms, x moves 25
                                // px until it passes the margin edge, then it is clamped and the
                                // job cancels itself. For example, with maxX 780 and marginRight
                                // 20, a start at 700 steps to 725, 750 and 775, then clamps to
                                // 760.
                                pastedSidePreviewJob =
                                    (activity as? LifecycleOwner)?.lifecycleScope?.launch {
                                        var x = positionX
                                        var y = positionY

                                        // The count only keeps the loop going. The loop ends when
                                        // cancellation makes the next delay throw, and the current
                                        // pass still finishes, so the clamped x is stored.
                                        repeat(Int.MAX_VALUE) {
                                            delay(5)

                                            // The side is chosen again on each tick, but the
                                            // result never flips, because x only moves away from
                                            // the middle.
                                            if (x < maxX / 2) {
                                                if (x < (marginLeft)) {
                                                    x = (marginLeft)
                                                    popupWindow?.update(
                                                        x,
                                                        positionY,
                                                        fixedWidth,
                                                        fixedHeight,
                                                    )
                                                    pastedSidePreviewJob?.cancel()
                                                } else {
                                                    x -= 25
                                                    popupWindow?.update(
                                                        x,
                                                        positionY,
                                                        fixedWidth,
                                                        fixedHeight,
                                                    )
                                                }
                                            } else {
                                                if (x > (maxX - marginRight)) {
                                                    x = (maxX - marginRight)
                                                    popupWindow?.update(
                                                        x,
                                                        positionY,
                                                        fixedWidth,
                                                        fixedHeight,
                                                    )
                                                    pastedSidePreviewJob?.cancel()
                                                } else {
                                                    x += 25
                                                    popupWindow?.update(
                                                        x,
                                                        positionY,
                                                        fixedWidth,
                                                        fixedHeight,
                                                    )
                                                }
                                            }
                                            // Only a top inside one of the margin bands is pulled
                                            // out. Between the status bar and statusBarHeight +
                                            // marginTop, it goes to that line (for example 70
                                            // becomes 80 with 60 and 20). Within marginBottom of
                                            // the keyboard-adjusted bottom, it goes to the bottom
                                            // margin. Any other y is kept.
                                            if (positionY >= statusBarHeight && positionY < statusBarHeight+marginTop) {
                                                y =
                                                    (statusBarHeight + marginTop)
                                                popupWindow?.update(
                                                    x,
                                                    y,
                                                    fixedWidth,
                                                    fixedHeight,
                                                )
                                            } else if (positionY <= (maxY + activity.getNotchHeight() - keyboardHeight) && positionY > (maxY + activity.getNotchHeight() - keyboardHeight - marginBottom)) {
                                                y =
                                                    (maxY + activity.getNotchHeight() - keyboardHeight - marginBottom)
                                                popupWindow?.update(
                                                    x,
                                                    y,
                                                    fixedWidth,
                                                    fixedHeight,
                                                )
                                            }

                                            // Stored on each tick so the keyboard callbacks and
                                            // later snaps start from the window's current spot.
                                            positionX = x
                                            positionY = y
                                        }
                                    }

                                // Runs after the job is launched; innerHidePopup cancels that job
                                // as well as closing the window.
                                if (isCanceledFlag) innerHidePopup()
                                canClicked = false
                            }

                            MotionEvent.ACTION_MOVE -> {
                                // Moves are ignored entirely in multi-window mode.
                                if (activity.isInMultiWindowMode) return true
                                (activity as? LifecycleOwner)?.lifecycleScope?.launch {
                                    // Each move launches its own coroutine, which sets the new
                                    // top-left to the raw point minus the press offset.
                                    positionX = event.rawX.toInt() - startEventX.toInt()
                                    positionY = event.rawY.toInt() - startEventY.toInt()

                                    // The window follows only after an earlier move has crossed
                                    // the threshold, because canClicked is updated at the end of
                                    // this block. Small jitter during a tap therefore leaves the
                                    // window still.
                                    if (canClicked) {
                                        popupWindow?.update(
                                            positionX,
                                            positionY,
                                            fixedWidth,
                                            fixedHeight,
                                        )
                                    }

                                    // When disableSwipeOut is false, the flag stays false, so a
                                    // drag past the edges never closes the preview.
                                    if (disableSwipeOut) {
                                        // Out of bounds means a left edge below 0 or above maxX,
                                        // or a top above the status bar or below the
                                        // keyboard-adjusted bottom, for example 1600 + 80 - 0 =
                                        // 1680, or 880 with an 800 px keyboard.
                                        if (positionX < 0 || positionX > maxX || positionY < statusBarHeight || positionY > (maxY + activity.getNotchHeight() - keyboardHeight)) {
                                            // Vibrates only on entering the out-of-bounds state,
                                            // not on every move while outside.
                                            if (!isCanceledFlag && canVibrated) {
                                                _innerView.context.vibrate()
                                            }
                                            _innerView.alpha = 0.5f
                                            isCanceledFlag = true
                                        } else {
                                            _innerView.alpha = 1.0f
                                            isCanceledFlag = false
                                        }
                                    }

                                    if (!canClicked) {
                                        // The gesture stays a tap while the offset from the press
                                        // is under 10 px on both axes, for example 9 px right and
                                        // 5 px down. Ten px or more on either axis makes it a drag
                                        // until the next press.
                                        canClicked =
                                            !(
                                                event.rawX - startX < 10.0f &&
                                                    event.rawX - startX > -10.0f &&
                                                    event.rawY - startY < 10.0f &&
                                                    event.rawY - startY > -10.0f
                                            )
                                    }
                                }
                            }
                        }
                        return true
                    }
                },
            )
            // The window is handed over after all listeners are set. The non-null assertion holds
            // because the window was assigned above.
            _innerInitialize(popupWindow!!)
        }

        @JvmStatic
        fun isShowing(): Boolean {
            // Returns false before any preview has been created.
            return popupWindow?.isShowing ?: false
        }
    }
}
