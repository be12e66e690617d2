package cloud.ixmerio.sdk.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * 런타임 권한 요청. 아직 허용되지 않은 권한이 있으면 보이지 않는 {@link IxmeRioPermissionActivity} 를 띄워
 * 요청하고, 결과(허용/거부 목록)를 {@link Listener} 로 돌려줍니다. 모두 허용돼 있으면 바로 돌려줍니다.
 * 한 번에 요청 하나만 진행합니다.
 */
public final class IxmeRioPermission {

    public interface Listener {
        void onResult(@NonNull Collection<String> grantedPermissions, @NonNull Collection<String> deniedPermissions);
    }

    private static final int REQUEST_CODE = 9100;
    private static final IxmeRioPermissionAndroidPermissionService service = new IxmeRioPermissionAndroidPermissionService();

    @Nullable
    private static String[] pendingPermissions;
    @Nullable
    private static Collection<String> pendingGranted;
    @Nullable
    private static Listener pendingListener;
    @Nullable
    private static Activity activity;

    private IxmeRioPermission() {
    }

    public static void request(@NonNull Context context, @NonNull Collection<String> permissions, @NonNull Listener listener) {
        Collection<String> notGranted = new ArrayList<>();
        Collection<String> alreadyGranted = new ArrayList<>();
        for (String permission : permissions) {
            if (service.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                notGranted.add(permission);
            } else {
                alreadyGranted.add(permission);
            }
        }
        if (notGranted.isEmpty()) {
            listener.onResult(new ArrayList<>(permissions), Collections.<String>emptyList());
            return;
        }
        pendingPermissions = notGranted.toArray(new String[0]);
        pendingGranted = alreadyGranted;
        pendingListener = listener;
        Intent intent = new Intent(context, IxmeRioPermissionActivity.class);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    static void onActivityReady(@NonNull Activity readyActivity) {
        activity = readyActivity;
        if (pendingPermissions == null) {
            readyActivity.finish();
            return;
        }
        service.requestPermissions(readyActivity, pendingPermissions, REQUEST_CODE);
    }

    static void onActivityDestroyed(@NonNull Activity destroyedActivity) {
        if (activity == destroyedActivity) activity = null;
    }

    static void onPermissionsRequested(@NonNull Collection<String> grantedPermissions, @NonNull Collection<String> deniedPermissions) {
        Listener listener = pendingListener;
        Collection<String> allGranted = new ArrayList<>();
        if (pendingGranted != null) allGranted.addAll(pendingGranted);
        allGranted.addAll(grantedPermissions);
        pendingListener = null;
        pendingGranted = null;
        pendingPermissions = null;
        if (activity != null) activity.finish();
        if (listener != null) listener.onResult(allGranted, deniedPermissions);
    }
}
