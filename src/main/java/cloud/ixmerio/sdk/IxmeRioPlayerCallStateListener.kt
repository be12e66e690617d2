/*
 * Forwards each telephony call-state change to the activity's view model: idle and ringing pass
 * the activity along, off-hook does not, and any other state value is ignored.
 */
package cloud.ixmerio.sdk

import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager

internal class IxmeRioPlayerCallStateListener(private val activity : IxmeRioPlayerActivity) : PhoneStateListener() {

    override fun onCallStateChanged(state: Int, phoneNumber: String?) {
        when (state) {
            TelephonyManager.CALL_STATE_IDLE -> {
                activity.viewModel.callStateIdle(activity)
            }

            TelephonyManager.CALL_STATE_OFFHOOK -> {

                activity.viewModel.callStateOffHook()
            }

            TelephonyManager.CALL_STATE_RINGING -> {
                activity.viewModel.callStateRinging(activity)
            }
        }
    }
}
