/*
 * Shows a splash screen, makes sure the camera permission is granted, and then hands the caller's
 * extras and pending result over to OrientationSelectActivity. When the permission is already
 * held, navigation waits splashDelayMillis; after a fresh grant it happens at once, and a refusal
 * ends the activity. The delayed navigation is cancelled in onDestroy through the stored handler.
 */
package com.branelin.aifitfinder_type_b;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class SplashActivity extends Activity {
    /**
     * The delay applies only when the permission was already granted at start.
     */
    final long splashDelayMillis = 3000;

    private final int permissionRequestCode = 1001;

    private Handler handler;

    /**
     * Overwritten in onCreate before any request, so this initial value is never passed to
     * requestPermissions.
     */
    private String[] permissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        if (hasCameraPermission()) {
            scheduleNavigation();
        } else {
            permissions = new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
            // From API 33 only CAMERA is requested; below that, storage write permission is
            // requested as well.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permissions = new String[]{
                        Manifest.permission.CAMERA
                };
            }
            ActivityCompat.requestPermissions(this, permissions, permissionRequestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the camera permission decides the outcome; a refused storage permission on older
        // versions is ignored.
        if (requestCode == permissionRequestCode) {
            if (hasCameraPermission()) {
                openOrientationSelect();
            } else {
                Toast.makeText(this, "권한을 확인해주세요.", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private void scheduleNavigation() {
        final SplashActivity _context = this;
        // Kept in a field so onDestroy can drop the pending navigation if the user leaves during
        // the delay.
        handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(
                () -> _context.openOrientationSelect(), splashDelayMillis);
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    private void openOrientationSelect() {
        // 호출자의 extras를 넘기고, 결과는 호출자에게 바로 간다.
        startActivity(new Intent(this, OrientationSelectActivity.class).putExtras(getIntent())
                .addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
        // Finishing takes the splash off the back stack, so leaving the next screen does not
        // return here.
        finish();
    }
}
