/*
 * Inflates the player layout into the preview and, because a root is passed, returns the preview
 * itself.
 */
package cloud.ixmerio.sdk

import android.content.Context
import android.view.View

class IxmeRioPreviewViewFactory(private val context: Context,private val preview: IxmeRioPreview): () -> View {

    override fun invoke(): View {
        return View.inflate(context, R.layout.view_player_preview_ixmerio, preview)
    }

}
