package cloud.ixmerio.sdk

import android.content.Intent
import androidx.annotation.Keep

/** [IxmeRio.showShareDialog] 요청을 실행 중인 플레이어가 받습니다. */
@Keep
interface OnShareListener {
    fun onShare(intent: Intent) {}
    fun onShare(url: String) {}
}
