/*
 * Carries the url for a user change; the url may be null.
 */
package cloud.ixmerio.sdk

import androidx.annotation.Keep

@Keep
internal data class IxmeRioPlayerChangeUser(
    val url: String?
)
