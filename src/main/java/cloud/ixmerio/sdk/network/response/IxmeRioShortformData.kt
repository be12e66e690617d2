package cloud.ixmerio.sdk.network.response

import androidx.annotation.Keep
import cloud.ixmerio.sdk.network.request.IxmeRioShortformStatus

/**
 * shortform 한 건.
 */
@Keep
data class IxmeRioShortformData(
    val shortsId: String?,
    val videoId: String?,
    val title: String?,
    val tags: List<String>?,
    val thumbnailImageUrl: String?,
    val status: IxmeRioShortformStatus?,
    val convertStatus: IxmeRioShortformConvertStatus?,
    val cardType: IxmeRioShortformCardType?
)
