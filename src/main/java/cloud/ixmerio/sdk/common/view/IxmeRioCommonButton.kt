/*
 * Provides a button that follows the SDK-wide typeface. When the context is a LifecycleOwner, it
 * observes IxmeRioCommon.typefaceLiveData for that lifecycle, and it reapplies the current value
 * on each window attach.
 */
package cloud.ixmerio.sdk.common.view

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.Keep
import androidx.appcompat.R
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.LifecycleOwner
import cloud.ixmerio.sdk.common.IxmeRioCommon

@Keep
open class IxmeRioCommonButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.buttonStyle
) : AppCompatButton(context, attrs, defStyleAttr) {

    init {
        (context as? LifecycleOwner)?.let { owner ->
            IxmeRioCommon.typefaceLiveData.observe(owner) {
                typeface = it
            }
        }
        // Removes the pressed-state animator and keeps the label in the case it was given.
        stateListAnimator = null
        includeFontPadding = false
        isAllCaps = false
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A null value leaves the existing typeface in place.
        typeface = IxmeRioCommon.typefaceLiveData.value ?: return
    }
}
