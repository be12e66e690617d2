/*
 * Helpers for reading screen, cutout and system-bar sizes, detecting device traits, and switching
 * the window's status and navigation bars between transparent, hidden and shown states. Size
 * lookups use platform resources or window insets and fall back to 0 when nothing is found. The
 * bar helpers write window flags and systemUiVisibility directly, so a later call overwrites an
 * earlier one. hideStatusBar installs a listener that keeps re-applying its flags, and
 * showSystemBars replaces that listener before clearing them.
 */
package cloud.ixmerio.sdk.common.extension

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import kotlin.math.max
import kotlin.math.min

internal fun Context.screenWidth(): Int {
    return resources.displayMetrics.widthPixels
}

internal fun Context.screenHeight(): Int {
    return resources.displayMetrics.heightPixels
}

/**
 * Only the first cutout rectangle's height is returned; below API 28, before the decor view has
 * root insets, or with no cutout, the result is 0.
 */
internal fun Activity.getNotchHeight():Int{
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        val isNotch = window.decorView.rootWindowInsets?.displayCutout
        if (isNotch == null) {
            0
        } else {
            val rects = isNotch.boundingRects
            if (rects.size > 0) {
                rects[0].height()
            } else {
                0
            }
        }
    } else {
        0
    }
}

/**
 * getIdentifier returns 0 when the platform has no such dimen, and that case maps to a height of
 * 0.
 */
internal fun Context.getStatusBarHeight(): Int {
    val resourceId: Int = resources.getIdentifier("status_bar_height", "dimen", "android")
    return if (resourceId > 0) {
        resources.getDimensionPixelSize(resourceId)
    } else {
        0
    }
}

/**
 * A height is reported only when the platform's bool resource says a navigation bar is shown;
 * getDimensionPixelOffset truncates the pixel value instead of rounding it.
 */
internal fun Context.getSoftNavigationHeight(): Int {
    val id: Int = resources.getIdentifier("config_showNavigationBar", "bool", "android")
    return if (id > 0 && resources.getBoolean(id)) {
        val barHeightId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        resources.getDimensionPixelOffset(barHeightId)
    } else {
        0
    }
}

/**
 * True when any bit of flag is set: 0b0110.hasFlag(0b0100) is true, and 0b0110.hasFlag(0b1000) is
 * false.
 */
private fun Int.hasFlag(flag: Int) = and(flag) != 0

fun Activity.makeStatusBarTransparent() {
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    window.statusBarColor = Color.TRANSPARENT

    // This assigns rather than ORs, so any visibility flags set earlier are dropped; the light
    // flag requests dark status bar icons.
    window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
}

fun Activity.hideStatusBar() {
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    window.statusBarColor = Color.TRANSPARENT
    // The listener below compares against this same combined value, so it overwrites every
    // visibility change the system reports until showSystemBars swaps the listener out.
    val flags = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LOW_PROFILE
    window.decorView.systemUiVisibility = flags

    // Re-apply the flags whenever the system changes the visibility
    window.decorView.setOnSystemUiVisibilityChangeListener { visibility ->
        if(visibility != flags)
            window.decorView.systemUiVisibility = flags
    }
}

internal fun Context.showShareDialog(shareUrl:String){
    if(this is Activity && isFinishing) return

    val intent = Intent(Intent.ACTION_SEND).apply {
        putExtra(Intent.EXTRA_TEXT, shareUrl)
        type = "text/plain"
    }

    // A null title leaves the chooser with its default title.
    startActivity(Intent.createChooser(intent, null))
}

internal fun Context.getPackageInfo(): PackageInfo {
    // API 33 added the PackageInfoFlags overload; both branches request no optional fields.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0L))
    } else {
        packageManager.getPackageInfo(packageName, 0)
    }
}

internal fun Context.isTablet(): Boolean{
    // Only the size bits of screenLayout are compared, so LARGE and XLARGE count as tablets while
    // SMALL and NORMAL do not.
    val xlarge = resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
    return  (xlarge == Configuration.SCREENLAYOUT_SIZE_LARGE
            || xlarge == Configuration.SCREENLAYOUT_SIZE_XLARGE
            )
}


internal fun Activity.isRotationScreenEnabled(): Boolean{
    // With a default of 0, an absent setting reads as rotation disabled.
    return android.provider.Settings.System.getInt(contentResolver, android.provider.Settings.System.ACCELEROMETER_ROTATION, 0) == 1
}


/**
 * Below API 30, legacy immersive-sticky flags are set first; on every level the decor then draws
 * behind the bars, and the compat controller hides them until a swipe shows them briefly.
 */
internal fun Activity.hideSystemUI(){
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }
    WindowCompat.setDecorFitsSystemWindows(window, false)
    ViewCompat.getWindowInsetsController(window.decorView)?.let { controller ->
        controller.systemBarsBehavior =  WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        controller.hide(WindowInsetsCompat.Type.systemBars())
    }
}

/**
 * This undoes hideSystemUI: it clears the legacy flags, makes the decor fit the system windows
 * again and shows the bars.
 */
internal fun Activity.showSystemUI(){
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility =  0
    }
    WindowCompat.setDecorFitsSystemWindows(window, true)
    ViewCompat.getWindowInsetsController(window.decorView)?.let { controller ->
        controller.show(WindowInsetsCompat.Type.systemBars())
    }
}

internal fun Activity.getRotation(): Int {
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        // Activity.display can be null, and in that case 0, the ROTATION_0 value, is returned.
        display?.rotation ?: 0
    } else {
        windowManager.defaultDisplay.rotation
    }
}
/**
 * True when the translucent-navigation flag is set, or when the window draws bar backgrounds, has
 * a transparent navigation bar colour and passes the layout check below; on API 34+ it returns
 * false if the decor has no root insets yet.
 */
internal fun Activity.isNavigationBarTransparentOrTranslucent(): Boolean {
    val windowParams = window.attributes
    val windowParamsFlag = windowParams.flags
    val windowFlag = window.decorView.systemUiVisibility

    val isNavigationBarTranslucent =
        windowParamsFlag.hasFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
    val isNavigationBarTransparent =
        windowParamsFlag.hasFlag(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

    val isNavigationBarNotHidden = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
        val content: View = window.decorView.findViewById(android.R.id.content)
        val insets = window.decorView.rootWindowInsets ?: return false
        val navigationBar = insets.getInsets(WindowInsets.Type.navigationBars())
        val statusBar = insets.getInsets(WindowInsets.Type.statusBars())
        val isNavigationBarVisible = insets.isVisible(WindowInsets.Type.navigationBars())
        val isStatusBarVisible = insets.isVisible(WindowInsets.Type.statusBars())
        val navigationBarHeight = if (isNavigationBarVisible) navigationBar.bottom else 0
        val statusBarHeight = if (isStatusBarVisible) statusBar.top else 0
        val adjecentHeight = navigationBarHeight + statusBarHeight
        val contentHeight = content.height
        val decorViewHeight = window.decorView.height
        // How much of the bar insets the content area actually covers
        val realHeight = contentHeight - (decorViewHeight - adjecentHeight)
        val maxOfBarsHeight = max(statusBarHeight, navigationBarHeight)
        val minOfBarsHeight = min(statusBarHeight, navigationBarHeight)
        val isStatusBarSameAsNavigationBar = statusBarHeight == navigationBarHeight
        var isAdjecentAnchoredTop = true
        var isAdjecentAnchoredBottom = true
        // This decides which bars the content overlaps. With a status bar of 100, a navigation bar
        // of 150 and a decor of 2000, content of 1900 gives realHeight 150, which reaches the
        // larger bar, so top is false and bottom is true. Content of 1750 gives 0, so both are
        // false.
        if(realHeight < adjecentHeight) {
            if(realHeight >= maxOfBarsHeight) {
                isAdjecentAnchoredTop = statusBarHeight >= navigationBarHeight
                isAdjecentAnchoredBottom = navigationBarHeight > statusBarHeight
            }
            else if(realHeight >= minOfBarsHeight && !isStatusBarSameAsNavigationBar) {
                isAdjecentAnchoredTop = statusBarHeight < navigationBarHeight
                isAdjecentAnchoredBottom = navigationBarHeight < statusBarHeight
            } else {
                isAdjecentAnchoredTop = false
                isAdjecentAnchoredBottom = false
            }
        }

        (contentHeight + if(isAdjecentAnchoredTop) 0 else statusBarHeight) >= (decorViewHeight -if(isAdjecentAnchoredBottom) navigationBarHeight else 0)
    } else {
        // Below API 34, only the layout-hide-navigation flag is checked.
        windowFlag.hasFlag(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION)
    }
    val isNavigationBarColorTransparent = window.navigationBarColor == Color.TRANSPARENT

    return isNavigationBarTranslucent || (isNavigationBarTransparent && isNavigationBarNotHidden && isNavigationBarColorTransparent)
}

internal fun Activity.makeNavigationBarTransparent() {
    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    window.navigationBarColor = android.graphics.Color.TRANSPARENT

    // Unlike makeStatusBarTransparent, this ORs into the current visibility, so earlier flags stay
    // set.
    window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        window.setDecorFitsSystemWindows(false)
        // Passing 0 with the light-navigation mask clears that bit, so navigation bar icons are
        // drawn light.
        window.insetsController?.setSystemBarsAppearance(0, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS)
    }
}

internal fun Activity.showSystemBars(){
    // The no-op listener replaces the one from hideStatusBar first; otherwise that listener would
    // re-apply its flags once visibility is reset to 0.
    window.decorView.setOnSystemUiVisibilityChangeListener { }
    window.decorView.systemUiVisibility = 0
}
