/*
 * Hosts a CameraX preview of the back camera inside a ConstraintLayout and saves processed JPEG
 * captures to the app cache directory. startCamera must be called first. It binds the preview and
 * an ImageCapture use case to the given activity's lifecycle once the camera provider is ready.
 * Until that binding is done, takePicture returns false. Each capture is written to a temp file,
 * decoded, passed through AppUtils.rotate90, center-cropped to roughly 3:4 using the view's
 * width-to-height ratio, scaled to 810x1080, and written back over the same file before the
 * caller's callback runs. Detaching the view unbinds every use case from the provider.
 */
package com.branelin.aifitfinder_type_b;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

public class AFCameraView extends ConstraintLayout {
    private static String TAG = "AFCameraView";
    private PreviewView previewView;
    private ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    private ImageCapture imageCapture;
    private Camera camera;
    private Preview preview;

    /**
     * Runs each task at once on the calling thread, so capture callbacks run on whatever thread
     * CameraX delivers them on, not necessarily the main thread; callers that touch views must
     * switch threads themselves.
     */
    private final Executor callbackExecutor = new Executor() {
        @Override
        public void execute(Runnable runnable) {
            runnable.run();
        }
    };

    private final Executor directExecutor = new Executor() {
        @Override
        public void execute(Runnable runnable) {
            runnable.run();
        }
    };

    public interface CaptureCallback {
        void onImageSaved(Uri uri);

        void onError(Exception e);
    }

    public AFCameraView(Context context) {
        super(context);
        inflateLayout(context);
    }

    public AFCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public AFCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    /**
     * Shared by all three constructors; previewView must be set here because bindCamera later
     * takes its surface provider.
     */
    private void inflateLayout(Context context) {
        inflate(context, R.layout.view_af_camera, this);
        previewView = findViewById(R.id.preview_view);
    }

    /**
     * get() blocks until the provider future completes. If startCamera was never called, the
     * future is null and nothing is unbound.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (cameraProviderFuture != null) {
            try {
                cameraProviderFuture.get().unbindAll();
            } catch (ExecutionException | InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The listener runs on the main executor, and bindCamera casts activityContext to
     * LifecycleOwner. Passing a context that is not a LifecycleOwner throws ClassCastException
     * when the provider becomes ready.
     */
    public void startCamera(@NonNull final Context activityContext) {
        cameraProviderFuture = ProcessCameraProvider.getInstance(getContext());
        cameraProviderFuture.addListener(
                () ->
                        bindCameraWhenReady(activityContext),
                ContextCompat.getMainExecutor(activityContext));
    }

    private void bindCameraWhenReady(Context activityContext) {
        try {
            ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
            bindCamera(activityContext, cameraProvider);
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds in two passes. The preview is bound alone first, so that zoom can be set on the
     * returned Camera. Then the preview is bound again together with the new ImageCapture.
     * imageCapture stays null if the first bind yields no camera, which makes takePicture refuse
     * to run.
     */
    private void bindCamera(Context activityContext, @NonNull ProcessCameraProvider cameraProvider) {
        previewView.setScaleType(PreviewView.ScaleType.FILL_CENTER);
        preview = new Preview.Builder().build();
        CameraSelector cameraSelector = new CameraSelector.Builder()
                .requireLensFacing(CameraSelector.LENS_FACING_BACK).build();
        preview.setSurfaceProvider(previewView.getSurfaceProvider());
        camera = cameraProvider.bindToLifecycle((LifecycleOwner) activityContext, cameraSelector, preview);
        if (camera == null) {
            Log.e(TAG, "ERROR : camera == null");
        } else {
            // Linear zoom runs from 0 to 1, so 1.0f asks for the maximum zoom the camera offers.
            camera.getCameraControl().setLinearZoom(1.0f);
            imageCapture = new ImageCapture.Builder()
                    .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                    .setTargetRotation(Surface.ROTATION_0)
                    .build();

            cameraProvider.bindToLifecycle((LifecycleOwner) activityContext, cameraSelector, imageCapture, preview);
        }
    }

    /**
     * Returns true whenever a capture was attempted, even if creating the temp file failed. In
     * that case captureCallback.onError has already been called synchronously before the return.
     */
    public boolean takePicture(CaptureCallback captureCallback) {
        if (imageCapture == null || camera == null) {
            Log.e(TAG, "ERROR : imageCapture == null || camera == null");
            return false;
        }

        File tmpDir = getContext().getCacheDir();
        File path = null;
        try {
            // Every capture gets a new, uniquely named file in the cache directory, so earlier
            // captures are not overwritten.
            path = File.createTempFile("aifitfinder", ".jpg", tmpDir);
            ImageCapture.OutputFileOptions outputFileOptions = new ImageCapture.OutputFileOptions.Builder(path).build();

            imageCapture.takePicture(outputFileOptions, callbackExecutor, new ImageCapture.OnImageSavedCallback() {
                @Override
                public void onImageSaved(ImageCapture.OutputFileResults outputFileResults) {
                    // The output options were built from a File, so this is a file URI;
                    // uri.getPath() below depends on that to reopen the same file.
                    Uri uri = outputFileResults.getSavedUri();

                    try {
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(), uri);

                        // 3:4에 맞춰 Crop하고 , targetWidth x targetHeight 사이즈로 조정한다.
                        Bitmap processed = scaleToTarget(cropToPortrait(bitmap));
                        // Only the full-size decoded bitmap is recycled here; processed is
                        // recycled in the finally block below, whether or not writing it out
                        // succeeded.
                        bitmap.recycle();

                        // 동일한 URI Path에 계속해서 씌운다.
                        try {
                            File file = new File(uri.getPath());
                            // append false를 통해 overwrite하도록 설정한다.
                            FileOutputStream out = new FileOutputStream(file, false);
                            try {
                                // Re-encodes the 810x1080 bitmap at JPEG quality 90, replacing the
                                // camera's original bytes in the same file.
                                processed.compress(Bitmap.CompressFormat.JPEG, 90, out);

                                out.flush();
                            } finally {
                                out.close();
                            }

                            // The callback gets the same URI as the saved file, which now holds
                            // the cropped and scaled image.
                            captureCallback.onImageSaved(outputFileResults.getSavedUri());

                        } catch (Exception e) {
                            e.printStackTrace();
                            captureCallback.onError(e);
                        } finally {
                            processed.recycle();
                        }

                    } catch (IOException e) {
                        captureCallback.onError(e);
                    }
                }

                @Override
                public void onError(ImageCaptureException error) {
                    captureCallback.onError(error);
                }
            });

        } catch (IOException e) {
            e.printStackTrace();
            captureCallback.onError(e);
        }

        return true;
    }

    /**
     * The crop width is the view's width mapped into bitmap pixels, capped at the bitmap width and
     * at 3/4 of its height. Example: a 3000x4000 bitmap after rotation in a 1000x2000 view gives
     * vrScale 2.0, cropW = min(2000, 3000, 3000) = 2000, and cropX = 500. Then cropH = 2000/3*4 =
     * 666*4 = 2664 and cropY = (4000-2664)/2 = 668.
     */
    private Bitmap cropToPortrait(Bitmap bitmap) {
        int w = getWidth();
        int h = getHeight();
        // rotate
        bitmap = AppUtils.rotate90(bitmap);

        float vrScale = (float) bitmap.getHeight() / (float) h;

        int fullW = bitmap.getWidth();

        int cropW = (int) (w * vrScale);
        int cropH = bitmap.getHeight();

        // A view wider than 3:4 would ask for more than the bitmap holds: keep the crop inside it.
        cropW = Math.min(cropW, Math.min(fullW, bitmap.getHeight() * 3 / 4));
        int cropX = (fullW - cropW) / 2;
        int cropY = 0;

        // Height is derived from the width to keep 3:4. Because of integer division the ratio is
        // only approximate when cropW is not a multiple of 3.
        cropH = cropW / 3 * 4;
        cropY = (bitmap.getHeight() - cropH) / 2;

        Matrix rot = new Matrix();
        rot.setRotate(90);

        Bitmap converted = Bitmap.createBitmap(bitmap, cropX, cropY, cropW, cropH);
        return converted;
    }

    /**
     * Forces a fixed 810x1080 (3:4) size with filtering; the slightly-off ratio left by
     * cropToPortrait is absorbed by a tiny stretch.
     */
    Bitmap scaleToTarget(Bitmap bitmap) {
        return Bitmap.createScaledBitmap(bitmap, 810, 1080, true);
    }
}
