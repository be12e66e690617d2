/*
 * Loads the title font from app assets once and keeps it in a static cache for later calls.
 */
package kr.co.velrolin.mobile.momq.util;

import android.content.Context;
import android.graphics.Typeface;

public class FontLoader {
	public enum FontType {
		TITLE_FONT {
			@Override
			public String toString() {
				return "fonts/fontawesome-webfont.ttf";
			}
			
		}
	};
	
	private static Typeface typefaceCache = null;
	
	/**
	 * Only a path equal to TITLE_FONT's asset path is loaded; any other path returns null. If
	 * loading throws, Typeface.DEFAULT is returned and the cache stays empty, so the next call
	 * tries the asset again.
	 */
	public static Typeface loadFont(Context context, String fontPath) {
		Typeface typeface = null;
		try {
			if (fontPath.equals(FontType.TITLE_FONT.toString())) {
				if (typefaceCache == null) {
					typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
					typefaceCache = typeface;
				}
				else
					typeface = typefaceCache;
			}
		}
		catch (Exception e) {
			typeface = Typeface.DEFAULT;
		}
		return typeface;
	}
	
	public static Typeface getFont(Context context, FontType fontType) {
		return loadFont(context, fontType.toString());
	}
}
