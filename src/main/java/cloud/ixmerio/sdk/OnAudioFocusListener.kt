package cloud.ixmerio.sdk

import androidx.annotation.Keep

/** 플레이어가 오디오 포커스를 얻거나 잃었을 때 앱에 알립니다 ([IxmeRio.setSoundFocusHandling]). */
@Keep
interface OnAudioFocusListener {
    fun onGain()
    fun onLoss()
}
