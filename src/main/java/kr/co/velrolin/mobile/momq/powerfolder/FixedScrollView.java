/*
 * A ScrollView whose measured height never exceeds fixedHeight, so short content wraps and longer
 * content scrolls. onMeasure replaces the parent's height spec with an AT_MOST spec of that value.
 * The constructors that take attributes set fixedHeight to 500 pixels, while the context-only
 * constructor leaves it at 0.
 */
package kr.co.velrolin.mobile.momq.powerfolder;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ScrollView;

import kr.co.velrolin.mobile.momq.R;

public class FixedScrollView extends ScrollView {
    private final int defaultHeight = 200;
    private int fixedHeight;

    public FixedScrollView(Context context) {
        super(context);
    }

    public FixedScrollView(Context context, AttributeSet attrs) {

        super(context, attrs);
        readAttributes(context, attrs);
    }

    public FixedScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FixedScrollView(Context context, AttributeSet attrs, int defStyleAttr,
        int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FixedScrollView);
            // The value is always 500 whatever the attribute set holds; only a non-null attrs
            // matters.
            fixedHeight = 500;
            a.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is capped at fixedHeight regardless of the parent's spec
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(fixedHeight, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Sets only the minimum height; the cap applied in onMeasure is unchanged.
     */
    public void setHeight(int height) {
        setMinimumHeight(height);
    }
}
