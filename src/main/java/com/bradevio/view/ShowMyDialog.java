/*
 * Keeps at most one loading dialog in a static field: show first dismisses the current one, then
 * builds a new one with the message.
 */
package com.bradevio.view;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.bradevio.R;
import com.bradevio.util.LodingDialog;

/**
 * 全局的加载框：同一时间只显示一个，新的替换旧的；没有显示时dismiss什么也不做
 */
public class ShowMyDialog {

	private static Dialog dialog;

	public static void show(String msg, Activity activity) {
		dismiss();
		// The new dialog's view must hold a TextView with id tipTextView, which is filled with
		// msg.
		dialog = new LodingDialog(activity);
		((TextView) dialog.findViewById(R.id.tipTextView)).setText(msg);
		dialog.show();
	}

	public static void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}
}
