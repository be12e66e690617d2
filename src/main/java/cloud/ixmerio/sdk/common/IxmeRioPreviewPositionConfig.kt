package cloud.ixmerio.sdk.common

import androidx.annotation.Keep

/**
 * 미리보기 팝업이 붙는 화면 모서리.
 */
@Keep
enum class IxmeRioPreviewPositionConfig {
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_RIGHT,
}
