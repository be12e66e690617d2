/*
 * Handles a detail click on the preview popup. It always sends a PREVIEW_CLICK_DETAIL user event
 * first. Unless the data asks for a custom action, it may set up a transition animation and then
 * plays the campaign in the full player under the same session id.
 */
package cloud.ixmerio.sdk

import android.app.Activity
import cloud.ixmerio.sdk.common.extension.isTablet
import cloud.ixmerio.sdk.network.IxmeRioEvent

class PopupDetailAction(
    private val preview: IxmeRioPreview?,
    private val data: IxmeRioPreviewData,
    private val activity: Activity,
) :
    () -> Unit {
    override fun invoke() {
        // A null preview means nothing is logged and nothing is played.
        val preview = preview ?: return
        preview.sendEventTrace(
            eventName = "PREVIEW_CLICK_DETAIL",
            category = IxmeRioEvent.EventCategory.DETAIL_PLAYER,
            eventType = IxmeRioEvent.EventType.USER,
            ixmerioSessionId = preview.ixmerioSessionId
        )
        // Custom actions stop here, after the click event has already been sent.
        if (data.useCustomAction) return
        // Tablets never get the transition animation, even when the data allows it.
        if (data.canTransition && !activity.isTablet()) {
            IxmeRio.setPreviewTransitionAnimation(activity, preview)
        }

        IxmeRioPlayerData(data.campaignKey).also {
            it.keepWindowStateOnPlayExecuted = false
            it.referrer = data.referrer
            IxmeRio.play(activity, it, preview.ixmerioSessionId)
        }
    }
}
