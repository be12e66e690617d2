/*
 * Supplies a bottom-sheet dialog base that applies the SDK's bottom-sheet theme unless the caller
 * passes another style resource.
 */
package cloud.ixmerio.sdk.common

import android.content.Context
import androidx.annotation.StyleRes
import cloud.ixmerio.sdk.R
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlin.jvm.JvmOverloads

open class IxmeRioBaseBottomSheetDialog @JvmOverloads constructor(
    context: Context, @StyleRes theme: Int = R.style.Theme_IxmeRioSDK_Base_BottomSheetDialog
) : BottomSheetDialog(context, theme)
