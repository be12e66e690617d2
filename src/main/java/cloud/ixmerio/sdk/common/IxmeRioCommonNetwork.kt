package cloud.ixmerio.sdk.common

/**
 * SDK 의 모든 API 요청에 붙는 공통 헤더.
 * Kotlin 호출부가 `header` 와 `getHeader()` 두 형태로 읽으므로 둘 다 둔다.
 */
object IxmeRioCommonNetwork {

    val header: Map<String, String>
        @JvmName("header") get() = getHeader()

    /**
     * 로그인 토큰이 있으면 Authorization, 없으면 서버가 준 guest uid 를 보낸다.
     */
    @JvmStatic
    fun getHeader(): Map<String, String> {
        val headers = LinkedHashMap<String, String>()
        IxmeRioCommon.getAuthToken()?.let { headers["Authorization"] = "Bearer $it" }
        IxmeRioCommon.getGuestUid()?.takeIf { it.isNotEmpty() }?.let { headers["x-sl-guest-uid"] = it }
        return headers
    }
}
