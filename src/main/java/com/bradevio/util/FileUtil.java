/*
 * Resolves file paths on device storage and produces small JPEG thumbnails of images. getTempFile
 * builds paths under a bradevio folder in external storage and creates the subfolder on demand.
 * getThumbnailFile decodes an image through decodeFile, which subsamples it toward a 480x800
 * bound, then writes it through getTempFile into the thumbnails folder. getFile creates the parent
 * folders of any path, and readStream reads a whole stream into a byte array. The static block
 * picks a default storage root when the class loads: external storage if it is mounted, otherwise
 * the data directory.
 */
package com.bradevio.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

	public static final String Path_camera = "camera";
	public static final String Path_thumbnails = ".thumbnails";

	public static final String Path_down = "down";
	public static final String Path_image = "image";
	/**
	 * Computed once when the class loads and ends in a slash, so a folder name such as
	 * Path_thumbnails can be appended to it directly.
	 */
	private static final String Path_dir = Environment
			.getExternalStorageDirectory().getAbsoluteFile() + "/bradevio/";

	/**
	 * 获取文件
	 * 
	 * @param path
	 * @return
	 */
	public static File getFile(String path) {
		File f = new File(path);
		// The path needs a parent part; for a bare name such as "a.txt", getParentFile returns
		// null.
		if (!f.getParentFile().exists()) {
			f.getParentFile().mkdirs();
		}
		return f;
	}

	public byte[] readStream(InputStream inStream) throws IOException {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[512];
		int len = -1;
		// Reads until read returns -1, copying only the len bytes filled each time; both streams
		// are then closed, including the caller's inStream.
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.flush();
		byte[] data = outStream.toByteArray();
		outStream.close();
		inStream.close();
		return data;
	}

	/**
	 * 获取缓存文件
	 * 
	 * @param dir
	 * @param fileName
	 * @return
	 */
	public static File getTempFile(String dir, String fileName) {
		File file = null;
		if (Path_dir != null) {
			file = new File(Path_dir + dir);
			if (!file.exists()) {
				// A false from mkdirs is only logged, even when another thread has just created
				// the folder, and the File is returned either way.
				synchronized (FileUtil.class) {
					if (!file.mkdirs()) {
						Log.i("tag", "mkdirs false " + file.getAbsolutePath());
					}
				}
			}
		}
		return new File(file, fileName);
	}

	/**
	 * Writes a JPEG at quality 30 into the thumbnails directory under the original name, so two
	 * originals with the same name share one thumbnail. Null when the original can't be decoded.
	 */
	public static File getThumbnailFile(String oldFile) {

		File origFile = new File(oldFile);
		Bitmap customizedBitmap = decodeFile(origFile);
		if (customizedBitmap == null) {
			return null;
		}
		File file = getTempFile(Path_thumbnails, origFile.getName());

		FileOutputStream oStream = null;
		try {
			// createNewFile returns false if the file already exists, but FileOutputStream
			// truncates it anyway, so an older thumbnail with the same name is overwritten.
			file.createNewFile();
			oStream = new FileOutputStream(file);
			customizedBitmap.compress(Bitmap.CompressFormat.JPEG, 30, oStream);
			oStream.flush();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (oStream != null) {
				try {
					oStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return file;
	}

	private static Bitmap decodeFile(File f) {
		Bitmap b = null;

		int IMAGE_MAX_SIZE_WIDTH = 480;
		int IMAGE_MAX_SIZE_HEIGHT = 800;
		int width = IMAGE_MAX_SIZE_WIDTH;
		int high = IMAGE_MAX_SIZE_HEIGHT;
		try {

			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			FileInputStream fis = new FileInputStream(f);
			// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
			// are kept, so the stream is reopened below for the real decode.
			BitmapFactory.decodeStream(fis, null, o);
			fis.close();

			int scale = 1;
			int width_tmp = o.outWidth;
			int height_tmp = o.outHeight;
			// The loop halves both sides while either half still reaches its bound; for example,
			// 1920x1080 becomes 960x540 with scale 2, then 480x270 with scale 3, then stops
			// because 240 < 480 and 135 < 800.
			while (true) {
				if (width_tmp / 2 >= width || height_tmp / 2 >= high) {
					width_tmp /= 2;
					height_tmp /= 2;
					scale++;
				} else {
					break;
				}
			}

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;

			fis = new FileInputStream(f);
			b = BitmapFactory.decodeStream(fis, null, o2);
			fis.close();
		} catch (IOException e) {
		}
		// Stays null after an IOException or when decodeStream cannot decode the file, and
		// getThumbnailFile treats that null as an image it cannot read.
		return b;
	}

	// 文件存储根目录
	public static String SDCARD_PATH;
	// 文件默认存储的根目录(判断内/外部）
	public static String DEFAULT_STORAGE_DIRECTORY;
	public static String MEMORY_STORAGE_DIRECTORY;
	static {
		// Only one branch runs, so either SDCARD_PATH or MEMORY_STORAGE_DIRECTORY stays null;
		// DEFAULT_STORAGE_DIRECTORY is always set.
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			SDCARD_PATH = android.os.Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			DEFAULT_STORAGE_DIRECTORY = SDCARD_PATH;
		} else {
			MEMORY_STORAGE_DIRECTORY = android.os.Environment
					.getDataDirectory().getAbsolutePath();
			DEFAULT_STORAGE_DIRECTORY = MEMORY_STORAGE_DIRECTORY;
		}
	}
}
