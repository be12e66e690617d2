package cloud.ixmerio.sdk.network.response

import androidx.annotation.Keep

/**
 * {accessKey}/live/{campaignKey}.json: 방송 스트림 주소와 화면 정보.
 */
@Keep
data class IxmeRioPlayerLiveResponse(
    val campaignId: Int?,
    val activityType: String?,
    val liveUrl: String?,
    val previewLiveUrl: String?,
    val orientation: IxmeRioPlayerLiveOrientation?,
    val videoAspectRatio: String?
)
