/*
 * Grabs the current video frame on the main thread and, when a frame comes back, shows it in the
 * preview's error image view and makes that view visible.
 */
package cloud.ixmerio.sdk

import android.graphics.Bitmap
import android.view.View
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class IxmeRioPreviewOnIsPlayingChangedTask(
    private val preview: IxmeRioPreview
) {
    suspend fun run() {
        val bitmap = withContext(Dispatchers.Main) {
            IxmeRioPreviewVideoBitmap(preview).getBitmap()
        }
        // A null frame leaves the error image view unchanged.
        if (bitmap != null) {
            withContext(Dispatchers.Main) {
                preview.errorImageView.setImageBitmap(bitmap)
                preview.errorImageView.visibility = View.VISIBLE
            }
        }
    }
}
