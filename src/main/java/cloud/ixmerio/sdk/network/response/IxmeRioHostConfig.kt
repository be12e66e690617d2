package cloud.ixmerio.sdk.network.response

import androidx.annotation.Keep

/**
 * {accessKey}/hosts.json: 이벤트를 보낼 호스트들. campaign, shortform 이 모두 있어야 쓸 수 있다.
 */
@Keep
data class IxmeRioHostConfig(
    val campaign: Campaign?,
    val shortform: Any?
) {
    @Keep
    data class Campaign(
        val conversionTrackingHost: String?,
        val eventTraceHost: String?
    )
}
