package cloud.ixmerio.sdk

import androidx.annotation.Keep

/** [IxmeRio.mute] / [IxmeRio.unmute] 요청을 실행 중인 플레이어가 받습니다. */
@Keep
interface OnAudioMuteListener {
    fun onMute()
    fun onUnmute()
}
