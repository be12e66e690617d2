package cloud.ixmerio.sdk.network.request

import androidx.annotation.Keep

/**
 * shortsId 와 태그가 겹치는 shortform 을 찾는 요청 본문.
 */
@Keep
data class IxmeRioShortformRelatedRequest(
    val shortsId: String? = null,
    val count: Int? = null
)
