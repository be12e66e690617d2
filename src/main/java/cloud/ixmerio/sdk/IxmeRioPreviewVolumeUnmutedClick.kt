package cloud.ixmerio.sdk

import androidx.lifecycle.LifecycleCoroutineScope
import cloud.ixmerio.sdk.common.extension.throttleFirst

class IxmeRioPreviewVolumeUnmutedClick(
    private val lifecycleScope: LifecycleCoroutineScope,
    private val preview: IxmeRioPreview
) : () -> Unit {

    override fun invoke() {
        // Only the first click within 300 ms reaches the unmuted callback.
        throttleFirst(
            300L,
            lifecycleScope,
            preview.videoUnmutedCallback
        ).invoke(Unit)
    }
}
