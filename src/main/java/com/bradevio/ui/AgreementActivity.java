/*
 * Shows the user agreement page: the text comes from the layout, the title is set here, and the
 * back arrow finishes the activity.
 */
package com.bradevio.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradevio.R;

/**
 * 用户协议：注册页面点击协议进入，协议文字在布局中，返回箭头关闭本页。
 */
public class AgreementActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before the content is set, so this call comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);
		TextView tv = (TextView) findViewById(R.id.regist_tv_title);
		tv.setText("用户协议");
		ImageView back = (ImageView) findViewById(R.id.regist_text_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
