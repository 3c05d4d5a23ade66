/*
 * Shows one loading dialog at a time through a static field that every instance shares: creating a
 * new one first closes the old one, and closing always clears the field.
 */
package com.bradevio.util;

import android.app.Dialog;
import android.content.Context;

/**
 * 请求时的加载框。creatProgressDialog直接显示并返回它（有的调用再.show()也无妨）；
 * 对话框是静态的，所以任何实例的closeProgressDialog都能关掉它（适配器里每次getView都会新建实例）
 */
public class ProgressDialogUtil {

	private static Dialog dialog;

	public Dialog creatProgressDialog(Context context) {
		closeProgressDialog();
		dialog = new LodingDialog(context);
		dialog.show();
		return dialog;
	}

	public void closeProgressDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}
}
