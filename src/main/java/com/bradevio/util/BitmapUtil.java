/*
 * Static bitmap helpers: shrink a photo file into JPEG bytes for upload, mask a bitmap to rounded
 * corners, and recycle a bitmap that may be null or already freed.
 */
package com.bradevio.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * 图片处理
 */
public class BitmapUtil {

	/**
	 * 上传前压缩：按比例缩小到长边不超过1024像素，再以JPEG(质量80)压缩
	 */
	public static ByteArrayInputStream compressImage(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sampleSize = 1;
		// For example, at 4000 x 3000 the long side goes 4000, 2000, 1000, so the sample is 4 and
		// the decode is about 1000 x 750.
		while (Math.max(opts.outWidth, opts.outHeight) / sampleSize > 1024) {
			sampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		// The pixels are freed right after compressing; only the JPEG bytes remain, held in
		// memory.
		bitmap.recycle();
		return new ByteArrayInputStream(out.toByteArray());
	}

	/**
	 * 圆角图片，圆角半径为短边的一半
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// Half the short side: a square becomes a circle, and a 200 x 100 bitmap becomes a pill
		// with radius 50.
		float roundPx = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2f;
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		// SRC_IN keeps the image only where the rounded shape was drawn, leaving the corners
		// transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 释放图片内存
	 */
	public static void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
