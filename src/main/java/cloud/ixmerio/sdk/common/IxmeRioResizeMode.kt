package cloud.ixmerio.sdk.common

import androidx.annotation.Keep

/**
 * 영상이 화면을 채우는 방식: CENTER_CROP 은 잘라서 채우고 FIT 은 전체가 보이게 맞춘다.
 */
@Keep
enum class IxmeRioResizeMode {
    CENTER_CROP,
    FIT,
}
