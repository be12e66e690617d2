/*
 * Saves the shared IxmeRioCommon.auth value into a Bundle or a view-state SparseArray, and
 * restores it from there. Each save method writes the current auth under a fixed key. The matching
 * restore method reads it back and overwrites auth with whatever it finds. A null container makes
 * any of these methods do nothing.
 */
package cloud.ixmerio.sdk.common.utils

import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.SparseArray
import androidx.annotation.Keep
import cloud.ixmerio.sdk.common.IxmeRioCommon
import cloud.ixmerio.sdk.common.IxmeRioCommonAuth

@Keep
internal class IxmeRioDataSaver {

    internal companion object {
        private const val EXTRA_SHOP_LIVE_AUTH_PARCELABLE = "extra_shop_live_auth_parcelable"

        @JvmStatic
        fun onSaveInstanceState(outState: Bundle?) {
            outState ?: return
            outState.putParcelable(EXTRA_SHOP_LIVE_AUTH_PARCELABLE, IxmeRioCommon.auth)
        }

        @JvmStatic
        fun onCreate(savedInstanceState: Bundle?) {
            savedInstanceState ?: return
            // API 33 and later use the typed getParcelable, and older versions fall back to the
            // deprecated untyped call. A missing key sets auth to null.
            IxmeRioCommon.auth = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                savedInstanceState.getParcelable(EXTRA_SHOP_LIVE_AUTH_PARCELABLE, IxmeRioCommonAuth::class.java)
            } else {
                @Suppress("DEPRECATION")
                savedInstanceState.getParcelable(EXTRA_SHOP_LIVE_AUTH_PARCELABLE)
            }
        }

        @JvmStatic
        fun onRestoreInstanceState(savedInstanceState: Bundle?) {
            savedInstanceState ?: return
            IxmeRioCommon.auth = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                savedInstanceState.getParcelable(EXTRA_SHOP_LIVE_AUTH_PARCELABLE, IxmeRioCommonAuth::class.java)
            } else {
                @Suppress("DEPRECATION")
                savedInstanceState.getParcelable(EXTRA_SHOP_LIVE_AUTH_PARCELABLE)
            }
        }

        @JvmStatic
        fun dispatchSaveInstanceState(container: SparseArray<Parcelable?>?) {
            container ?: return
            // SparseArray key of the auth entry
            container.put(-875215679, IxmeRioCommon.auth)
        }

        @JvmStatic
        fun dispatchRestoreInstanceState(container: SparseArray<Parcelable?>?) {
            container ?: return
            // The safe cast sets auth to null when the entry is absent or holds a different type.
            IxmeRioCommon.auth = container.get(-875215679) as? IxmeRioCommonAuth
        }
    }
}
