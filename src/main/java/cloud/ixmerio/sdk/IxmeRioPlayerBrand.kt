/*
 * Nullable brand fields read by Gson from brandName, brandIdentifier and brandImageUrl; only SDK
 * code may construct it.
 */
package cloud.ixmerio.sdk

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class IxmeRioPlayerBrand
internal constructor(
    @SerializedName("brandName")
    val name: String?,
    @SerializedName("brandIdentifier")
    val identifier: String?,
    @SerializedName("brandImageUrl")
    val imageUrl: String?,
)
