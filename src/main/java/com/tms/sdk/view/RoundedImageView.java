/*
 * ImageView that clips its drawing to a rounded rectangle whose four corners may differ; radii are
 * given in dp, converted to pixels once in setCornerRadii and reused on every draw.
 */
package com.tms.sdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 네 모서리(왼쪽 위, 오른쪽 위, 오른쪽 아래, 왼쪽 아래)를 각각 둥글게 자르는 ImageView (반지름은 dp)
 */
public class RoundedImageView extends ImageView {

	private final Path clipPath = new Path();
	/**
	 * Eight values, an x and y radius per corner, in the order Path.addRoundRect expects; all zero
	 * until setCornerRadii runs, which means square corners.
	 */
	private final float[] radii = new float[8];

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCornerRadii(float topLeft, float topRight, float bottomRight, float bottomLeft) {
		float density = getResources().getDisplayMetrics().density;
		float[] corners = {topLeft, topRight, bottomRight, bottomLeft};
		for (int i = 0; i < 4; i++) {
			// The same value goes to x and y so each corner is circular: 8 dp at density 3 gives
			// 24 px.
			radii[i * 2] = corners[i] * density;
			radii[i * 2 + 1] = corners[i] * density;
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The path is rebuilt on each draw because the view's size may have changed since the last
		// one.
		clipPath.reset();
		clipPath.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radii, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
