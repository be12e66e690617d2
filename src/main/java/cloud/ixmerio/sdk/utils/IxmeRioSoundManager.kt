package cloud.ixmerio.sdk.utils

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer

/**
 * 웹 페이지가 요청한 효과음(PLAY_SOUND / STOP_SOUND)을 alias 별로 재생/정지합니다.
 * 같은 alias 를 다시 재생하면 앞의 소리는 멈춥니다.
 */
internal class IxmeRioSoundManager(private val context: Context) {

    private val players = HashMap<String, MediaPlayer>()

    fun play(alias: String, url: String) {
        stop(alias)
        val player = MediaPlayer()
        players[alias] = player
        try {
            player.setAudioAttributes(
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
            )
            player.setDataSource(context, android.net.Uri.parse(url))
            player.setOnPreparedListener { it.start() }
            player.setOnCompletionListener { stop(alias) }
            player.setOnErrorListener { _, _, _ -> stop(alias); true }
            player.prepareAsync()
        } catch (e: Exception) {
            stop(alias)
        }
    }

    fun stop(alias: String) {
        players.remove(alias)?.let {
            try {
                it.stop()
            } catch (e: Exception) {
            }
            it.release()
        }
    }

    fun release() {
        players.keys.toList().forEach { stop(it) }
    }
}
