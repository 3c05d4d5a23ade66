/*
 * A confirm dialog filled in on each show call: the layout is set again, the texts and the ok
 * listener are applied, and cancel is wired to dismiss.
 */
package com.bradevio.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bradevio.R;

/**
 * 提示框：标题、内容、确定和取消两个按钮。确定只执行传入的监听（调用方自己dismiss），取消关闭提示框
 */
public class ShowDialog extends Dialog {

	public ShowDialog(Context context, int theme) {
		super(context, theme);
	}

	public void show(String title, String message, String okText, String cancelText, View.OnClickListener okListener) {
		// Setting the content view anew on each call replaces the views from the previous call, so
		// no listener from an earlier show survives.
		setContentView(R.layout.my_tips_dialog);
		((TextView) findViewById(R.id.dialog_tile_text)).setText(title);
		((TextView) findViewById(R.id.dialog_text)).setText(message);
		Button ok = (Button) findViewById(R.id.okButton);
		ok.setText(okText);
		ok.setOnClickListener(okListener);
		Button cancel = (Button) findViewById(R.id.cancelButton);
		cancel.setText(cancelText);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		show();
	}
}
