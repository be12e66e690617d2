/*
 * Suspends 30 seconds, then calls start on the preview; cancelling during the wait skips start.
 */
package cloud.ixmerio.sdk

import kotlinx.coroutines.delay

class PreviewCloseDelay(private val preview: IxmeRioPreview) {

    suspend operator fun invoke() {
        delay(30000L)
        preview.start()
    }
}
