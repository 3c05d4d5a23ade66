/*
 * Makes a blurred background from a bitmap. addTask shrinks the bitmap eightfold on the calling
 * thread, then a new thread box-blurs the small copy and posts the result to the caller's Handler.
 * Blurring the reduced copy keeps the work small, and the blur widens once the drawable is
 * stretched back up; for example, 800×600 becomes 100×75 before blurring.
 */
package com.bradevio.util.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;

/**
 * 生成模糊图
 */
public class BitmapVagueManager {
	private static final int SCALE = 8;
	private static final int RADIUS = 2;

	/**
	 * Blurs a copy of the bitmap on a worker (callers recycle theirs right after) and sends the
	 * blurred BitmapDrawable to handler as msg.obj. A null bitmap (a failed download) sends nothing.
	 */
	public static void addTask(Bitmap bitmap, final Handler handler) {
		if (bitmap == null) {
			return;
		}
		// Math.max(1, …) keeps each side at least 1, so a 5-pixel-wide bitmap becomes 1 wide
		// instead of an invalid 0.
		final Bitmap small = Bitmap.createScaledBitmap(bitmap,
				Math.max(1, bitmap.getWidth() / SCALE), Math.max(1, bitmap.getHeight() / SCALE), true);
		new Thread() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				msg.obj = new BitmapDrawable(Resources.getSystem(), blur(small));
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Box blur: each pixel becomes the mean of the (2 * RADIUS + 1)² pixels around it.
	 */
	private static Bitmap blur(Bitmap src) {
		int w = src.getWidth();
		int h = src.getHeight();
		int[] in = new int[w * h];
		int[] out = new int[w * h];
		src.getPixels(in, 0, w, 0, 0, w, h);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				for (int dy = -RADIUS; dy <= RADIUS; dy++) {
					for (int dx = -RADIUS; dx <= RADIUS; dx++) {
						// Neighbours past an edge are clamped to the edge pixel, so n always ends
						// at 25 and border pixels weigh the edge more heavily.
						int xx = Math.min(w - 1, Math.max(0, x + dx));
						int yy = Math.min(h - 1, Math.max(0, y + dy));
						int p = in[yy * w + xx];
						// The unsigned shift keeps alpha positive; with a signed shift, an opaque
						// pixel's 0xff alpha would come out negative.
						a += p >>> 24;
						r += (p >> 16) & 0xff;
						g += (p >> 8) & 0xff;
						b += p & 0xff;
						n++;
					}
				}
				out[y * w + x] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
		Bitmap blurred = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		blurred.setPixels(out, 0, w, 0, 0, w, h);
		return blurred;
	}
}
