/*
 * Groups a shorts type and detail with its cards; every field is non-null.
 */
package cloud.ixmerio.sdk.network.request

import androidx.annotation.Keep

@Keep
internal data class IxmeRioShortFormData(
    val shortsType: String,
    val shortsDetail: IxmeRioShortformDetail,
    val cards: List<IxmeRioShortformCard>
)
