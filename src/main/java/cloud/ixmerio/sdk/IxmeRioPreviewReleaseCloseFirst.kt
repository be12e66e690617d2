/*
 * Handles a preview close. It logs a player_close action event, notifies the close listener, and
 * schedules the player view to hide after a delay. When the campaign has an id, it also sends a
 * PREVIEW_DISMISS trace.
 */
package cloud.ixmerio.sdk

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import cloud.ixmerio.sdk.network.IxmeRioEvent
import kotlinx.coroutines.launch

class IxmeRioPreviewReleaseCloseFirst(
    private val context: Context,
    private val preview: IxmeRioPreview
) : (Unit) -> Unit {

    override fun invoke(it: Unit) {
        IxmeRio.sendEvent(
            context,
            "player_close",
            IxmeRioLog.Feature.ACTION,
            preview.campaignKey,
            mapOf("type" to "preview")
        )
        preview.onCloseListener?.onClosed(preview)
        // Cancelling first leaves at most one pending hide, so a repeated close restarts the
        // one-second wait.
        preview.playerHideJob?.cancel()
        // If the context is not a LifecycleOwner, the job becomes null and nothing hides the
        // player here.
        preview.playerHideJob = (context as? LifecycleOwner)?.lifecycleScope
            ?.launch {
                IxmeRioPreviewReleaseHideFirst(preview).run()
            }

        if (preview.campaignConfig.campaignId != null) {
            preview.sendEventTrace(
                "PREVIEW_DISMISS",
                IxmeRioEvent.EventCategory.PREVIEW,
                IxmeRioEvent.EventType.SYSTEM,
                preview.ixmerioSessionId
            )
        }
    }
}
