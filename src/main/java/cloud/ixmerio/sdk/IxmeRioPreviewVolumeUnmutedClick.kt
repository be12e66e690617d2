/*
 * Unmute click handler that passes clicks through throttleFirst, with a 300 ms window in the
 * lifecycle scope, to the preview's unmute callback.
 */
package cloud.ixmerio.sdk

import androidx.lifecycle.LifecycleCoroutineScope
import cloud.ixmerio.sdk.common.extension.throttleFirst

class IxmeRioPreviewVolumeUnmutedClick(
    private val lifecycleScope: LifecycleCoroutineScope,
    private val preview: IxmeRioPreview
) : () -> Unit {

    /**
     * The lambda reads preview.videoUnmutedCallback at each call rather than capturing it once.
     */
    private val throttledUnmutedCallback = throttleFirst(
        300L,
        lifecycleScope,
        { _: Unit -> preview.videoUnmutedCallback(Unit) }
    )

    override fun invoke() {
        throttledUnmutedCallback.invoke(Unit)
    }
}
