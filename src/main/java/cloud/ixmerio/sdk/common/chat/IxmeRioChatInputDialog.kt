/*
 * Shows a full-screen, transparent, undimmed dialog that hosts the chat input view and reports
 * keyboard position to a Listener. init sets the layout and window flags, and onCreate wires the
 * send and height callbacks into the input view. show registers a global-layout listener and then
 * slides the input view in after a short delay. Each layout pass measures the visible frame,
 * rebuilds keyboardState and calls onShowKeyboard, while dismiss removes the listener and hides
 * the input. A pause of the host lifecycle dismisses the dialog.
 */
package cloud.ixmerio.sdk.common.chat

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import androidx.annotation.Keep
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.transition.ChangeBounds
import androidx.transition.Slide
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import cloud.ixmerio.sdk.R
import cloud.ixmerio.sdk.common.IxmeRioBaseDialog
import cloud.ixmerio.sdk.common.extension.errorIxmeRioLog
import cloud.ixmerio.sdk.common.extension.screenHeight
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class IxmeRioChatInputDialog (
    private val context: Context,
    private val listener: Listener
) : IxmeRioBaseDialog(context) {
    /**
     * getMessageCallback is read once in onCreate. onShowKeyboard gets the screen height and the
     * value from getKeyboardHeight.
     */
    internal interface Listener{
        fun getMessageCallback(): (String) -> Unit
        fun onShowKeyboard(screenHeight:Int,keyboardHeight:Int)
    }

    /**
     * Read only by show, which passes it to inputView.update, so setLandscapeVideo must come
     * before show.
     */
    private var isLandscapeVideo = false
    /**
     * Mirrors Dialog's cancelable flag, which the base class doesn't expose, for onTouchEvent and
     * onBackPressed.
     */
    private var isCancelable = false

    /**
     * Added in init and again in show; Lifecycle ignores an observer that is already added.
     */
    private val lifecycleObserver = LifecycleEventObserver { source, event ->
        when (event) {
            Lifecycle.Event.ON_PAUSE -> {
                dismiss()
            }
            else -> {}
        }
    }

    private val inputView  by lazy {
        findViewById<IxmeRioChatInputView>(R.id.inputView)
    }

    private val rootView by lazy {
        window?.decorView?.findViewById<View>(android.R.id.content)
    }


    @Keep
    private data class KeyboardState(
        val isShown: Boolean = false,
        val keyboardTop: Int = 0
    ) {
        companion object {
            /**
             * Returns a field-by-field copy of the given state.
             */
            fun fromVisibleArea(visibleDisplayFrame: KeyboardState): KeyboardState {
                return KeyboardState(
                    isShown = visibleDisplayFrame.isShown,
                    keyboardTop = visibleDisplayFrame.keyboardTop
                )
            }

        }

        /**
         * Visible frame bottom minus input height, floored at 0: a bottom of 1500 with an input of
         * 120 gives 1380, and an input taller than the bottom gives 0.
         */
        fun getKeyboardHeight(inputHeight: Int): Int {
            return (keyboardTop - inputHeight).coerceAtLeast(0)
        }

        fun isKeyboardVisible(): Boolean {
            return isShown && keyboardTop > 0
        }

    }
    private var keyboardState = KeyboardState()

    /**
     * If rootView is null, the frame stays empty and the height is null, so nothing is updated.
     */
    private val globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val visibleDisplayFrame = Rect()
        rootView?.getWindowVisibleDisplayFrame(visibleDisplayFrame)
        val screenHeight = rootView?.rootView?.height
        val bottomOfVisibleDisplayFrame = visibleDisplayFrame.bottom
        screenHeight?.let { handleKeyboardStateChange(it, bottomOfVisibleDisplayFrame) }

    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inputView.setOnSendMessageListener(listener.getMessageCallback())
        // Each input resize reports a value against the last stored keyboardState, using the new
        // input height.
        inputView.setOnHeightChangeListener {
            listener.onShowKeyboard(context.screenHeight(),keyboardState.getKeyboardHeight(it))
        }


    }

    private fun handleKeyboardStateChange(screenHeight: Int, bottomOfVisibleFrame: Int) {
        // Zero values come from an empty frame or an unlaid-out view, and are ignored.
        if (screenHeight == 0 || bottomOfVisibleFrame == 0) return
        // Shown when the root view is shorter than context.screenHeight(); the visible frame bottom
        // is stored as keyboardTop.
        val newState = KeyboardState(
            isShown = screenHeight < context.screenHeight(),
            keyboardTop = bottomOfVisibleFrame
        )
        keyboardState = KeyboardState.fromVisibleArea(newState)

        listener.onShowKeyboard(context.screenHeight(), keyboardState.getKeyboardHeight(inputHeight()))
    }

    private fun inputHeight():Int{
        return inputView.height
    }

    init {
        isCancelable = true
        setContentView(R.layout.dialog_chat_input_ixmerio)

        // -1 is MATCH_PARENT, so the window spans the whole screen.
        window?.setLayout(-1, -1)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        val windowAttributes = window?.attributes
        windowAttributes?.windowAnimations = R.style.ixmerio_chat_input_dialog_popup_style

        (context as? LifecycleOwner)?.lifecycle?.addObserver(lifecycleObserver)

    }

    fun clear(){
        inputView.clear()
    }

    override fun dismiss() {
        // Failures are logged instead of thrown.
        try {
            super.dismiss()
            // show adds this listener each time, so every show needs a matching dismiss.
            window?.decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(globalLayoutListener)
            (context as? LifecycleOwner)?.lifecycle?.removeObserver(lifecycleObserver)

            // Leaves the input GONE so the next show can animate it back to VISIBLE.
            inputView.visibility = View.GONE
        }catch (e:Exception){
            errorIxmeRioLog(e)
        }
    }
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The window is full screen, so any touch the input view doesn't consume dismisses the
        // dialog when it is cancelable.
        if(isCancelable) dismiss()
        return super.onTouchEvent(event)
    }

    fun setSendBtnText(text: String) {
        inputView.setSendBtnText(text)
    }

    override fun setCancelable(cancel: Boolean) {
        super.setCancelable(cancel)
        isCancelable = cancel
    }
    override fun onBackPressed() {
        // When not cancelable, dismisses only while the keyboard is hidden; super.onBackPressed
        // runs in either case.
        if (isCancelable || !keyboardState.isKeyboardVisible()) {
            dismiss()
        }
        super.onBackPressed()
    }

    override fun show() {
        try {
            // Calling super.show first creates the window and views that the following lines use.
            super.show()
            inputView.show()
            inputView.update(isLandscapeVideo)
            window?.decorView?.viewTreeObserver?.addOnGlobalLayoutListener(globalLayoutListener)
            (context as? LifecycleOwner)?.lifecycle?.addObserver(lifecycleObserver)

            (context as? LifecycleOwner)?.lifecycleScope?.launch {
                // The block runs only when the context is a LifecycleOwner, and lifecycleScope
                // cancels it if the host is destroyed during the delay.
                delay(200)
                val transition = TransitionSet().apply {
                    addTransition(ChangeBounds())
                    addTransition(Slide(Gravity.TOP))
                    addTarget(inputView)
                }
                (rootView as? ViewGroup)?.let { TransitionManager.beginDelayedTransition(it, transition) }
                inputView.visibility = View.VISIBLE

            }
        }catch (e:Exception){
            errorIxmeRioLog(e)
        }
    }

    fun setLandscapeVideo(isLandscapeVideo: Boolean = false) {
        this.isLandscapeVideo = isLandscapeVideo
    }

    fun setMaxLength(chatMaxLength: Int) {
        inputView.setMaxLength(chatMaxLength)
    }

    fun setHint(text: String) {
        inputView.setHint(text)
    }
}
