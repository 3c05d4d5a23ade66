/*
 * Shows a single message passed in through the launching Intent and tells the server it has been
 * read. onCreate fills in the date and body first, then sends the read mark on a background
 * thread, so the page shows even if the network call fails.
 */
package com.bradevio.ui.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradevio.R;
import com.bradevio.rest.PersonMediator;
import com.bradevio.ui.ActivitySuport;
import com.bradevio.ui.bean.MessageBean;
import com.bradevio.util.SharePreferenceUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;

/**
 * 消息详情
 */
public class MessageDetailActivity extends ActivitySuport {

	private PersonMediator mediator;
	private String token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail);
		mediator = new PersonMediator();
		token = SharePreferenceUtil.getToken(this);
		TextView tv = (TextView) findViewById(R.id.regist_tv_title);
		tv.setText("消息详细信息");
		ImageView iv = (ImageView) findViewById(R.id.regist_text_back);
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		final TextView body = (TextView) findViewById(R.id.content_text);
		final TextView time = (TextView) findViewById(R.id.time_text);
		// The extra "message" must hold a MessageBean, because its date, body and id are read with
		// no null check.
		final MessageBean messBean = (MessageBean) getIntent()
				.getSerializableExtra("message");

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// getDate() is parsed as seconds and multiplied by 1000 to get the milliseconds Date
		// expects. For example, "1500" becomes 1500000 ms. Only the year, month and day are shown.
		// A date that is not numeric throws NumberFormatException.
		time.setText(sdf.format(new Date(
				Long.parseLong(messBean.getDate()) * 1000)));
		body.setText(messBean.getBody());
		// Runs off the main thread. Network errors are only printed, so the user never learns
		// whether the read mark was stored.
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					mediator.readMessage(token, messBean.getId());
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		});
		t.start();

	}

}
