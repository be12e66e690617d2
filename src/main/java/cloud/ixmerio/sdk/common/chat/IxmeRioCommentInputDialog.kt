/*
 * Hosts a chat input view in a full-screen, transparent, non-dimmed dialog and reports sends,
 * input height, keyboard changes, show and dismiss to a Listener. show() adds a layout-change
 * listener to the decor view, and dismiss() removes it. That listener decides the keyboard is up
 * when the bottom edge moves up. onCreate reports the input height once, after the first layout
 * where the screen and input heights are both non-zero. When the context is a LifecycleOwner,
 * show() reveals the input view after 200 ms with a fade and slide. The setters pass their values
 * to the input view, except setLandscapeVideo, whose flag is applied on the next show().
 */
package cloud.ixmerio.sdk.common.chat

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.transition.Fade
import androidx.transition.Slide
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import cloud.ixmerio.sdk.R
import cloud.ixmerio.sdk.common.IxmeRioBaseDialog
import cloud.ixmerio.sdk.common.extension.errorIxmeRioLog
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class IxmeRioCommentInputDialog(
    private val context: Context,
    private val listener: IxmeRioCommentInputDialog.Listener
) : IxmeRioBaseDialog(context) {

    /**
     * Set by layoutChangeListener; decides whether a back press or a touch-down hides the
     * keyboard.
     */
    private var isShownKeyboard: Boolean = false
    /**
     * Stays 0 until the first global layout in onCreate; until then every layout change counts as
     * keyboard hidden.
     */
    private var screenHeight: Int = 0
    /**
     * The last computed keyboard height, sent again whenever the input view changes height.
     */
    private var keyboardHeight: Int = 0
    private var isLandscapeVideo: Boolean = false

    /**
     * Dismisses on ON_DESTROY. Nothing in this class adds it to a lifecycle, so it only acts once
     * it is registered with an owner.
     */
    val lifecycleObserver = LifecycleEventObserver { lifecycleOwner, event ->
        when (event) {
            Lifecycle.Event.ON_DESTROY -> {
                this.dismiss()
            }
            else -> {}
        }
    }
    private val inputView by lazy { findViewById<IxmeRioChatInputView>(R.id.inputView) }

    init {
        // With this false, Dialog's own back handling does nothing, so onBackPressed calls
        // cancel() itself.
        this.setCancelable(false)
        this.setContentView(R.layout.dialog_chat_input_ixmerio)
        this.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        this.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        this.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        this.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        val params = this.window?.attributes
        params?.windowAnimations =
            R.style.ixmerio_chat_input_dialog_popup_style
    }

    fun clear() {
        this.inputView.clear()
    }

    /**
     * Errors are logged, not thrown. If super.dismiss() throws, the listener call and the listener
     * removal are both skipped.
     */
    override fun dismiss() {
        try {
            super.dismiss()
            listener.dismiss()
            window?.decorView?.removeOnLayoutChangeListener(layoutChangeListener)
            // Hides the input view again so that the next show() can replay its reveal transition.
            inputView.visibility = View.GONE
        } catch (e: Exception) {
            errorIxmeRioLog(e)
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN && isShownKeyboard) {
            inputView.inputMethodManager.hideSoftInputFromWindow(inputView.windowToken, 0)
        }
        (context as? Activity)?.dispatchTouchEvent(ev)
        return super.dispatchTouchEvent(ev)
    }

    fun getInputHeight(): Int {
        return this.inputView.height
    }

    /**
     * The first back press only hides an open keyboard. The next one cancels the dialog.
     */
    override fun onBackPressed() {
        if (isShownKeyboard) {
            inputView.inputMethodManager.hideSoftInputFromWindow(inputView.windowToken, 0)
        } else {
            this.cancel()
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.inputView.setOnSendMessageListener(listener.getMessageCallback())
        // When the input grows or shrinks, for example as text wraps, the last known keyboard
        // height is reported again.
        this.inputView.setOnHeightChangeListener {
            listener.onShowKeyboard(keyboardHeight)
        }
        this.inputView.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                screenHeight = context.resources.displayMetrics.heightPixels

                // Layouts keep firing until the input has a real height. The height is then
                // reported once and the listener removes itself.
                if (screenHeight != 0 && getInputHeight() != 0) {
                    listener.onGetInputHeight(getInputHeight())
                    inputView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            }
        })
    }

    fun requestFocus() {
        inputView.requestFocus()
        inputView.inputMethodManager.showSoftInput(inputView, 0)
    }

    fun setHint(hint: String) {
        this.inputView.setHint(hint)
    }

    fun setLandscapeVideo(isLandscapeVideo: Boolean = false) {
        this.isLandscapeVideo = isLandscapeVideo
    }

    fun setMaxLength(maxLength: Int) {
        this.inputView.setMaxLength(maxLength)
    }

    fun setSendBtnText(text: String) {
        this.inputView.setSendBtnText(text)
    }

    override fun show() {
        try {
            super.show()
            listener.show()
            this.inputView.show()
            this.inputView.update(this.isLandscapeVideo)
            // This is added on every show(), and only dismiss() removes it. Two show() calls
            // without a dismiss in between leave two copies attached.
            this.window?.decorView?.addOnLayoutChangeListener(layoutChangeListener)
            (context as? LifecycleOwner)?.lifecycleScope?.launch {
                // Runs in lifecycleScope, so destroying the owner cancels the pending reveal. If
                // the context is not a LifecycleOwner, the input view is not made visible here.
                delay(200)
                val transitionSet = TransitionSet()
                transitionSet.addTransition(Fade())
                transitionSet.addTransition(Slide(Gravity.TOP))
                transitionSet.addTarget(inputView)
                (inputView.parent as? ViewGroup)?.let {
                    TransitionManager.beginDelayedTransition(it, transitionSet)
                }
                inputView.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            errorIxmeRioLog(e)
        }
    }

    // The decor view shrinking from its old bottom means the soft keyboard came up
    private val layoutChangeListener =
        View.OnLayoutChangeListener { _, _, _, _, bottom, _, _, _, oldBottom ->
            val heightPixels = context.resources.displayMetrics.heightPixels
            if (bottom < oldBottom && screenHeight != 0 && oldBottom != 0) {
                isShownKeyboard = true
                // For example, heightPixels 2400 with bottom moving from 2400 to 1500 gives
                // keyboardHeight 900. A growing or unchanged bottom goes to the hidden branch.
                keyboardHeight = heightPixels - bottom
                listener.onShowKeyboard(keyboardHeight)
            } else {
                isShownKeyboard = false
                listener.onHideKeyboard()
            }
        }

    interface Listener {
        fun dismiss()
        fun getMessageCallback(): (String) -> Unit
        fun onGetInputHeight(height: Int)
        fun onShowKeyboard(height:Int)
        fun onHideKeyboard()
        fun show()
    }
}
