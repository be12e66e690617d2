/*
 * Derives a color scheme from a bitmap: the image's average pixel color becomes the background,
 * white or black text is chosen by whichever has the higher contrast ratio against it, and a
 * semi-transparent secondary color is made from that choice. All three are computed once in the
 * constructor and only read afterwards.
 */
package com.tms.sdk.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * 이미지에서 알림 색상을 뽑는다: 배경색은 이미지의 평균색, 글자색은 배경과 명암비가 큰 흑/백,
 * 보조 글자색은 글자색을 반투명하게 한 것.
 */
public class BitmapLayoutInfo {

	private final int backgroundColor;
	private final int primaryColor;
	private final int secondaryColor;

	public BitmapLayoutInfo(Context context, Bitmap bitmap) {
		backgroundColor = averageColor(bitmap);
		// On a tie in contrast ratio, white is chosen.
		primaryColor = ColorUtils.contrastRatio(Color.WHITE, backgroundColor) >= ColorUtils.contrastRatio(Color.BLACK, backgroundColor)
				? Color.WHITE : Color.BLACK;
		// Keeps the RGB of the primary color and sets alpha to 0xB3, about 70% opaque, so white
		// becomes 0xB3FFFFFF and black becomes 0xB3000000.
		secondaryColor = (primaryColor & 0x00FFFFFF) | 0xB3000000;
	}

	private static int averageColor(Bitmap bitmap) {
		if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
			return Color.BLACK;
		}
		// Scaling to 16x16 caps the loop at 256 pixels whatever the image size and makes count
		// 256, so the divisions never see zero; alpha is not averaged.
		Bitmap small = Bitmap.createScaledBitmap(bitmap, 16, 16, true);
		long r = 0, g = 0, b = 0;
		int count = 0;
		for (int y = 0; y < small.getHeight(); y++) {
			for (int x = 0; x < small.getWidth(); x++) {
				int pixel = small.getPixel(x, y);
				r += Color.red(pixel);
				g += Color.green(pixel);
				b += Color.blue(pixel);
				count++;
			}
		}
		return Color.rgb((int) (r / count), (int) (g / count), (int) (b / count));
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public int getPrimaryColor() {
		return primaryColor;
	}

	public int getSecondaryColor() {
		return secondaryColor;
	}
}
