/*
 * Supplies a plain Dialog base that applies the SDK's dialog theme by default, while still
 * accepting any other style.
 */
package cloud.ixmerio.sdk.common

import android.app.Dialog
import android.content.Context
import androidx.annotation.StyleRes
import cloud.ixmerio.sdk.R
import kotlin.jvm.JvmOverloads

open class IxmeRioBaseDialog @JvmOverloads constructor(
    context: Context, @StyleRes theme: Int = R.style.Theme_IxmeRioSDK_Base_Dialog
) : Dialog(context, theme){

}
