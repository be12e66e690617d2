/*
 * Copies the player's current video frame into a bitmap. It returns null when the video surface
 * isn't a TextureView or has no frame.
 */
package cloud.ixmerio.sdk

import android.graphics.Bitmap
import android.view.TextureView

class IxmeRioPreviewVideoBitmap(private val preview: IxmeRioPreview) {

    fun getBitmap() : Bitmap? {
        return (preview.playerView.videoSurfaceView as? TextureView?)?.let {
            val surface = it
            val bitmap = surface.bitmap
            bitmap
        }
    }
}
