/*
 * Sets the player view to GONE after a one-second delay; cancelling the job skips this.
 */
package cloud.ixmerio.sdk

import android.view.View
import kotlinx.coroutines.delay

class IxmeRioPreviewReleaseHideSecond(private val preview: IxmeRioPreview) {

    suspend fun run() {
        delay(1_000)
        preview.playerView.visibility = View.GONE
    }
}
