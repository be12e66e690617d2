/*
 * Holds an upload endpoint and session secret from a response; either may be null.
 */
package cloud.ixmerio.sdk.network.response

import androidx.annotation.Keep

@Keep
data class IxmeRioUploadAvailabilityData(
    val uploadApiEndpoint:String?,
    val sessionSecret:String?,
)
