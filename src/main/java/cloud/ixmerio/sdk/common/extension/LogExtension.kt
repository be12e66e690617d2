/*
 * The Context helpers log at error level under a tag from string resources, formatting the text
 * into a null-value or empty-value message; a null argument logs nothing.
 */
package cloud.ixmerio.sdk.common.extension

import android.content.Context
import android.util.Log
import cloud.ixmerio.sdk.R

internal fun errorIxmeRioLog(e : Throwable?){
}
internal fun errorIxmeRioLog(s: String?){
}
internal fun infoIxmeRioLog(s: String?){
}
internal fun debugIxmeRioLog(s: String?){
}
internal fun Context.nullIxmeRioLog(s: String?){
    val tag = this.getString(R.string.ixmerio_common_log_tag)
    s?.let {
        Log.e(tag, this.getString(R.string.ixmerio_common_null_log, it))
    }
}
/**
 * Same as nullIxmeRioLog, using the empty-value message.
 */
internal fun Context.emptyIxmeRioLog(s: String?){
    val tag = this.getString(R.string.ixmerio_common_log_tag)
    s?.let {
        Log.e(tag, this.getString(R.string.ixmerio_common_empty_log, it))
    }
}
