/*
 * Playback options that only this module can construct around a campaign key. Callers change the
 * referrer, resize mode and window-state flag through setters, and equality compares only the key.
 */
package cloud.ixmerio.sdk

import androidx.annotation.Keep
import cloud.ixmerio.sdk.common.IxmeRioResizeMode
import kotlin.jvm.JvmField

@Keep
data class IxmeRioPlayerData internal constructor(
    @JvmField
    val campaignKey: String,
) {
    /**
     * Internal, so other modules can set it only through setReferrer.
     */
    @JvmField
    internal var referrer: String? = null

    @JvmField
    var resizeMode: IxmeRioResizeMode? = null

    @JvmField
    internal var keepWindowStateOnPlayExecuted : Boolean = true

    fun setReferrer(referrer: String?) {
        this.referrer = referrer
    }

    fun setResizeMode(resizeMode: IxmeRioResizeMode?) {
        this.resizeMode = resizeMode
    }

    fun setKeepWindowStateOnPlayExecuted(keepWindowStateOnPlayExecuted: Boolean) {
        this.keepWindowStateOnPlayExecuted = keepWindowStateOnPlayExecuted
    }
}
