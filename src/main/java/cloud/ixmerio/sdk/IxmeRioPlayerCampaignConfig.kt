package cloud.ixmerio.sdk

import androidx.annotation.Keep
import h1.c_2

/**
 * The annotation maps liveStreamEdgeType to the key "streamEdgeType"; the two names differ.
 */
@Keep
internal data class IxmeRioPlayerCampaignConfig(
    var campaignId: Int? = null,
    @c_2("streamEdgeType")
    val liveStreamEdgeType: String? = null,
)
