/*
 * Activity that carries runtime permission requests for IxmeRioPermission. It registers itself on
 * create and on a new intent, makes its window ignore touches, and unregisters on destroy. The
 * platform's result callback is split into granted and denied lists, which are handed back through
 * onPermissionsRequested.
 */
package cloud.ixmerio.sdk.permission;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;

/**
 * The IxmeRioPermissionActivity is a proxy Activity that requests permissions
 * and passes the results to {@link IxmeRioPermission}.
 */
public final class IxmeRioPermissionActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Reads this app's own target SDK from PackageManager and returns true only below API 23,
     * where runtime permission results do not apply. If the package lookup throws, it returns
     * false, so results are then sorted entry by entry.
     */
    private boolean isTargetSdkUnderAndroidM() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return packageInfo.applicationInfo.targetSdkVersion < Build.VERSION_CODES.M;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registers this activity with IxmeRioPermission so it can issue the pending request.
        IxmeRioPermission.onActivityReady(this);
        // 이 창은 터치 이벤트를 받지 않는다.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters this activity so IxmeRioPermission stops using it after it is destroyed.
        IxmeRioPermission.onActivityDestroyed(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // onNewIntent delivers a later launch to this existing instance, so it registers again
        // just as onCreate does.
        IxmeRioPermission.onActivityReady(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Collection<String> grantedPermissions = new LinkedList<>();
        Collection<String> deniedPermissions = new LinkedList<>();

        // Apps targeting below M put every requested permission into the denied list, whatever
        // grantResults holds.
        if (isTargetSdkUnderAndroidM()) {
            deniedPermissions.addAll(Arrays.asList(permissions));
        } else {
            // grantResults is read at the same index as permissions, so the loop relies on both
            // arrays having equal length.
            for (int i = 0; i < permissions.length; i++) {
                final String permission = permissions[i];
                final int permissionStatus = grantResults[i];

                // A status other than these three cases lands in neither list.
                switch (permissionStatus) {
                    case PackageManager.PERMISSION_DENIED:
                    case -2: // denied by app op
                        deniedPermissions.add(permission);
                        break;
                    case PackageManager.PERMISSION_GRANTED:
                        grantedPermissions.add(permission);
                        break;
                }
            }
        }

        IxmeRioPermission.onPermissionsRequested(grantedPermissions, deniedPermissions);
    }
}
