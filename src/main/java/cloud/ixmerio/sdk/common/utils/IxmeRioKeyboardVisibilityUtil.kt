/*
 * Detects the soft keyboard opening and closing by checking the window's visible height on each
 * global layout pass. The lifecycle observer attaches the layout listener on ON_CREATE and removes
 * it on ON_DESTROY. Each pass compares the new visible height with the previous one. When the
 * height changes by more than 350 px, it calls the show or hide callback.
 */
package cloud.ixmerio.sdk.common.utils

import android.graphics.Rect
import android.view.ViewTreeObserver
import android.view.Window
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

/**
 * KeyboardVisibilityUtils
 * 키보드 최소 높이(픽셀 기준)는 MIN_KEYBOARD_HEIGHT_PX(350)를 사용
 */
internal class IxmeRioKeyboardVisibilityUtil(
    private val window: Window,
    private val onShowKeyboard: ((keyboardHeight: Int, decorViewWindowVisibleBottom: Int) -> Unit)? = null,
    private val onHideKeyboard: (() -> Unit)? = null,
) {
    val isShowKeypad: Boolean
        get() {
            return _isShowKeypad
        }

    private var _isShowKeypad: Boolean = false
    private var lastVisibleDecorViewHeight = 0

    private val windowVisibleDisplayFrame: Rect = Rect()

    val lifecycleObserver = LifecycleEventObserver { _, event ->
        when (event) {
            Lifecycle.Event.ON_CREATE -> {
                attachKeyboardListeners()
            }

            Lifecycle.Event.ON_DESTROY -> {
                detachKeyboardListeners()
            }

            else -> {
                // do nothing
            }
        }
    }

    private val onGlobalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        window.decorView.getWindowVisibleDisplayFrame(windowVisibleDisplayFrame)
        val currentVisibleDecorViewHeight = windowVisibleDisplayFrame.height()
        // On the first pass there is no previous height, so the show callback fires with the
        // computed height but the visible flag is not set.
        if (lastVisibleDecorViewHeight != 0) {
            // Example: the last height was 2000 and it is now 1500. Since 2000 > 1500 + 350, this
            // counts as shown. A change of 350 px or less fires nothing.
            if (lastVisibleDecorViewHeight > currentVisibleDecorViewHeight + MIN_KEYBOARD_HEIGHT_PX) {
                // The keyboard height is the space below the visible frame minus the navigation
                // bar. A decor of 2400, a bottom of 1500 and a bar of 130 give 770.
                val keyboardHeight = window.decorView.height - windowVisibleDisplayFrame.bottom - getSoftNavigationHeight()
                onShowKeyboard?.invoke(keyboardHeight, windowVisibleDisplayFrame.bottom)
                _isShowKeypad = true
            } else if (lastVisibleDecorViewHeight + MIN_KEYBOARD_HEIGHT_PX < currentVisibleDecorViewHeight) {
                onHideKeyboard?.invoke()
                _isShowKeypad = false
            }
        } else {
            val keyboardHeight = window.decorView.height - windowVisibleDisplayFrame.bottom - getSoftNavigationHeight()
            onShowKeyboard?.invoke(keyboardHeight, windowVisibleDisplayFrame.bottom)
        }
        lastVisibleDecorViewHeight = currentVisibleDecorViewHeight
    }

    private fun getSoftNavigationHeight() :Int{
        return try {
            // A missing dimen gives an id of 0, which makes the lookup throw, so the height falls
            // back to 0.
            val resourceId = window.context.resources.getIdentifier("navigation_bar_height", "dimen", "android")
            window.context.resources.getDimensionPixelOffset(resourceId)
        } catch (exception: Exception) {
            0
        }
    }

    fun attachKeyboardListeners() {
        // Removing the listener first stops repeated attach calls from registering it twice.
        window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(onGlobalLayoutListener)
        window.decorView.viewTreeObserver.addOnGlobalLayoutListener(onGlobalLayoutListener)
    }

    fun detachKeyboardListeners() {
        window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(onGlobalLayoutListener)
    }


    companion object {
        private const val MIN_KEYBOARD_HEIGHT_PX = 350
    }
}
