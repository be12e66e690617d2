package cloud.ixmerio.sdk.network.request

import androidx.annotation.Keep

/**
 * Every field defaults to null, so IxmeRioShortformCollectionRequest() sets no filters; callers
 * set only the criteria they need.
 */
@Keep
data class IxmeRioShortformCollectionRequest(
    val shortsId: String? = null,
    val shortsCollectionId: String? = null,
    val tags: List<String>? = null,
    val tagSearchOperator: IxmeRioShortformTagSearchOperator? = null,
    val brands: List<String>? = null,
    val skus: List<String>? = null,
    val finite: Boolean? = null,
    val shuffle: Boolean? = null,
    val reference: String? = null,
    val count: Int? = null,
)
