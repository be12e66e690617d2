/*
 * Waits 300 ms, then seeks the player view to zero and starts playback.
 */
package cloud.ixmerio.sdk

import kotlinx.coroutines.delay

class IxmeRioPreviewPlaybackStateTask(private val preview: IxmeRioPreview) {

    suspend fun run() {
        delay(300)
        preview.playerView.seekTo(0)
        preview.playerView.playVideo()
    }
}
