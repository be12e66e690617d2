package cloud.ixmerio.sdk

import androidx.annotation.Keep

/**
 * PIP 화면의 가로:세로 비율 ([IxmeRio.setPIPRatio]). 가로 영상이면 비율이 뒤집힙니다.
 */
@Keep
enum class IxmeRioPIPRatio {
    RATIO_9X16, RATIO_1X1, RATIO_2X3, RATIO_1X2, RATIO_3X4
}
