/*
 * Builds a fresh BlendModeColorFilter per call; the class exists only from Android API 29.
 */
package cloud.ixmerio.sdk;

import android.graphics.BlendMode;
import android.graphics.BlendModeColorFilter;

public final class BlendModeFilters {
    public static BlendModeColorFilter createColorFilter(int color, BlendMode mode) {
        return new BlendModeColorFilter(color, mode);
    }
}
