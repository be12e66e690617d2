/*
 * Reports rises and falls in media-stream volume as callbacks by comparing each new reading with
 * the last one kept in currentVolume. The main-looper Handler makes onChange run on the main
 * thread.
 */
package cloud.ixmerio.sdk.common.utils

import android.content.Context
import android.database.ContentObserver
import android.media.AudioManager
import android.net.Uri
import android.os.Handler
import android.os.Looper

internal class IxmeRioVolumeObserver(
    context: Context,
    private val volumeUpCallback: () -> Unit,
    private val volumeDownCallback: () -> Unit,
) : ContentObserver(Handler(Looper.getMainLooper())) {

    private val audioManager: AudioManager? = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
    private var currentVolume: Int = audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: -1

    override fun onChange(selfChange: Boolean, uri: Uri?) {
        super.onChange(selfChange, uri)
        // Without an AudioManager the change is ignored, so the -1 start value is never compared.
        val newVolume = audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: return
        if (newVolume > currentVolume) {
            // 볼륨 업
            volumeUpCallback.invoke()
        } else if (newVolume < currentVolume) {
            // 볼륨 다운
            volumeDownCallback.invoke()
        }
        // The reading is stored even when it is unchanged. For example, going from 5 to 7 calls
        // volumeUpCallback once and keeps 7.
        currentVolume = newVolume
    }
}
