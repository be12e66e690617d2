/*
 * Wraps a progress layout that is inflated into this ConstraintLayout at construction, and exposes
 * its ProgressBar.
 */
package cloud.ixmerio.sdk.common.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import cloud.ixmerio.sdk.R

class IxmeRioCommonProgressBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr){
    init {
        inflate(context, R.layout.view_common_progress_ixmerio, this)
    }

    /**
     * The lookup happens on first use, which comes after init has inflated the layout, so the view
     * is found.
     */
    val progress : ProgressBar by lazy{
        findViewById(R.id.commonProgressBar)
    }

}
