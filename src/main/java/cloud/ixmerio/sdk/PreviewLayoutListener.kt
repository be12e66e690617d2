/*
 * Acts as a one-shot global layout listener. Once the preview is at least 10 px tall, it fires the
 * preview's init listener and sets all four close button margins. The margin is 6 when the height
 * is below 200 passed through toDp, and 8 otherwise, each value also converted by toDp.
 */
package cloud.ixmerio.sdk

import android.view.ViewGroup
import android.view.ViewTreeObserver
import cloud.ixmerio.sdk.common.extension.toDp

class PreviewLayoutListener(private val preview: IxmeRioPreview) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        // Heights under 10 px count as not laid out yet; the listener stays registered and retries
        // on the next layout pass.
        if (preview.height < 10 ){
            return
        }
        preview.onInitializeListener?.onInit(preview)

        val closeButtonMargin = if (preview.height.toFloat() < 200.toDp(preview.context)) {
            6
        } else {
            8
        }

        val closeButtonLayoutParams =
            preview.closeButton.layoutParams as? ViewGroup.MarginLayoutParams
        if (closeButtonLayoutParams == null) {
            // Without margin params the margins cannot be set, but the listener still unregisters
            // so it does not run again.
            preview.viewTreeObserver.removeOnGlobalLayoutListener(this)
            return
        }
        closeButtonLayoutParams.setMargins(
            closeButtonMargin.toDp(preview.context).toInt(),
            closeButtonMargin.toDp(preview.context).toInt(),
            closeButtonMargin.toDp(preview.context).toInt(),
            closeButtonMargin.toDp(preview.context).toInt()
        )
        // Removing itself here keeps onInit from firing again on later layout passes.
        preview.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }
}
