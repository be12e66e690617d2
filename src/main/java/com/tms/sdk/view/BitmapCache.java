/*
 * Image cache for Volley's ImageLoader backed by one static LruCache, so every BitmapCache
 * instance reads and writes the same entries.
 */
package com.tms.sdk.view;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley ImageLoader 용 메모리 캐시 (앱 메모리의 1/8, 모든 인스턴스가 공유)
 */
public class BitmapCache implements ImageLoader.ImageCache {

	/**
	 * Limit and sizeOf are both in bytes: with a 256 MB heap limit the cache keeps up to 32 MB of
	 * bitmaps before evicting the least recently used.
	 */
	private static final LruCache<String, Bitmap> cache =
			new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					return value.getByteCount();
				}
			};

	@Override
	public Bitmap getBitmap(String url) {
		return cache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}
}
