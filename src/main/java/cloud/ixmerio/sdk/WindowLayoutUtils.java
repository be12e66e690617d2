/*
 * Mutates the passed params in place; nothing is applied to a window here.
 */
package cloud.ixmerio.sdk;

import android.view.WindowManager;

public final class WindowLayoutUtils {
    public static void setDisplayCutoutMode(WindowManager.LayoutParams lp, int mode) {
        lp.layoutInDisplayCutoutMode = mode;
    }
}
