/*
 * Provides an initializer that takes a Context and does no work.
 */
package cloud.ixmerio.sdk.network.utils

import android.content.Context

class StethoModule {

    companion object {
        fun initializeWithDefaults(context: Context) {
            // Does nothing.
        }
    }
}
