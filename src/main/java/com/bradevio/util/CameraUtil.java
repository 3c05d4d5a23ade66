/*
 * Opens the system camera so that the photo is written to a given file. An instance must be built
 * first, because it stores the activity that starts the camera and later receives onActivityResult
 * with the request code.
 */
package com.bradevio.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 调用系统相机拍照，照片存到给定路径，结果回到传入Activity的onActivityResult
 */
public class CameraUtil {
	/**
	 * Request code of startCamera; startCameraLable uses lable + 3 (1 处方 → 4, 2 X光 → 5,
	 * 3 核磁 → 6, 4 CT → 7, 5 其他 → 8), as PatientRecordsActivity.onActivityResult reads them.
	 */
	public static final int REQUEST_CAMERA = 1;
	/**
	 * Set by the constructor; the static startCamera starts the camera from it.
	 */
	private static Activity activity;

	public CameraUtil(Activity activity) {
		CameraUtil.activity = activity;
	}

	/**
	 * 拍照(病历)
	 */
	public static void startCamera(String filePath) {
		start(filePath, REQUEST_CAMERA);
	}

	/**
	 * 拍照，lable区分是哪一类图片
	 */
	public void startCameraLable(String filePath, int lable) {
		start(filePath, lable + 3);
	}

	private static void start(String filePath, int requestCode) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera write the full picture to that file instead of returning a
		// small thumbnail in the result.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(filePath)));
		activity.startActivityForResult(intent, requestCode);
	}
}
