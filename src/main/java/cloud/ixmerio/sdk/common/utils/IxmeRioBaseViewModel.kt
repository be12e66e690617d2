/*
 * Gives subclasses a coroutine scope tied to the given lifecycle, so their jobs are cancelled when
 * it is destroyed.
 */
package cloud.ixmerio.sdk.common.utils

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import kotlinx.coroutines.CoroutineScope

internal abstract class IxmeRioBaseViewModel(
    private val lifecycle: Lifecycle
) {
    val viewModelScope: CoroutineScope
        get() = lifecycle.coroutineScope
}
