package kr.co.velrolin.mobile.momq.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ========================================================
 * 커스텀 ImageView의 사이즈 및 Scaling 관련 화면 조정을 위한 클래스
 * ========================================================
 */
public class AspectImageView extends AppCompatImageView {

    private boolean widthConstrained = false;
    private ImageChangeListener imageChangeListener;

    public interface ImageChangeListener {
        void onEmptyStateChanged(boolean isEmpty);
    }

    public AspectImageView(Context context) {
        super(context);
        configureScaleType();
    }

    public AspectImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        configureScaleType();
    }

    public AspectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureScaleType();
    }

    /* 폰 사이즈와 이미지 사이즈를 FIT 하기 위해 fix */
    private void configureScaleType() {
        setScaleType(ScaleType.FIT_XY);
    }

    public ImageChangeListener getImageChangeListener() {
        return imageChangeListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // When both modes are UNSPECIFIED, neither branch runs, so widthConstrained keeps its
        // previous value. Before any measure pass that value is false.
        if (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST) {
            // Parent gave us a width (exact or maximum). The height follows from the
            // aspect ratio of the drawable.
            widthConstrained = true;
        } else if (heightMode == MeasureSpec.EXACTLY || heightMode == MeasureSpec.AT_MOST) {
            // Parent gave us a specific height. We need to calculate our width based on the
            // aspect ratio of the drawable.
            widthConstrained = false;
        }

        if (getDrawable() == null || getDrawable().getIntrinsicWidth() == 0) {
            // nothing to do
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            if (widthConstrained) {
                int maxDecodedImageWidth = getDrawable().getIntrinsicWidth();
                int maxDecodedImageHeight = getDrawable().getIntrinsicHeight();
                // Height follows the drawable's ratio. With width 1080 and a 500x250 drawable,
                // this gives 540. If heightSize is 400, the branch below instead gives width
                // 500*400/250 = 800 and keeps height 400.
                int imageHeightForScreen = (widthSize * maxDecodedImageHeight) / maxDecodedImageWidth;

                //  Fit the image on screen
                if (heightSize > 0 && imageHeightForScreen > heightSize) {
                    widthSize = (maxDecodedImageWidth * heightSize) / maxDecodedImageHeight;
                } else {
                    heightSize = imageHeightForScreen;
                }

                setScaleType(ScaleType.FIT_XY);
                setMeasuredDimension(widthSize, heightSize);
            } else {
                //  Height is constrained
                int heightPadding = 0;
                // Uses the padding of the grandparent when it is a View.
                if (getParent() != null && getParent().getParent() instanceof View) {
                    //  Account for the layout padding if available
                    heightPadding += ((View) getParent().getParent()).getPaddingTop() + ((View) getParent().getParent()).getPaddingBottom();
                }

                widthSize = (getDrawable().getIntrinsicWidth() * heightSize) / getDrawable().getIntrinsicHeight();
                // Width was already derived from the full height, so subtracting the padding
                // afterwards changes the aspect ratio slightly.
                heightSize = heightSize - heightPadding;

                setMeasuredDimension(widthSize, heightSize);
            }
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // Called after super so the listener sees the view already holding the new image. A null
        // bitmap reports the empty state.
        ImageChangeListener listener = this.imageChangeListener;
        if (listener != null) {
            listener.onEmptyStateChanged(bm == null);
        }
    }

    public void setImageChangeListener(ImageChangeListener imageChangeListener) {
        this.imageChangeListener = imageChangeListener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        ImageChangeListener listener = this.imageChangeListener;
        if (listener != null) {
            listener.onEmptyStateChanged(drawable == null);
        }
    }

    @Override
    public void setImageResource(int resId) {
        // Unlike setImageBitmap and setImageDrawable, this override does not notify the listener
        // itself.
        super.setImageResource(resId);
    }
}
