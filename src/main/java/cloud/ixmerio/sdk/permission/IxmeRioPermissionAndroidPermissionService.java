/*
 * Thin wrapper over the ContextCompat and ActivityCompat permission calls that handles a null
 * Activity before delegating. Requesting with no activity does nothing, and the rationale check
 * returns false.
 */
package cloud.ixmerio.sdk.permission;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

class IxmeRioPermissionAndroidPermissionService {
    /**
     * @see [ContextCompat.checkSelfPermission]
     */
    int checkSelfPermission(
            @NonNull Context context,
            @NonNull String permission
    ) {
        // Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for the permission in
        // that context.
        return ContextCompat.checkSelfPermission(context, permission);
    }

    /**
     * 퍼미션이 영구적으로 거부되어 다시 요청할 수 없는 상태인지 여부를 전달한다.
     */
    boolean isPermissionPermanentlyDenied(
            @Nullable Activity activity,
            @NonNull String permission
    ) {
        // Permanent denial is taken as the negation of the rationale check. A null activity, or a
        // permission not yet requested, therefore also reports true.
        return !shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * 퍼미션을 요청한다.
     */
    void requestPermissions(
            @Nullable Activity activity,
            @NonNull String[] permissions,
            int requestCode
    ) {
        if (activity == null) return;
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * @see [ActivityCompat.shouldShowRequestPermissionRationale]
     */
    boolean shouldShowRequestPermissionRationale(
            @Nullable Activity activity,
            @NonNull String permission
    ) {
        if (activity == null) return false;
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }
}
