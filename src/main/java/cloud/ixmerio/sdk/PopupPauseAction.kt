/*
 * Pauses the preview on invoke; a null preview makes this a no-op.
 */
package cloud.ixmerio.sdk

class PopupPauseAction(private val preview: IxmeRioPreview?) :
    () -> Unit {
    override fun invoke() {
        preview?.pause()
    }
}
