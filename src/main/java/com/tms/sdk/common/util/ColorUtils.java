package com.tms.sdk.common.util;

import android.graphics.Color;

/**
 * 색상 대비 계산 (WCAG 2.0 명암비)
 */
class ColorUtils {

	/**
	 * 두 색의 명암비 (1 ~ 21). 반투명 배경은 불투명한 것으로 본다.
	 */
	static double contrastRatio(int foreground, int background) {
		double l1 = luminance(foreground) + 0.05;
		double l2 = luminance(background) + 0.05;
		return Math.max(l1, l2) / Math.min(l1, l2);
	}

	private static double luminance(int color) {
		return 0.2126 * channel(Color.red(color)) + 0.7152 * channel(Color.green(color)) + 0.0722 * channel(Color.blue(color));
	}

	private static double channel(int value) {
		double c = value / 255.0;
		return c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4);
	}
}
