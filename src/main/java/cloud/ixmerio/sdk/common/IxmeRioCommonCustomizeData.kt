package cloud.ixmerio.sdk.common

import android.graphics.Color
import androidx.annotation.Keep
import cloud.ixmerio.sdk.R

/**
 * 앱이 SDK 공통 UI(확인 다이얼로그 등)의 모양을 바꿀 때 쓰는 값.
 */
@Keep
data class IxmeRioCommonCustomizeData(
    val dialogData: DialogData = DialogData()
) {
    @Keep
    data class DialogData(
        val confirmButtonTextColor: Int = Color.WHITE,
        val cancelButtonTextColor: Int = Color.BLACK,
        val confirmButtonBackgroundRes: Int = R.drawable.bg_ixmerio_common_dialog_confirm,
        val cancelButtonBackgroundRes: Int = R.drawable.bg_ixmerio_common_dialog_cancel,
        val backgroundRes: Int = R.drawable.bg_ixmerio_common_dialog,
        val titleTextSize: Float = 16f,
        val contentTextSize: Float = 14f,
        val buttonTextSize: Float = 14f,
    )
}
