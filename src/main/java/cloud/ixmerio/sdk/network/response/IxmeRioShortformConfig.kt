package cloud.ixmerio.sdk.network.response

import androidx.annotation.Keep

/**
 * {accessKey}/sdk_shorts_settings.json: shortform API 주소와 SDK 화면 설정.
 */
@Keep
data class IxmeRioShortformConfig(
    val shortformApiEndpoint: String?,
    val sdk: IxmeRioShortformSDKConfig?
)
