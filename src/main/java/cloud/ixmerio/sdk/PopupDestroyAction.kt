/*
 * Resets IxmeRio status to None, then destroys and detaches any given preview.
 */
package cloud.ixmerio.sdk

class PopupDestroyAction(private val preview: IxmeRioPreview?) :
    () -> Unit {
    override fun invoke() {
        IxmeRio.setStatus(IxmeRio.Status.None)
        preview?.destroy()
        preview?.onPreviewDetachedFromWindow()
    }
}
