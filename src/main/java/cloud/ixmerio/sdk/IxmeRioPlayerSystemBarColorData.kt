/*
 * Mutable holder for status bar and navigation bar colors plus a task-bar flag, shared by
 * reference so that changes are seen by every holder.
 */
package cloud.ixmerio.sdk

import androidx.annotation.ColorInt
import androidx.annotation.Keep
import kotlin.jvm.JvmField

@Keep
data class IxmeRioPlayerSystemBarColorData(
    @JvmField
    @ColorInt
    var statusBarColor: Int = DEFAULT_COLOR,

    @JvmField
    @ColorInt
    var navigationBarColor: Int = DEFAULT_COLOR,

    @JvmField
    var isTaskBarOpened: Boolean = false,
) {
    fun setNavigationBarColor(@ColorInt navigationBarColor: Int) {
        this.navigationBarColor = navigationBarColor
    }

    fun setStatusBarColor(@ColorInt statusBarColor: Int) {
        this.statusBarColor = statusBarColor
    }

    fun setTaskBarOpened(isTaskBarOpened: Boolean) {
        this.isTaskBarOpened = isTaskBarOpened
    }

    companion object {
        const val DEFAULT_COLOR = -1
    }

}
