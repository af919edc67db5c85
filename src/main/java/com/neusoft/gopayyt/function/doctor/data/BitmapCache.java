/*
 * Lets Volley's ImageLoader keep decoded bitmaps in memory, keyed by request URL. The budget is
 * set once in the constructor, and each entry is weighed by its pixel bytes.
 */
package com.neusoft.gopayyt.function.doctor.data;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley ImageLoader 的内存图片缓存：按位图占用的字节数计算，最多占用进程可用内存的八分之一，
 * 超出时先丢弃最久未用的图片。
 */
public class BitmapCache implements ImageLoader.ImageCache {

	private LruCache<String, Bitmap> cache;

	public BitmapCache() {
		// The limit is in bytes. For example, a 256 MB heap limit gives a cache of 32 MB.
		int maxSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		cache = new LruCache<String, Bitmap>(maxSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Measured in bytes to match maxSize. For example, a 100x100 ARGB_8888 bitmap has
				// 400 bytes per row, so it weighs 400 × 100 = 40000.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	@Override
	public Bitmap getBitmap(String url) {
		return cache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}
}
