/*
 * Sets the player activity's orientation to follow the physical device sensor.
 */
package cloud.ixmerio.sdk

import android.content.pm.ActivityInfo

internal fun IxmeRioPlayerActivity.applyRequestedOrientation() {
    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
}
