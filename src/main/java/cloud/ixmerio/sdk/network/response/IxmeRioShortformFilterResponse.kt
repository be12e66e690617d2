package cloud.ixmerio.sdk.network.response

import androidx.annotation.Keep

/**
 * 영상 편집용 필터 목록.
 */
@Keep
data class IxmeRioShortformFilterResponse(
    val filters: List<Filter>?
) {
    @Keep
    data class Filter(
        val name: String?,
        val type: IxmeRioShortformFilterType?,
        val url: String?
    )
}
