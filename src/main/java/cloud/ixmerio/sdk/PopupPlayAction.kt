/*
 * Plays the preview on invoke; a null preview makes this a no-op.
 */
package cloud.ixmerio.sdk

class PopupPlayAction(private val preview: IxmeRioPreview?) :
    () -> Unit {
    override fun invoke() {
        preview?.play()
    }
}
