/*
 * Converts between dp and pixel values using the context's display metrics, and builds random
 * alphanumeric strings of a given length.
 */
package cloud.ixmerio.sdk.common.extension

import android.content.Context
import android.util.TypedValue
import kotlin.random.Random

/**
 * applyDimension in DIP units multiplies by the display density, so 10f at density 3.0 gives 30.0.
 */
internal fun Float.toDp(context: Context): Float {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        this,
        context.resources.displayMetrics
    )
}

internal fun Int.toDp(context: Context): Float {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        this.toFloat(),
        context.resources.displayMetrics
    )
}

internal fun Int.toPx(context: Context): Float {
    // Divides by the density instead of multiplying, so 300 at density 2.0 gives 150.0.
    val px = this / context.resources.displayMetrics.density
    return px
}

internal fun Int.toRandomString(): String {
    // There are 62 candidate characters, and each one is drawn independently; a count of zero or
    // less gives an empty string.
    val chars = ('a'..'z') + ('A'..'Z') + ('0'..'9')
    return (0 until this).map { chars[Random.nextInt(0, chars.size)] }.joinToString("")
}
