/*
 * Forwards messages typed in the chat input dialog to the player view model, and turns the
 * keyboard's reported top edge into a bottom margin, in dp, for the chat list. onShowKeyboard
 * reads the window height in two ways and compares them to infer which system bars the resource
 * metrics leave out. It then picks a pixel gap by orientation, OS level, notch, soft navigation
 * bar and status bar heights. It divides that gap by density and passes the result to the view
 * model.
 */
package cloud.ixmerio.sdk

import android.content.res.Configuration
import android.os.Build
import android.util.DisplayMetrics
import cloud.ixmerio.sdk.common.chat.IxmeRioChatInputDialog
import cloud.ixmerio.sdk.common.extension.debugIxmeRioLog
import cloud.ixmerio.sdk.common.extension.getNotchHeight
import cloud.ixmerio.sdk.common.extension.getSoftNavigationHeight
import cloud.ixmerio.sdk.common.extension.getStatusBarHeight

internal class ChatInputListener(private val activity:IxmeRioPlayerActivity): IxmeRioChatInputDialog.Listener {

    /**
     * Each message is passed unchanged to sendChatMessage.
     */
    override fun getMessageCallback(): (String) -> Unit = {
        activity.viewModel.sendChatMessage(it)
    }

    override fun onShowKeyboard(screenHeight: Int, bottom: Int) {
        val displayMetricsHeight: Int = activity.resources.displayMetrics.heightPixels
        val density = activity.resources.displayMetrics.density
        val realHeight: Int
        // API 30 and later take the full height from the window bounds, while older versions read
        // the real display metrics; the landscape branch compares this value with heightPixels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = activity.windowManager.currentWindowMetrics
            realHeight = windowMetrics.bounds.bottom
        } else {
            val displayMetrics = DisplayMetrics()
            activity.windowManager.defaultDisplay.getRealMetrics(displayMetrics)
            realHeight = displayMetrics.heightPixels
        }

        debugIxmeRioLog("realScreenHeight=$realHeight,displayMetricsHeight=$displayMetricsHeight, screenHeight=$screenHeight, (displayMetricsHeight-screenHeight)=${displayMetricsHeight-screenHeight}, bottom=$bottom, soft=${activity.getSoftNavigationHeight()}, status=${activity.getStatusBarHeight()}, notch=${activity.getNotchHeight()}")

        // Chat list bottom margin in dp, corrected for the system bars of the current orientation
        val marginBottom = if (activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE){
            ((if (realHeight - displayMetricsHeight == activity.getSoftNavigationHeight()) {
                // Reached when real height minus resource height equals the soft navigation
                // height; with a notch, the gap is measured from the real bottom.
                if (activity.getNotchHeight() > 0) {
                    (realHeight - bottom).toFloat()
                } else {
                    // Example: screenHeight 1080, bottom 700, status 60, soft 126; since 126 ≥ 60
                    // the gap is 1080 - 700 + 60 = 440 px, which is 160 dp at density 2.75.
                    if (activity.getSoftNavigationHeight() >= activity.getStatusBarHeight()) (screenHeight - bottom + activity.getStatusBarHeight()).toFloat() else (screenHeight - bottom).toFloat()
                }
            } else {
                (realHeight - bottom - activity.getStatusBarHeight()).toFloat()
            }) / density).toInt()
        }else {
            debugIxmeRioLog("Android OS:${Build.VERSION.RELEASE}, SDK_INT:${Build.VERSION.SDK_INT}")
            // API 29 and below subtract only the part of the soft bar taller than the status bar,
            // or the whole status bar when no soft bar is reported; newer versions subtract the
            // status bar only when there is no notch.
            val realScreenHeight = if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                IxmeRio.logInternal("IxmeRioLogType.APP", "realScreenHeight=$realHeight,displayMetricsHeight=$displayMetricsHeight, screenHeight=$screenHeight, bottom=$bottom, soft=${activity.getSoftNavigationHeight()}, status=${activity.getStatusBarHeight()}, notch=${activity.getNotchHeight()}")
                if (activity.getSoftNavigationHeight() > 0) {
                    screenHeight - bottom - (activity.getSoftNavigationHeight()-activity.getStatusBarHeight())
                } else {
                    screenHeight - bottom - activity.getStatusBarHeight()
                }
            } else {
                if (activity.getNotchHeight() <= 0) {
                    screenHeight - bottom - activity.getStatusBarHeight()
                } else {
                    screenHeight - bottom
                }
            }
            (realScreenHeight / density).toInt()+ activity.getAdditionalSystemBarCorrection()
        }

        // toInt truncates fractional dp; in portrait, the additional system bar correction is
        // added after that conversion.
        activity.viewModel.setChatListMarginBottom(marginBottom)
    }
}
