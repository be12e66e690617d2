package cloud.ixmerio.sdk.network.request

import androidx.annotation.Keep

/**
 * 업로드가 끝난 영상(videoId)으로 shortform 을 만드는 요청 본문.
 */
@Keep
data class IxmeRioShortformUploadRequest(
    val videoId: String,
    val title: String? = null,
    val tags: List<String>? = null
)
