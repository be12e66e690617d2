/*
 * Adapts Universal Image Loader's ImageLoadingListener. Each of the four library callbacks
 * forwards its arguments unchanged to an abstract method with a shorter name. A subclass must
 * implement all four, even ones it ignores, and each runs on whatever thread the library calls the
 * listener on.
 */
package imageload;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Universal Image Loader 의 로딩 콜백을 짧은 이름으로 받는 리스너.
 */
public abstract class ImageLoadCallback implements ImageLoadingListener {

    public abstract void onStarted(String imageUri, View view);

    public abstract void onComplete(String imageUri, View view, Bitmap loadedImage);

    public abstract void onFailed(String imageUri, View view, FailReason failReason);

    public abstract void onCancelled(String imageUri, View view);

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        onStarted(imageUri, view);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        onComplete(imageUri, view, loadedImage);
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        onFailed(imageUri, view, failReason);
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        onCancelled(imageUri, view);
    }
}
