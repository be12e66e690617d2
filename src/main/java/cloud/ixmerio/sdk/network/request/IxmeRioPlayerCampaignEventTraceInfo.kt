package cloud.ixmerio.sdk.network.request

import androidx.annotation.Keep

/**
 * 플레이어 이벤트 한 건: 분류(EventCategory 이름), 이벤트 이름, 종류(EventType 이름), 부가 값.
 */
@Keep
data class IxmeRioPlayerCampaignEventTraceInfo(
    val category: String?,
    val eventName: String?,
    val eventType: String?,
    val properties: List<Any>? = null
)
