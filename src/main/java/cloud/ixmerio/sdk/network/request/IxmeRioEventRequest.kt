package cloud.ixmerio.sdk.network.request

import androidx.annotation.Keep

/**
 * 전환(구매 등) 이벤트 요청 본문.
 */
@Keep
data class IxmeRioEventRequest(
    val anonId: String?,
    val custom: String,
    val clientType: String,
    val ceId: String?,
    val adId: String?,
    val category: String,
    val products: List<IxmeRioEventProduct>?,
    val referrer: String?,
    val type: String?,
    val userId: String?,
    val orderId: String?,
    val createDate: Long
)
