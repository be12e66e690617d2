package cloud.ixmerio.sdk

import androidx.annotation.Keep
import h1.c_2

/**
 * The constructor is internal, so only the SDK builds instances. Every field may be null.
 */
@Keep
data class IxmeRioPlayerBrand
internal constructor(
    @c_2("brandName")
    val name: String?,
    @c_2("brandIdentifier")
    val identifier: String?,
    @c_2("brandImageUrl")
    val imageUrl: String?,
)
