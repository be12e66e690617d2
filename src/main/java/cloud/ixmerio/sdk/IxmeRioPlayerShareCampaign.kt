/*
 * Shareable campaign key, title, description and thumbnail, each of which may be null.
 */
package cloud.ixmerio.sdk

import androidx.annotation.Keep

@Keep
data class IxmeRioPlayerShareCampaign(
    val campaignKey: String?,
    val title: String?,
    val description: String?,
    val thumbnail : String?
)
