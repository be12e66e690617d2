package com.branelin.aifitfinder_type_b;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.UseCase;
import androidx.camera.lifecycle.LifecycleCameraProviderImpl;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the camera device (README: Fit finder). Robolectric's Camera2 shadows don't carry
 * CameraX through to a still capture, so these shadows stand in at CameraX's edge: the provider
 * binds use cases to one back camera, and a bound ImageCapture "takes" a 1600x1200 sensor frame
 * (a dark figure, head to the left, on a light background) on a camera thread and writes it as
 * JPEG to the requested file, as CameraX would. An unbound ImageCapture fails like CameraX's.
 * Robolectric's MediaStore shadow answers every getBitmap with a blank 100x100 bitmap; the
 * ShadowMedia here reads the photo's file as Android does.
 */
public final class FakeCamera {

    /** Use cases bound now. */
    static final Set<UseCase> bound = new HashSet<>();
    /** While true the camera takes no picture and never answers (a stalled device). */
    static boolean stalled;
    private static final ExecutorService cameraThread = Executors.newSingleThreadExecutor();

    private FakeCamera() {
    }

    static void reset() {
        bound.clear();
        stalled = false;
    }

    @Implements(value = ProcessCameraProvider.class, isInAndroidSdk = false)
    public static class ShadowProcessCameraProvider {
        @Implementation
        protected static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
            return Futures.immediateFuture(ReflectionHelpers.callConstructor(ProcessCameraProvider.class,
                    ClassParameter.from(LifecycleCameraProviderImpl.class, null)));
        }

        @Implementation
        protected Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
            bound.addAll(Arrays.asList(useCases));
            CameraControl control = (CameraControl) Proxy.newProxyInstance(CameraControl.class.getClassLoader(),
                    new Class<?>[]{CameraControl.class}, (p, m, a) -> m.getReturnType() == ListenableFuture.class
                            ? Futures.immediateFuture(null) : null);
            return (Camera) Proxy.newProxyInstance(Camera.class.getClassLoader(), new Class<?>[]{Camera.class},
                    (p, m, a) -> m.getName().equals("getCameraControl") ? control : null);
        }

        @Implementation
        protected void unbindAll() {
            bound.clear();
        }
    }

    @Implements(value = ImageCapture.class, isInAndroidSdk = false)
    public static class ShadowImageCapture {
        @RealObject
        ImageCapture realCapture;

        @Implementation
        protected void takePicture(ImageCapture.OutputFileOptions options, Executor executor,
                                   ImageCapture.OnImageSavedCallback callback) {
            if (!bound.contains(realCapture)) {
                executor.execute(() -> callback.onError(new ImageCaptureException(
                        ImageCapture.ERROR_INVALID_CAMERA, "Not bound to a valid Camera", null)));
                return;
            }
            if (stalled) {
                return;
            }
            cameraThread.execute(() -> {
                File file = options.getFile();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    sensorFrame().compress(Bitmap.CompressFormat.JPEG, 95, out);
                } catch (Exception e) {
                    executor.execute(() -> callback.onError(new ImageCaptureException(
                            ImageCapture.ERROR_FILE_IO, e.getMessage(), e)));
                    return;
                }
                executor.execute(() -> callback.onImageSaved(new ImageCapture.OutputFileResults(Uri.fromFile(file))));
            });
        }
    }

    @Implements(value = MediaStore.Images.Media.class)
    public static class ShadowMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
            try (InputStream in = cr.openInputStream(url)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    private static Bitmap sensorFrame() {
        Bitmap frame = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        canvas.drawColor(Color.rgb(240, 240, 240));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(40, 40, 60));
        canvas.drawCircle(260, 600, 130, paint);          // head
        canvas.drawRect(380, 430, 1050, 770, paint);      // body
        canvas.drawRect(1050, 440, 1450, 590, paint);     // legs
        canvas.drawRect(1050, 610, 1450, 760, paint);
        return frame;
    }
}
