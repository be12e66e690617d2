/*
 * Immutable snapshot of the player's picture-in-picture flag and its lifecycle state, which may be
 * null.
 */
package cloud.ixmerio.sdk

import androidx.annotation.Keep

@Keep
data class IxmeRioPlayerStatus(
    val isPipMode: Boolean,
    val playerLifecycle: IxmeRio.PlayerLifecycle?
)
