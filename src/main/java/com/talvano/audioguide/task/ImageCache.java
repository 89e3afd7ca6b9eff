/*
 * Keeps fetched bitmaps in one process-wide LRU cache keyed by URL. Size is counted in bytes up to
 * 4 MiB, and the least recently used images are dropped beyond that. A null URL reads as a miss,
 * and a null URL or image is never stored.
 */
package com.talvano.audioguide.task;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 按 URL 缓存已取得的图片（内存中）
 */
public class ImageCache {
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	public static Bitmap getImage(String url) {
		return url == null ? null : cache.get(url);
	}

	public static void setImage(String url, Bitmap image) {
		if (url != null && image != null) {
			cache.put(url, image);
		}
	}
}
