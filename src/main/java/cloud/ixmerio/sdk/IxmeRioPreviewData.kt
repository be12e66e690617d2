/*
 * Holds the settings a preview is built from: a campaign key plus mutable flags, listeners,
 * position, size, margin and radius values that start at defaults. The size, margin and radius
 * getters read the shared context from IxmeRioCommon.atomicContext on each access. When they find
 * a context, they turn unset values into defaults through toDp. Without a context, the width,
 * height and margin getters return 0.
 */
package cloud.ixmerio.sdk

import android.app.Activity
import android.view.View

import androidx.annotation.FloatRange
import androidx.annotation.IntRange
import androidx.annotation.Keep

import cloud.ixmerio.sdk.common.IxmeRioCommon
import cloud.ixmerio.sdk.common.IxmeRioPreviewPositionConfig
import cloud.ixmerio.sdk.common.extension.toDp

/**
 * As a data class, equals, hashCode and copy cover only activity, accessKey and campaignKey, so
 * none of the body properties below are compared or copied.
 */
@Keep
data class IxmeRioPreviewData(
    @Deprecated("To be deleted.")
    val activity: Activity?,
    @Deprecated("To be deleted.")
    private val accessKey: String,
    val campaignKey: String
) {

    /**
     * Both constructors throw NullPointerException if IxmeRioCommon.accessKey is still null.
     */
    constructor(activity: Activity?, campaignKey: String):this(activity, IxmeRioCommon.accessKey!!, campaignKey)
    /**
     * This constructor passes a null activity.
     */
    constructor(campaignKey: String):this(null, IxmeRioCommon.accessKey!!, campaignKey)

    var canTransition: Boolean = true

    var canVibrated: Boolean = true

    var isEnabledVolumeKey: Boolean = false

    var useCustomAction: Boolean = false

    var useCloseButton: Boolean = false

    var position: IxmeRioPreviewPositionConfig = IxmeRioPreviewPositionConfig.BOTTOM_RIGHT

    /** The preview width value */
    var width: Int = 0
        set(@IntRange(from = 1) value) { field = value }
        get(){
            // A stored 0 means unset and yields the 180dp default, and any other stored value is
            // returned unchanged. The IntRange annotation does not reject 0, so setting 0 restores
            // the default.
            IxmeRioCommon.atomicContext.get()?.let { context ->
                return if (field == 0) 180.toDp(context).toInt() else field
            }?: run{
                // Without a context this returns 0 even after a value was set.
                return 0
            }
        }

    /** The preview height value */
    var height: Int = 0
        set(@IntRange(from = 1) value) { field = value }
        get(){
            // Follows the width rule: 0 selects 180dp, and no context gives 0.
            IxmeRioCommon.atomicContext.get()?.let { context ->
                return if (field == 0) 180.toDp(context).toInt() else field
            }?: run{
                return 0
            }
        }

    var marginTop = -1
        set(@IntRange(from = 0) value) { field = value }
        get() {
            // Only negative values mean unset, so an explicit 0 stays 0 while the initial -1 gives
            // the 16dp default.
            IxmeRioCommon.atomicContext.get()?.let { context ->
                return if (field < 0) 16.toDp(context).toInt() else field
            }?: run{
                return 0
            }
        }

    var marginBottom = -1
        set(@IntRange(from = 0) value) { field = value }
        get() {
            // Follows the marginTop rule: negative selects 16dp, and no context gives 0.
            IxmeRioCommon.atomicContext.get()?.let { context ->
                return if (field < 0) 16.toDp(context).toInt() else field
            }?: run{
                return 0
            }
        }

    var marginLeft = -1
        set(@IntRange(from = 0) value) { field = value }
        get() {
            // Follows the marginTop rule.
            IxmeRioCommon.atomicContext.get()?.let { context ->
                return if (field < 0) 16.toDp(context).toInt() else field
            }?: run{
                return 0
            }
        }

    var marginRight = -1
        set(@IntRange(from = 0) value) { field = value }
        get() {
            // Follows the marginTop rule.
            IxmeRioCommon.atomicContext.get()?.let { context ->
                return if (field < 0) 16.toDp(context).toInt() else field
            }?: run{
                return 0
            }
        }


    var referrer: String? = null

    var onClickListener: View.OnClickListener? = null

    var onCloseListener: IxmeRioPreview.OnCloseListener? = null

    var onInitializeListener: IxmeRioPreview.OnInitializeListener? = null

    var onBrandListener: IxmeRioPreview.OnBrandListener? = null

    var onCampaignListener: IxmeRioPreview.OnCampaignListener? = null

    var onRenderedFirstFrameListener: IxmeRioPreview.OnRenderedFirstFrameListener? = null

    /** IxmeRio radius setting. */
    var radius: Float = -1F
        set(@FloatRange(from = 0.0) value) { field = value }
        get() {
            // The first read that finds a context stores the converted default in the field, so
            // later reads skip the conversion and return that cached value.
            if(field < 0F){
                IxmeRioCommon.atomicContext.get()?.let { context ->
                    field = 10.toDp(context)  //radius default : 10dp
                }?: run{
                    // Without a context the -1 sentinel is returned unchanged, and the default is
                    // tried again on the next read.
                    return field
                }

            }
            return field
        }

    /** IxmeRio value for allowing swipe-out action.  */
    var enabledSwipeOut: Boolean = true

    var isMuted: Boolean = true

    var resolutionType: IxmeRioPreviewResolutionType = IxmeRioPreviewResolutionType.PREVIEW

    var isPostCampaignImageVisible: Boolean = true

}
