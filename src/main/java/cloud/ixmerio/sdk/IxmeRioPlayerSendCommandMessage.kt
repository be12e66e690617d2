/*
 * Pairs a command name with a payload map whose values may be null.
 */
package cloud.ixmerio.sdk

import androidx.annotation.Keep

@Keep
internal data class IxmeRioPlayerSendCommandMessage(
    val command: String?,
    val payload: Map<String, Any?>
)
