/*
 * Captures the current video frame on the Default dispatcher when the surface is a TextureView,
 * then shows it in the error image; otherwise nothing changes.
 */
package cloud.ixmerio.sdk

import android.view.TextureView
import android.view.View
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun IxmeRioPlayerActivity.showPlayingErrorImage() {
    val lastPlayingBitmap = withContext(Dispatchers.Default) {
        (playerView.videoSurfaceView as? TextureView)?.bitmap
    }
    lastPlayingBitmap?.let {
        errorImageView.setImageBitmap(it)
        errorImageView.visibility = View.VISIBLE
    }
}
