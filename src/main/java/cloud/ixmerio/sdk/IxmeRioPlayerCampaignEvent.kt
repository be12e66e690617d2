/*
 * Campaign event keyed by id; activityType and liveStreamEdgeType sit outside equality and copy.
 */
package cloud.ixmerio.sdk

import androidx.annotation.Keep

@Keep
internal data class IxmeRioPlayerCampaignEvent(
    var campaignId: Int? = null
) {
    var activityType: String? = null
    var liveStreamEdgeType: String? = null
}
