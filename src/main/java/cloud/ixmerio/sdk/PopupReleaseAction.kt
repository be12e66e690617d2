/*
 * Resets status to None, then releases and destroys the preview if present.
 */
package cloud.ixmerio.sdk

class PopupReleaseAction(private val preview: IxmeRioPreview?) :
    () -> Unit {
    override fun invoke() {
        IxmeRio.setStatus(IxmeRio.Status.None)
        preview?.release()
        preview?.destroy()
    }
}
