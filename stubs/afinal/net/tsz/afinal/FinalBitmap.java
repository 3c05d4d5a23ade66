/*
 * Stand-in for the afinal library (net.tsz.afinal), written for this project from the way its code
 * calls it: no registry serves the library. Only the members the project uses.
 */
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows an image (an http(s) url or a file path) in an ImageView: the loading bitmap at once, the
 * image when a worker has loaded it.
 */
public class FinalBitmap {
	/**
	 * The uri each view was last asked to show, so that a late image of a reused list row is dropped.
	 */
	private static final Map<View, String> shown = new WeakHashMap<View, String>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Ignores ctx and builds a new instance with no cache on every call, unlike afinal, whose
	 * create keeps one shared instance backed by memory and disk caches.
	 */
	public static FinalBitmap create(Context ctx) {
		return new FinalBitmap();
	}

	public void display(final View imageView, final String uri, Bitmap loadingBitmap) {
		((ImageView) imageView).setImageBitmap(loadingBitmap);
		shown.put(imageView, uri);
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					if (uri.startsWith("http")) {
						InputStream in = new URL(uri).openStream();
						bitmap = BitmapFactory.decodeStream(in);
						in.close();
					} else {
						bitmap = BitmapFactory.decodeFile(uri);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Bitmap image = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (image != null && uri.equals(shown.get(imageView))) {
							((ImageView) imageView).setImageBitmap(image);
						}
					}
				});
			}
		}.start();
	}
}
