package cloud.ixmerio.sdk.network.request

import androidx.annotation.Keep

/**
 * shortform 이벤트 요청 본문.
 */
@Keep
data class IxmeRioShortformEventTraceRequest(
    val shortsId: String?,
    val eventName: String?,
    val ixmerioSessionId: String? = null,
    val env: String = "SDK",
    val osType: String = "a"
)
