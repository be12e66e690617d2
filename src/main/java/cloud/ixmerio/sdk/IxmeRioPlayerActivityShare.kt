/*
 * Runs one share action and then restores the player view, in four variants: a share dialog for a
 * URL, an external intent, the registered share handler, or a caller's callback. Each variant
 * pauses briefly, shows the web view again unless in picture-in-picture mode, waits 100 ms more,
 * and only then clears the caller's flag.
 */
package cloud.ixmerio.sdk

import android.content.Intent
import cloud.ixmerio.sdk.common.extension.showShareDialog
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.delay

internal suspend fun IxmeRioPlayerActivity.shareDialogThenRestore(url : String, shareJobFlag : AtomicBoolean) {
    showShareDialog(url)
    delay(1)
    if(!isPipMode)showWebView()
    delay(100)
    shareJobFlag.set(false)
}

internal suspend fun IxmeRioPlayerActivity.shareIntentThenRestore(sendIntent: Intent, shareJobFlag : AtomicBoolean) {
    startActivity(sendIntent)
    delay(1)
    if(!isPipMode)showWebView()
    delay(100)
    shareJobFlag.set(false)
}

internal suspend fun IxmeRioPlayerActivity.shareDataThenRestore(data : IxmeRioPlayerShareData?, shareJobFlag : AtomicBoolean) {
    // If no handler is registered, the safe call skips it, but logging and the restore steps still
    // run.
    IxmeRio.handler?.handleShare(
        this@shareDataThenRestore, data
    )
    IxmeRio.logInternal("IxmeRioLogType.CALLBACK", "handleShare >> $data")
    delay(1)
    if(!isPipMode)showWebView()
    delay(100)
    shareJobFlag.set(false)
}

internal suspend fun IxmeRioPlayerActivity.shareCallbackThenRestore(callback : (() -> Unit), shareJobFlag : AtomicBoolean) {
    callback.invoke()
    delay(1)
    if(!isPipMode)showWebView()
    delay(100)
    shareJobFlag.set(false)
}
