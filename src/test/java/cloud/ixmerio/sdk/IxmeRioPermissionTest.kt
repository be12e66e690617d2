/*
 * Checks the permission flow under Robolectric. IxmeRioPermission.request starts
 * IxmeRioPermissionActivity, which asks the system and passes the granted and denied lists to the
 * callback before finishing. The tests build that activity from the recorded intent and feed it a
 * result directly. One case shows that a permission already held is reported as granted. Another
 * shows that when all are held, the callback answers at once and no activity starts.
 */
package cloud.ixmerio.sdk

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import cloud.ixmerio.sdk.permission.IxmeRioPermission
import cloud.ixmerio.sdk.permission.IxmeRioPermissionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The invisible permission screen asks for what is missing and hands back the answer. */
@RunWith(RobolectricTestRunner::class)
class IxmeRioPermissionTest {

    private val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * The order matters, because every assertion compares lists exactly against this two-item
     * list.
     */
    private val asked = listOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.BLUETOOTH_CONNECT)

    @Test
    fun missingPermissionsAreRequestedAndTheAnswerReturned() {
        var result: Pair<Collection<String>, Collection<String>>? = null
        // The callback fires only once the activity receives its result, so result stays null
        // until then.
        IxmeRioPermission.request(app, asked) { granted, denied -> result = granted to denied }

        // Robolectric records the started intent instead of launching it; building the activity
        // from it plays the part Android would.
        val intent = shadowOf(app).nextStartedActivity
        val activity = Robolectric.buildActivity(IxmeRioPermissionActivity::class.java, intent).setup().get()
        val request = shadowOf(activity).lastRequestedPermission
        // Both names are asked because neither is held in this test.
        assertEquals(asked, request.requestedPermissions.toList())
        // the user allows the first and refuses the second
        activity.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED)
        )
        assertEquals(listOf(Manifest.permission.READ_PHONE_STATE), result!!.first.toList())
        assertEquals(listOf(Manifest.permission.BLUETOOTH_CONNECT), result!!.second.toList())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun anAlreadyGrantedPermissionStaysInTheGrantedList() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        var granted: Collection<String>? = null
        IxmeRioPermission.request(app, asked) { g, _ -> granted = g }
        val activity = Robolectric.buildActivity(IxmeRioPermissionActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val request = shadowOf(activity).lastRequestedPermission
        // A single grant result is passed, for the one permission still missing. The assertion
        // then expects both names, in the asked order.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(asked, granted!!.toList())
    }

    @Test
    fun grantedPermissionsAnswerAtOnceWithoutTheScreen() {
        shadowOf(app).grantPermissions(*asked.toTypedArray())
        var granted: Collection<String>? = null
        IxmeRioPermission.request(app, asked) { g, _ -> granted = g }
        assertEquals(asked, granted!!.toList())
        // null means no activity was started at all.
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }
}
