/*
 * Holds a width and height pair; @Keep keeps code shrinking from removing or renaming it.
 */
package cloud.ixmerio.sdk.common.extension

import androidx.annotation.Keep

@Keep
data class IxmeRioSize(
    val width: Int,
    val height: Int
)
