package cloud.ixmerio.sdk

/**
 * 분석용 유입 경로. 이름을 소문자로 바꿔 플레이어 URL 의 `_from` 으로 보냅니다.
 */
internal class IxmeRioAnalytics {
    enum class From {
        SDK_DIRECT, SDK_PREVIEW
    }
}
