package cloud.ixmerio.sdk.network.response

import androidx.annotation.Keep

/**
 * 서버 오류 응답 본문.
 */
@Keep
data class IxmeRioErrorResponse(
    val message: String?
)
