/*
 * LinearLayout that clips itself and its children to a rounded rectangle with one radius for all
 * corners, once setCornerRadius gives a positive value.
 */
package com.tms.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 모서리를 둥글게 자르는 LinearLayout (반지름은 dp)
 */
public class RoundedLinearLayout extends LinearLayout {

	private final Path clipPath = new Path();
	private float radiusPx = 0f;

	public RoundedLinearLayout(Context context) {
		super(context);
	}

	public RoundedLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCornerRadius(Context context, int radiusDp) {
		// The context supplies the density: 12 dp at density 2 gives 24 px.
		radiusPx = radiusDp * context.getResources().getDisplayMetrics().density;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// dispatchDraw is used so the clip also covers child views; a radius of zero or less skips
		// clipping entirely.
		if (radiusPx > 0) {
			clipPath.reset();
			clipPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radiusPx, radiusPx, Path.Direction.CW);
			canvas.save();
			canvas.clipPath(clipPath);
			super.dispatchDraw(canvas);
			canvas.restore();
		} else {
			super.dispatchDraw(canvas);
		}
	}
}
