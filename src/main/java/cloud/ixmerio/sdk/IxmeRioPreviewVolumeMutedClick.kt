/*
 * Mute click handler that forwards each click to the preview's mute callback through
 * throttleFirst, with a 300 ms window in the lifecycle scope.
 */
package cloud.ixmerio.sdk

import androidx.lifecycle.LifecycleCoroutineScope
import cloud.ixmerio.sdk.common.extension.throttleFirst

class IxmeRioPreviewVolumeMutedClick(
    private val lifecycleScope: LifecycleCoroutineScope,
    private val preview: IxmeRioPreview
) : () -> Unit {
    /**
     * The callback is read once, at construction.
     */
    private val throttledMutedCallback = throttleFirst(300L, lifecycleScope, preview.videoMutedCallback)

    override fun invoke() {
        throttledMutedCallback.invoke(Unit)
    }
}
