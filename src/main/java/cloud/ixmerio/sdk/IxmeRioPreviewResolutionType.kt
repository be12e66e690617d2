package cloud.ixmerio.sdk

import androidx.annotation.Keep

/**
 * 미리보기가 재생할 스트림: 미리보기용(previewLiveUrl) 또는 라이브 원본(liveUrl).
 */
@Keep
enum class IxmeRioPreviewResolutionType {
    PREVIEW, LIVE
}
