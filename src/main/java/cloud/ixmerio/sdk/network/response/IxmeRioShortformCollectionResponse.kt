package cloud.ixmerio.sdk.network.response

import androidx.annotation.Keep

/**
 * shortform 목록. reference 는 다음 페이지를 요청할 때 그대로 보낸다 (없으면 마지막 페이지).
 */
@Keep
data class IxmeRioShortformCollectionResponse(
    val shortsList: List<IxmeRioShortformData>?,
    val reference: String?
)
