/*
 * Holds an uploaded video's id and thumbnail URL from a response; both nullable.
 */
package cloud.ixmerio.sdk.network.response

import androidx.annotation.Keep

@Keep
data class IxmeRioUploadResult(
    val videoId:String?,
    val thumbnailImageUrl:String?
)
