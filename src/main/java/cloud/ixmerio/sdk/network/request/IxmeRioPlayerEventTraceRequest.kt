/*
 * Holds a batch of campaign event traces; only the trace list and campaign id must be given, while
 * env and osType have fixed defaults.
 */
package cloud.ixmerio.sdk.network.request

data class IxmeRioPlayerEventTraceRequest(
    val campaignEventTraceInfos: List<IxmeRioPlayerCampaignEventTraceInfo>?,
    val campaignId: Int?,
    val ixmerioSessionId: String? = null,
    val activityType: String? = null,
    val liveStreamEdgeType: String? = null,
    val env: String = "SDK",
    val osType: String = "a"
)
