package cloud.ixmerio.sdk.common

import androidx.annotation.Keep

/**
 * SDK 내부 오류 종류. 코드 값은 IxmeRioCommonErrorCode 의 상수를 따른다.
 */
@Keep
enum class IxmeRioCommonErrorData(val code: Int, val message: String) {
    NOT_INITIALIZED_ACCESS_KEY(IxmeRioCommonErrorCode.NOT_INITIALIZED_ACCESS_KEY, "access key is not set"),
    NOT_INITIALIZED_CONFIG(IxmeRioCommonErrorCode.NOT_INITIALIZED_CONFIG, "config is not initialized"),
    NOT_INITIALIZED_CAMPAIGN_KEY(IxmeRioCommonErrorCode.NOT_INITIALIZED_CAMPAIGN_KEY, "campaign key is not set"),
    FAILED_NETWORK(IxmeRioCommonErrorCode.FAILED_NETWORK, "network failed"),
    FAILED_JSON_PARSING(IxmeRioCommonErrorCode.FAILED_JSON_PARSING, "json parsing failed"),
    UNEXPECTED_ERROR(IxmeRioCommonErrorCode.UNEXPECTED_ERROR, "unexpected error"),
}
