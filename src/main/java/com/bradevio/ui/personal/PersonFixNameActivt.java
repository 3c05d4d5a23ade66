/*
 * Lets the user change their nickname. Tapping the save text trims the input and rejects anything
 * outside 1 to 20 characters with a toast. Otherwise a worker thread calls
 * PersonMediator.fixPersonDetail with the saved token, the name and null as the third argument. If
 * that call returns without an exception, the worker posts message 1 to mHandler, which saves the
 * name with setNickName and closes the screen. If it throws, the trace is printed and the screen
 * stays open.
 */
package com.bradevio.ui.personal;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradevio.R;
import com.bradevio.rest.PersonMediator;
import com.bradevio.ui.ActivitySuport;
import com.bradevio.util.SharePreferenceUtil;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public class PersonFixNameActivt extends ActivitySuport {

	private EditText nameEditText;
	/**
	 * Written on the main thread before the worker starts and read again in mHandler, so the name
	 * saved locally is the one that was sent.
	 */
	private String name;
	private PersonMediator medator;
	private String token;
	private SharePreferenceUtil util;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				util.setNickName(name);
				finish();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		medator = new PersonMediator();
		setContentView(R.layout.activity_person_fix_name);

		util = new SharePreferenceUtil(this);
		TextView tv = (TextView) findViewById(R.id.sava_text);
		nameEditText = (EditText) findViewById(R.id.name_eidttext);
		ImageView iv = (ImageView) findViewById(R.id.img_back);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		token = SharePreferenceUtil.getToken(this);

		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Trimming happens before the length checks, so input made only of spaces has
				// length 0 and takes the second branch.
				name = nameEditText.getText().toString().trim();

				if (name.length() > 20) {
					Toast.makeText(getApplicationContext(), "请输入1到20个字的昵称",
							Toast.LENGTH_LONG).show();
				}else if(name.length() < 1){
					Toast.makeText(getApplicationContext(), "请输入1到20个字的昵称",
							Toast.LENGTH_LONG).show();
				}
				else {

					Thread t = new Thread(new Runnable() {

						@Override
						public void run() {

							try {
								medator.fixPersonDetail(token,
										name, null);
								Message msg = new Message();
								msg.what = 1;
								mHandler.sendMessage(msg);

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
		});
	}
}
