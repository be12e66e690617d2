/*
 * Campaign title and status, both nullable; only SDK code can construct it.
 */
package cloud.ixmerio.sdk

import androidx.annotation.Keep
import cloud.ixmerio.sdk.network.response.IxmeRioPlayerCampaignStatus

@Keep
data class IxmeRioPlayerCampaign
internal constructor(
    val title: String?,
    val campaignStatus: IxmeRioPlayerCampaignStatus?
)
