package cloud.ixmerio.sdk.network.response

import androidx.annotation.Keep

/**
 * 미리보기 여백(dp). 빠진 값은 IxmeRioShortformSDKConfig 의 기본값을 쓴다.
 */
@Keep
data class IxmeRioShortformPreviewSizeConfig(
    val top: Int?,
    val bottom: Int?,
    val left: Int?,
    val right: Int?
)
