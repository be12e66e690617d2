/*
 * Stores a reported rotation on the activity, and acts only when it differs from the last handled
 * one: it sends the safe area, remembers the rotation and, if rotation is enabled, reruns the
 * orientation task.
 */
package cloud.ixmerio.sdk

import cloud.ixmerio.sdk.common.extension.isRotationScreenEnabled

internal class RotationTask(private val activity:IxmeRioPlayerActivity,private val rotation:Int) : () -> Unit {
    override fun invoke() {
        activity.currentRotation = rotation
        if(activity.preRotation != activity.currentRotation) {
            activity.sendSafeAreaOnRotationChanged(activity.currentRotation)
            activity.preRotation = activity.currentRotation
            if (activity.isRotationScreenEnabled()) {
                activity.requestedOrientationTask.invoke(Unit)
            }
        }
    }
}
