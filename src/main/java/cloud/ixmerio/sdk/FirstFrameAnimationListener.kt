/*
 * Hides the transition image once its animation ends, running on the main thread via the
 * activity's lifecycle scope and keeping its layout space; start and repeat events are ignored.
 */
package cloud.ixmerio.sdk

import android.view.View
import android.view.animation.Animation
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

internal class FirstFrameAnimationListener (private val activity:IxmeRioPlayerActivity) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation?) {  }
    override fun onAnimationEnd(animation: Animation?) {
        activity.lifecycleScope.launch { activity.transitionImageView.visibility = View.INVISIBLE }
    }
    override fun onAnimationRepeat(animation: Animation?) {  }

}
