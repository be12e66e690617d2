package cloud.ixmerio.sdk.common.utils

import androidx.annotation.Keep

/**
 * 현재 연결된 네트워크 종류. name 이 그대로 웹 페이지에 전달된다.
 */
@Keep
enum class IxmeRioNetworkType {
    WIFI,
    CELLULAR,
    ETHERNET,
    NONE,
}
