/*
 * Runs when the popup window is shown for a preview. It applies the IxmeRioPreviewData settings to
 * the preview, calls start with the shared access key, sets the status to InAppPIP and routes the
 * preview's callbacks to the listeners held in the data. When the preview reports a dimension
 * ratio, it derives a fixed size and a corner position in IxmeRioBasePreview's shared static
 * fields, then moves and resizes the window to match. With no access key, start and everything
 * after it are skipped.
 */
package cloud.ixmerio.sdk

import android.app.Activity
import android.view.View
import android.widget.PopupWindow
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import cloud.ixmerio.sdk.common.IxmeRioBasePreview
import cloud.ixmerio.sdk.common.IxmeRioCommon
import cloud.ixmerio.sdk.common.IxmeRioPreviewPositionConfig
import cloud.ixmerio.sdk.common.extension.getNotchHeight
import cloud.ixmerio.sdk.common.extension.getStatusBarHeight
import kotlinx.coroutines.launch

class ShowPopupCallback(
    private val preview: IxmeRioPreview?,
    private val data: IxmeRioPreviewData,
    private val activity: Activity,
    private val view: View,
) : (PopupWindow?) -> Unit {
    override fun invoke(window: PopupWindow?) {
        preview?.onPreviewAttachedToWindow()
        preview?.apply {
            useCloseButton(data.useCloseButton)
            setRadius(data.radius)
            isMuted = data.isMuted
            setEnabledVolumeKey(data.isEnabledVolumeKey)
            setResolutionType(data.resolutionType)
            setPostCampaignImageVisible(data.isPostCampaignImageVisible)
            // If accessKey is null, return@apply leaves the block, so the status, lifecycle
            // observer and every listener stay unset, although onPreviewAttachedToWindow and the
            // settings above have already been applied.
            IxmeRioCommon.accessKey?.let {
                start(
                    it,
                    data.campaignKey,
                    data.referrer
                )
            }
                ?: return@apply
            IxmeRio.setStatus(IxmeRio.Status.InAppPIP)

            (this.context as? LifecycleOwner)?.let {
                // This is only attached when the preview's context is itself a LifecycleOwner.
                setLifecycleObserver(it)
            }

            setOnCampaignListener { campaign ->
                data.onCampaignListener?.invoke(campaign)
            }
            setOnBrandListener { brand ->
                data.onBrandListener?.invoke(brand)
            }
            setOnInitializeListener { preview ->
                data.onInitializeListener?.onInit(preview)
            }
            setOnRenderedFirstFrameListener {
                data.onRenderedFirstFrameListener?.onRendered()
            }
            // The client's close listener runs first, then the popup is hidden through
            // IxmeRioBasePreview.
            setOnCloseListener {
                data.onCloseListener?.onClosed(this)
                IxmeRioBasePreview.innerHidePopup()
            }
            setOnDimensionRatioListener(object : IxmeRioPreview.OnDimensionRatioListener {
                override fun onRatio(ratio: String) {
                    // A finishing activity gets no resize or move.
                    if (activity.isFinishing) return
                    (activity as? LifecycleOwner)?.let {
                        // The work runs in the activity's lifecycle scope; an activity that is not
                        // a LifecycleOwner gets no update at all.
                        it.lifecycleScope.launch {
                            // Every exception is swallowed, including a division by zero from a
                            // ratio such as "0:0", which reaches the else branch with a zero
                            // divisor.
                            try {
                                val ratioInfo = arrayListOf<Int>()
                                // Parts that are not integers are dropped, so "16:9" gives [16,
                                // 9], while "16:x" gives [16] and is ignored below.
                                ratio.split(":").forEach { value ->
                                    value.toIntOrNull()?.let { int ->
                                        ratioInfo.add(int)
                                    }
                                }
                                if (ratioInfo.size == 2) {
                                    // For a wider-than-tall ratio the current width is kept: width
                                    // 480 at 16:9 gives fixedHeight 480*9/16 = 270. Otherwise the
                                    // height is kept: height 480 at 9:16 gives fixedWidth 270.
                                    // Division truncates, and the other fixed dimension keeps its
                                    // earlier value.
                                    if (ratioInfo[0] > ratioInfo[1]) {
                                        IxmeRioBasePreview.fixedHeight =
                                            this@apply.width * ratioInfo[1] / ratioInfo[0]
                                    } else {
                                        IxmeRioBasePreview.fixedWidth =
                                            this@apply.height * ratioInfo[0] / ratioInfo[1]
                                    }
                                    // Positions are in pixels from the top-left of the display.
                                    // Top corners start below the status bar height plus
                                    // marginTop. Any other position leaves positionX/Y unchanged
                                    // but still updates the window.
                                    when (data.position) {
                                        IxmeRioPreviewPositionConfig.TOP_LEFT -> {
                                            IxmeRioBasePreview.positionX = data.marginLeft
                                            IxmeRioBasePreview.positionY =
                                                activity.getStatusBarHeight() + data.marginTop
                                        }

                                        IxmeRioPreviewPositionConfig.TOP_RIGHT -> {
                                            // The right edge is aligned inside marginRight: width
                                            // 1080, fixedWidth 270 and marginRight 24 give x =
                                            // 786.
                                            IxmeRioBasePreview.positionX =
                                                view.resources.displayMetrics.widthPixels - IxmeRioBasePreview.fixedWidth - data.marginRight
                                            IxmeRioBasePreview.positionY =
                                                activity.getStatusBarHeight() + data.marginTop
                                        }

                                        IxmeRioPreviewPositionConfig.BOTTOM_LEFT -> {
                                            IxmeRioBasePreview.positionX = data.marginLeft
                                            // Bottom y is the display height minus fixedHeight,
                                            // plus the notch height, minus marginBottom: 2000 -
                                            // 270 + 0 - 24 = 1706.
                                            IxmeRioBasePreview.positionY =
                                                view.resources.displayMetrics.heightPixels - IxmeRioBasePreview.fixedHeight + activity.getNotchHeight() - data.marginBottom
                                        }

                                        IxmeRioPreviewPositionConfig.BOTTOM_RIGHT -> {
                                            IxmeRioBasePreview.positionX =
                                                view.resources.displayMetrics.widthPixels - IxmeRioBasePreview.fixedWidth - data.marginRight
                                            IxmeRioBasePreview.positionY =
                                                view.resources.displayMetrics.heightPixels - IxmeRioBasePreview.fixedHeight + activity.getNotchHeight() - data.marginBottom
                                        }

                                        else -> {}
                                    }
                                    // With a null window the computed values are only stored in
                                    // the shared fields.
                                    window?.update(
                                        IxmeRioBasePreview.positionX,
                                        IxmeRioBasePreview.positionY,
                                        IxmeRioBasePreview.fixedWidth,
                                        IxmeRioBasePreview.fixedHeight
                                    )
                                }
                            } catch (e: Exception) {
                            }
                        }
                    }
                }
            })
        }
    }
}
