/*
 * Loads local image files off the main thread at a quarter of their size and remembers each under
 * its path in a soft-reference map that the collector may clear. A cache hit is returned at once;
 * a miss returns null and delivers later through the callback.
 */
package com.bradevio.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 异步加载本地图片，带软引用缓存
 */
public class AsyncImageLoaderLocal {
	/**
	 * Written only inside runnables posted to the main looper.
	 */
	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	private Handler handler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable);
	}

	/**
	 * Returns the cached drawable, or null after starting a load on a worker; the loaded drawable
	 * (a BitmapDrawable) then goes to imageCallback on the main thread.
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		SoftReference<Drawable> ref = imageCache.get(imageUrl);
		// A cleared soft reference counts as a miss, and the file is decoded again.
		if (ref != null && ref.get() != null) {
			return ref.get();
		}
		new Thread() {
			@Override
			public void run() {
				// 缩小到1/4，本地照片原图太大
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inSampleSize = 4;
				Bitmap bitmap = BitmapFactory.decodeFile(imageUrl, opts);
				if (bitmap == null) {
					// An unreadable path never calls back, so the caller keeps whatever it already
					// showed.
					return;
				}
				final Drawable drawable = new BitmapDrawable(bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
						imageCallback.imageLoaded(drawable);
					}
				});
			}
		}.start();
		return null;
	}
}
