/*
 * Inflates a fixed layout into a ConstraintLayout that never accepts touches.
 */
package cloud.ixmerio.sdk.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout
import cloud.ixmerio.sdk.R

class IxmeRioInterceptView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    init {
        inflate(context, R.layout.view_intercept_ixmerio, this)
    }

    /**
     * Returning false without calling super keeps this view and its children from handling events
     * and reports the events as unconsumed.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean = false

}
