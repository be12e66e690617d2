package cloud.ixmerio.sdk

import androidx.lifecycle.LifecycleCoroutineScope
import cloud.ixmerio.sdk.common.extension.throttleFirst

class IxmeRioPreviewVolumeMutedClick(
    private val lifecycleScope: LifecycleCoroutineScope,
    private val preview: IxmeRioPreview
) : () -> Unit {
    override fun invoke() {
        // Same 300 ms throttle as the unmuted click, for the muted callback.
        throttleFirst(300L, lifecycleScope, preview.videoMutedCallback).invoke(Unit)
    }
}
