/*
 * Callback that mutes the preview and sends a video_muted action event when the device's music
 * stream volume is zero.
 */
package cloud.ixmerio.sdk

import android.content.Context
import android.media.AudioManager

class IxmeRioPreviewVideoMutedCallback(private val context: Context, private val preview: IxmeRioPreview): (Unit) -> Unit {

    override fun invoke(unit: Unit) {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return
        // Any nonzero volume leaves mute state alone and sends nothing.
        if(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0){
            preview.setMuted(true)
            IxmeRio.sendEvent(context, "video_muted", IxmeRioLog.Feature.ACTION)
        }
    }

}
