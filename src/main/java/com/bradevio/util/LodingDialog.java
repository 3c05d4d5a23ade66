/*
 * Loading dialog with its own style and layout that a touch outside cannot dismiss, while the back
 * key still cancels it as Dialog allows by default.
 */
package com.bradevio.util;

import android.app.Dialog;
import android.content.Context;

import com.bradevio.R;

/**
 * 加载中的对话框：转圈和一行提示文字（tipTextView）
 */
public class LodingDialog extends Dialog {

	public LodingDialog(Context context) {
		super(context, R.style.loading_dialog);
		setContentView(R.layout.loaddingdialog_layout);
		setCanceledOnTouchOutside(false);
	}
}
