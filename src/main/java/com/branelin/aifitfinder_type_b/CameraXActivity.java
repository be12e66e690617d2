/*
 * Runs the capture screen. It picks a portrait or landscape layout from the launching intent and
 * starts the camera view once the CAMERA permission is held. It collects the URI of each saved
 * photo in capturedUris. The first two saves update the thumbnail and reveal the review button.
 * Any save that brings the count to three or more opens PhotoReviewActivity with the list. The
 * review result is either forwarded to this activity's caller, which ends the screen, or, on a
 * retake request, clears the list so shooting starts over. While resumed, a local broadcast with
 * action "timeout" shows an error toast.
 */
package com.branelin.aifitfinder_type_b;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.branelin.aifitfinder_type_b.util.TimeoutPopup;

import java.util.ArrayList;
import java.util.Objects;

public class CameraXActivity extends AppCompatActivity {
    /**
     * The extra key and both values are what OrientationSelectActivity sends; anything other than
     * ORIENTATION_PORTRAIT selects the landscape layout.
     */
    public static final String ORIENTATION_EXTRA_KEY = "ORIENTATION";
    public static final String ORIENTATION_PORTRAIT = "PORTRAIT";
    public static final String ORIENTATION_LANDSCAPE = "LANDSCAPE";
    /**
     * The returned intent is searched for this constant's string value, so the sending side must
     * use the exact same spelling.
     */
    public static final String EXTRA_RETAKE_PICTURE = "EXTRA_RETAKE_PICUTRE";

    private static final String TAG = "CameraXActivity";
    /**
     * Links the permission request in onCreate to the check in onRequestPermissionsResult; results
     * for other codes are ignored.
     */
    private final int REQUEST_CODE = 1001;

    private AFCameraView cameraView;
    private ImageView previewImageView;
    private TextView hintView;
    private ImageButton togglePreviewButton;
    private ImageView thumbnailView;
    private ImageButton flipButton;
    private ImageButton confirmButton;
    private ImageButton captureButton;

    // Variables
    private boolean isPortrait = true;
    /**
     * Recomputed from capturedUris.size() after each save, so it lags behind when the list is
     * cleared on retake until the next save.
     */
    private int photoCount = 0;
    private ArrayList<Uri> capturedUris = new ArrayList<>();

    private boolean hasCameraPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private void startCamera() {
        cameraView.startCamera(this);
    }

    private void enableCaptureButton() {
        captureButton.setEnabled(true);
    }

    /**
     * Shows the same overlay drawable as showLandscapeHint; the two layouts differ only in which
     * guide_image view receives it.
     */
    private void showPortraitHint() {
        hintView.setVisibility(View.VISIBLE);
        previewImageView.setImageDrawable(getDrawable(R.drawable.guide_overlay));
    }

    private void showLandscapeHint() {
        hintView.setVisibility(View.VISIBLE);
        previewImageView.setImageDrawable(getDrawable(R.drawable.guide_overlay));
    }

    /**
     * Dismisses the capture popup before leaving, then hands the whole URI list to the review
     * screen under "EXTRA_KEY_FILE".
     */
    private void launchPhotoReview() {
        TimeoutPopup.dismiss();
        Intent start = new Intent(this, PhotoReviewActivity.class);
        start.putParcelableArrayListExtra("EXTRA_KEY_FILE", capturedUris);

        resultLauncher.launch(start);
    }

    /**
     * Capture callbacks can arrive off the main thread, because AFCameraView runs them directly,
     * so the launch is posted to the UI thread.
     */
    private void launchReviewOnUiThread() {
        runOnUiThread(this::launchPhotoReview);
    }

    /**
     * Returns false only when the camera is not bound yet; the popup is then dismissed at once,
     * and the click handler shows a toast.
     */
    private boolean takePicture() {
        // The popup is dismissed by onFirstCapture, onSecondCapture or launchPhotoReview, and at
        // once when the capture cannot start.
        TimeoutPopup.show(this, null, getWindow().getDecorView().getRootView());
        boolean taken = cameraView.takePicture(new AFCameraView.CaptureCallback() {
            @Override
            @SuppressLint("UseCompatLoadingForDrawables")
            public void onImageSaved(Uri uri) {
                // Example of how the count is handled: the first save gives size 1 and the first
                // thumbnail, and the second gives size 2 and the second thumbnail. The third save
                // gives size 3, which skips the thumbnail change and opens review.
                capturedUris.add(uri);

                photoCount = capturedUris.size();

                if (photoCount == 1) {
                    runOnUiThread(() -> {
                        onFirstCapture();
                    });
                } else if (photoCount == 2) {
                    runOnUiThread(() -> {
                        onSecondCapture();
                    });
                }

                // Uses >= so that if review returns without finishing or clearing the list, every
                // later capture reopens review with all URIs.
                if (photoCount >= 3) {
                    launchReviewOnUiThread();
                }
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }

            private void onFirstCapture() {
                TimeoutPopup.dismiss();
                thumbnailView.setImageDrawable(getDrawable(R.drawable.thumbnail_first));
                confirmButton.setVisibility(View.VISIBLE);
            }

            private void onSecondCapture() {
                TimeoutPopup.dismiss();
                thumbnailView.setImageDrawable(getDrawable(R.drawable.thumbnail_second));
                confirmButton.setVisibility(View.VISIBLE);
            }
        });
        if (!taken) {
            TimeoutPopup.dismiss();
        }
        return taken;
    }

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String orientationExtra = getIntent().getStringExtra(ORIENTATION_EXTRA_KEY);
        // A missing extra yields null, which is not equal to "PORTRAIT", so the landscape layout
        // is used.
        isPortrait = ORIENTATION_PORTRAIT.equals(orientationExtra);

        // The window is locked to portrait in both modes; landscape mode changes only the layout
        // and the axis the flip button mirrors.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (isPortrait) {
            setContentView(R.layout.activity_camera_x_portrait);
        } else {
            setContentView(R.layout.activity_camera_x_landscape);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            // Throws NullPointerException if no action bar exists after setSupportActionBar,
            // instead of failing later on setDisplayHomeAsUpEnabled.
            Objects.requireNonNull(actionBar);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        previewImageView = findViewById(R.id.guide_image);

        cameraView = findViewById(R.id.camera_view);

        captureButton = findViewById(R.id.capture_button);
        captureButton.setEnabled(true);
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean result = takePicture();
                if (!result) {
                    Toast.makeText(CameraXActivity.this, "ERROR : takePicture == false", Toast.LENGTH_SHORT).show();
                }
            }
        });

        thumbnailView = findViewById(R.id.thumbnail_image);

        togglePreviewButton = findViewById(R.id.toggle_guide_button);
        togglePreviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean visible = previewImageView.getVisibility() == View.VISIBLE;
                // INVISIBLE rather than GONE, so the camera layout does not shift when the guide
                // is hidden.
                previewImageView.setVisibility(visible ? View.INVISIBLE: View.VISIBLE);
            }
        });

        flipButton = findViewById(R.id.flip_guide_button);
        flipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the guide by flipping the sign of its scale: horizontally in portrait,
                // vertically in landscape. Each press toggles between 1 and -1.
                if (isPortrait) {
                    boolean muteValue = (previewImageView.getScaleX() < 0f);
                    previewImageView.setScaleX(muteValue ? 1f: -1f);
                } else {
                    boolean muteValue = (previewImageView.getScaleY() < 0f);
                    previewImageView.setScaleY(muteValue ? 1f: -1f);
                }
            }
        });

        confirmButton = findViewById(R.id.review_button);
        // Stays hidden until the first capture is saved, and is hidden again when a retake clears
        // the list.
        confirmButton.setVisibility(View.INVISIBLE);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores presses while no photo has been saved, so review never opens with an
                // empty list.
                if (capturedUris.size() <= 0) {
                    return;
                }

                launchReviewOnUiThread();
            }
        });

        // Hint Views
        hintView = findViewById(R.id.hint_text);

        // Without permission, the camera is started later from onRequestPermissionsResult, or the
        // activity finishes if permission is denied.
        if (hasCameraPermission()) {
            startCamera();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE);
        }

        if (isPortrait) {
            showPortraitHint();
        } else {
            showLandscapeHint();
        }

        runOnUiThread(this::enableCaptureButton);
    }

    private final BroadcastReceiver timeoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Toast.makeText(CameraXActivity.this, "ERROR : takePicture timeout", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Registered in onResume and unregistered in onPause, so timeout toasts appear only while
        // this screen is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(timeoutReceiver, new IntentFilter("timeout"));
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Registered as a field initializer, which satisfies the rule that registerForActivityResult
     * be called before the activity starts. RESULT_OK is forwarded and the activity finishes.
     * RESULT_FIRST_USER does the same unless it asks for a retake. Any other code, such as
     * RESULT_CANCELED, keeps the screen open with capturedUris intact.
     */
    ActivityResultLauncher<Intent> resultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            if (result.getResultCode() == Activity.RESULT_OK) {
                                setResult(Activity.RESULT_OK, result.getData());
                                finish();
                            } else if (result.getResultCode() == Activity.RESULT_FIRST_USER) {
                                // A RESULT_FIRST_USER result must carry an intent, because
                                // getData() is dereferenced without a check.
                                if (result.getData().getBooleanExtra(EXTRA_RETAKE_PICTURE, false)) {
                                    // photoCount is not reset here, but it is recomputed from the
                                    // emptied list on the next save, so that save counts as the
                                    // first again.
                                    capturedUris.clear();

                                    thumbnailView.setImageDrawable(getDrawable(R.drawable.thumbnail_empty));
                                    confirmButton.setVisibility(View.INVISIBLE);
                                } else {
                                    setResult(Activity.RESULT_FIRST_USER, result.getData());
                                    finish();
                                }
                            }
                        }
                    });

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_CODE) {
            if (hasCameraPermission()) {
                startCamera();
            } else {
                Toast.makeText(this, "Permissions not granted by the user.", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(timeoutReceiver);
    }
}
