/*
 * Decides once, after the preview is laid out, whether its top dim background shows, then
 * unregisters itself so later layout passes leave it alone.
 */
package cloud.ixmerio.sdk

import android.view.View
import android.view.ViewTreeObserver

import cloud.ixmerio.sdk.common.extension.toDp

class IxmeRioPreviewCloseButtonListener(private val preview: IxmeRioPreview, private val canUse: Boolean): ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        if(preview.height < 10){ // keep listening until laid out
            return
        }
        // Below 60dp the dim keeps its current visibility.
        if(preview.height >= 60.toDp(preview.context)){
            val visibility = if(canUse && preview.playerView.isPlaying) View.VISIBLE else View.GONE
            preview.backgroundTopDim.visibility = visibility
        }

        preview.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }
}
