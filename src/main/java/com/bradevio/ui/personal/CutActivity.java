/*
 * Crops an avatar. onCreate decodes the image at extra "path" into a centred SIZE square, keeps it
 * in cutBitmap and shows it. The confirm button then writes that square to a new cache file and
 * returns its path. An unreadable image closes the screen with a toast and no result.
 */
package com.bradevio.ui.personal;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradevio.R;
import com.bradevio.ui.ActivitySuport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁剪头像：把 extra "path" 的图片裁成居中的正方形并缩放后显示；点"确定"存为 JPEG，
 * 以 RESULT_OK 和 extra "newimage"（新图片路径）返回；点返回箭头取消。
 */
public class CutActivity extends ActivitySuport {
	/**
	 * Side of the cropped avatar in pixels.
	 */
	private static final int SIZE = 300;
	/**
	 * Built once in onCreate and read by save; the confirm button is only wired once it is
	 * non-null.
	 */
	private Bitmap cutBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cut);
		TextView tv = (TextView) findViewById(R.id.regist_tv_title);
		tv.setText("裁剪头像");
		ImageView back = (ImageView) findViewById(R.id.regist_text_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing is returned, so the caller gets RESULT_CANCELED.
				finish();
			}
		});
		cutBitmap = cut(getIntent().getStringExtra("path"));
		if (cutBitmap == null) {
			Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		ImageView pic = (ImageView) findViewById(R.id.src_pic);
		pic.setImageBitmap(cutBitmap);
		Button sure = (Button) findViewById(R.id.cu_button);
		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	/**
	 * The centred square of the image, scaled to SIZE x SIZE; null when the file is no image.
	 */
	private Bitmap cut(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// A bounds-only decode fills outWidth and outHeight without allocating pixels; for a file
		// that is not an image they are not positive, and the side check catches that.
		BitmapFactory.decodeFile(path, opts);
		int side = Math.min(opts.outWidth, opts.outHeight);
		if (side <= 0) {
			return null;
		}
		// A camera photo is decoded at the largest power-of-two reduction that still leaves SIZE
		// pixels on its short side.
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = 1;
		// For example, with a 3000 x 4000 photo the side is 3000: 1500, 750 and 375 pass, 187
		// fails, so the sample is 8 and the short side decodes to 375.
		while (side / (opts.inSampleSize * 2) >= SIZE) {
			opts.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null) {
			return null;
		}
		int s = Math.min(bitmap.getWidth(), bitmap.getHeight());
		// The offsets centre the square; a 375 x 500 decode gives s 375, cut from (0, 62).
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - s) / 2,
				(bitmap.getHeight() - s) / 2, s, s);
		// Because the loop stops at SIZE or more, a large image is scaled down to exactly SIZE
		// here, and one already smaller than SIZE is scaled up.
		return Bitmap.createScaledBitmap(square, SIZE, SIZE, true);
	}

	/**
	 * Writes the cropped image as a new JPEG in the cache directory and returns its path.
	 */
	private void save() {
		// A new name each time, so an image cached under an older path is never shown instead.
		File file = new File(getCacheDir(), "avatar_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			cutBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			// On failure the screen stays open, so the user can press confirm again.
			Toast.makeText(this, "头像保存失败", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent data = new Intent();
		data.putExtra("newimage", file.getAbsolutePath());
		setResult(RESULT_OK, data);
		finish();
	}
}
