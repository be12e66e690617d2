/*
 * Stores two optional string identifiers in a private SharedPreferences file that is opened lazily
 * on first use. Getters return null when a value is unset, and setters write synchronously.
 */
package cloud.ixmerio.sdk.common.utils

import android.content.Context
import android.content.SharedPreferences

internal class IxmeRioPreferencesUtilImpl(private val context: Context) : IxmeRioPreferencesUtil {

    private val sharedPreferences: SharedPreferences? by lazy {
        context.getSharedPreferences("IxmeRio-Preference", Context.MODE_PRIVATE)
    }

    override fun getCeId(): String? {
        return sharedPreferences?.getString(KEY_CE_ID, null)
    }

    override fun getGuestUid(): String? {
        return sharedPreferences?.getString(KEY_GUEST_UID, null)
    }

    override fun setCeId(value: String?) {
        sharedPreferences?.edit()?.let {
            // Null or empty input is stored as null, which removes the key, so the matching getter
            // returns null rather than "".
            it.putString(KEY_CE_ID, if (value.isNullOrEmpty()) null else value)
            // commit blocks until the write finishes; its success result is ignored.
            it.commit()
        }
    }

    override fun setGuestUid(value: String?) {
        sharedPreferences?.edit()?.let {
            it.putString(KEY_GUEST_UID, if (value.isNullOrEmpty()) null else value)
            it.commit()
        }
    }

    companion object {
        private const val KEY_CE_ID = "key_ce_id"
        private const val KEY_GUEST_UID = "key_guest_uid"
    }
}
