/*
 * String helpers that append URL query parameters and keep words together when text wraps.
 */
package cloud.ixmerio.sdk.common.extension

import android.net.Uri

/**
 * A null receiver stays null. Each pair is encoded and appended by Uri.Builder, existing
 * parameters are kept, and a repeated key is added again rather than replaced.
 */
internal fun String?.appendQueryParameters(queries: Map<String, String>): String? {
    return this?.let {
        Uri.parse(it).buildUpon().apply {
            queries.forEach { (key, value) ->
                appendQueryParameter(key, value)
            }
        }.toString()
    }
}

internal fun String.wordBreak(): String {
    // Non-breaking spaces stop line wrapping from splitting the text at its spaces.
    return this.replace(" ", "\u00A0")
}
