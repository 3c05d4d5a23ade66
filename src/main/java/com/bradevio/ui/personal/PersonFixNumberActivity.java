/*
 * Binds a new mobile number to the account in two steps. The code button checks the number, shows
 * a dialog and runs PersonMediator.sendTel on a worker thread. The reply goes back to handler,
 * which shows any server message and starts a countdown on codeButton. The finish button checks
 * the number and the code, then sends a FinalHttp PUT with the token, the number and the code. On
 * success it saves the number locally and closes the screen. onStop saves the countdown state to
 * the "time" preferences and onResume reads it back, so a countdown can resume after the screen
 * returns.
 */
package com.bradevio.ui.personal;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradevio.R;
import com.bradevio.conn.HttpPath;
import com.bradevio.rest.PersonMediator;
import com.bradevio.ui.ActivitySuport;
import com.bradevio.util.CommonUtils;
import com.bradevio.util.SharePreferenceUtil;
import com.bradevio.util.TimeCount;
import com.bradevio.util.VerifyUtil;
import com.bradevio.view.ShowMyDialog;

import java.io.IOException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonFixNumberActivity extends ActivitySuport implements
		View.OnClickListener {

	private EditText telText, codeText, passwordText;
	private Button codeButton, finishButton;
	/**
	 * Replaced in onResume and again after each sendTel reply; onStop reads getTimeNum from it,
	 * relying on onResume having assigned it first.
	 */
	private TimeCount timeCount;
	private PersonMediator mediator = new PersonMediator();
	private String telNumber;
	private String token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_reset_number);

		telText = (EditText) findViewById(R.id.reset_tel_edittext);
		codeText = (EditText) findViewById(R.id.reset_code_edittext);

		TextView tv = (TextView) findViewById(R.id.regist_tv_title);
		tv.setText("绑定手机号");
		codeButton = (Button) findViewById(R.id.reset_code_button);
		finishButton = (Button) findViewById(R.id.reset_password_finish_button);
		finishButton.setOnClickListener(this);
		codeButton.setOnClickListener(this);

		token = SharePreferenceUtil.getToken(this);

		ImageView iv = (ImageView) findViewById(R.id.regist_text_back);
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.reset_code_button:

			telNumber = telText.getText().toString().trim();

			if (CommonUtils.isFastDoubleClick()) {
				return;
			}

			if (VerifyUtil.isEmptyStr(telNumber)) {
				Toast.makeText(PersonFixNumberActivity.this, "请输入手机号码",
						Toast.LENGTH_LONG).show();
				return;
			}

			else if (telNumber.length() == 11
					&& telNumber.substring(0, 1).equals("1")) {

				// This dialog is dismissed in handler case 10, which the worker posts after sendTel
				// returns, or in case 11, posted on a network error.
				ShowMyDialog.show("获取验证码", PersonFixNumberActivity.this);

				// sendTel blocks, so it runs off the main thread. The reply string goes to handler
				// as message 10 in obj.
				new Thread() {
					@Override
					public void run() {
						try {
							String data = mediator.sendTel(telNumber);
							Message msg = new Message();
							msg.obj = data;
							msg.what = 10;
							handler.sendMessage(msg);
							Log.e(telNumber, telNumber);
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(11);
						}
					}
				}.start();

			}

			else {
				// Reached when the number is not empty but is not 11 characters long or does not
				// start with "1"; for example "12345" fails on length.
				Toast.makeText(PersonFixNumberActivity.this, "请输入正确的手机号码",
						Toast.LENGTH_LONG).show();
				return;
			}
			break;

		case R.id.reset_password_finish_button:

			String code = codeText.getText().toString().trim();
			telNumber = telText.getText().toString().trim();
			// The same checks run in a fixed order: empty number, then the number's form, then an
			// empty code. The first check that fails shows its toast and returns before any
			// request is made.
			if (telNumber == null || telNumber.equals("")) {
				Toast.makeText(PersonFixNumberActivity.this, "请输入手机号码",
						Toast.LENGTH_LONG).show();
				return;
			} else if (telNumber.length() != 11
					|| !telNumber.substring(0, 1).equals("1")) {
				Toast.makeText(PersonFixNumberActivity.this, "请输入正确的手机号码",
						Toast.LENGTH_LONG).show();
				return;
			} else if (code == null || code.equals("")) {
				Toast.makeText(PersonFixNumberActivity.this, "请输入验证码",
						Toast.LENGTH_LONG).show();
				return;
			} else {
				FinalHttp http = new FinalHttp();
				AjaxParams params = new AjaxParams();
				params.put("access_token", token);
				params.put("mobile", telNumber);
				params.put("verifycode", code);

				http.put(HttpPath.getPersonFixNumber(), params,
						new AjaxCallBack<Object>() {
							@Override
							public void onFailure(Throwable t, String strMsg) {
								super.onFailure(t, strMsg);
								// Only a failure whose message contains "422" produces a toast;
								// any other failure passes without notice and the screen stays
								// open.
								if (strMsg.contains("422")) {
									Toast.makeText(PersonFixNumberActivity.this,
											"验证码验证错误", Toast.LENGTH_LONG)
											.show();
								}
							}

							@Override
							public void onSuccess(Object t) {
								super.onSuccess(t);

								// Saving the number here lets PersonnalDetailActivity show it,
								// since that screen reloads the mobile number in its onResume.
								SharePreferenceUtil.setMoble(
										PersonFixNumberActivity.this, telNumber);

								Toast.makeText(PersonFixNumberActivity.this,
										"绑定成功", Toast.LENGTH_LONG).show();

								PersonFixNumberActivity.this.finish();
							}
						});

			}

			break;
		}

	}

	/**
	 * Runs on the main thread for replies to sendTel. A null reply shows the "修改成功" toast; a
	 * network error (11) only closes the dialog with a failure toast.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			switch (msg.what) {
			case 10:

				String data = (String) msg.obj;
				ShowMyDialog.dismiss();
				if (data != null) {
					try {
						// The reply is parsed first as an array and then as an object, and at most
						// one parse can succeed. For an array reply, element 0's message is shown,
						// the object parse throws, and no countdown starts. For an object reply,
						// the array parse throws and the second block handles it.
						JSONArray ja = new JSONArray(data);
						JSONObject obect = ja.getJSONObject(0);
						if (obect != null && !obect.equals("")) {
							if (!obect.optString("message").contains("验证码发送成功")) {
								Toast.makeText(
										PersonFixNumberActivity.this,
										obect.optString("message"),
										Toast.LENGTH_LONG).show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					try {
						JSONObject object = new JSONObject(data);
						if (object != null && !object.equals("")) {
							if (!object.optString("message").contains("验证码发送成功")) {
								Toast.makeText(
										PersonFixNumberActivity.this,
										object.optString("message"),
										Toast.LENGTH_LONG).show();
							}

							// Starts whenever the reply parses as an object, whether or not its
							// message reports success: 60000 ms counted in 1000 ms steps on
							// codeButton.
							timeCount = new TimeCount(60000, 1000, codeButton);
							timeCount.start();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(PersonFixNumberActivity.this, "修改成功",
							Toast.LENGTH_LONG).show();

				}
				break;
			case 11:
				ShowMyDialog.dismiss();
				Toast.makeText(PersonFixNumberActivity.this, "网络连接失败，请稍后再试",
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Missing keys fall back to 600 for the count and to the current time for the saved
		// moment, which makes the elapsed time 0. When the saved count is under 60, the count is
		// taken as seconds and the elapsed time is subtracted in milliseconds. For example, a
		// count of 40 with 15000 ms elapsed gives a 25000 ms countdown.
		SharedPreferences sp = getSharedPreferences("time", MODE_PRIVATE);
		// 获得存储的时间的最大值
		long timeNum = sp.getLong("COUNT_TIME_REST", 10 * 60);
		// 获得------存储的系统时间
		long mSavadTime = sp.getLong("CURRENT_TIME_REST",
				System.currentTimeMillis());
		// 获得当前系统时间
		long mCurrentTime = System.currentTimeMillis();
		// 计算减去的系统时间
		long mDiffTime = mCurrentTime - mSavadTime;
		// 判断剩下的时间是否大于60s,大于即为最大值，小于则执行剩下时间-减去的时间
		if (timeNum < 60) {
			timeCount = new TimeCount(timeNum * 1000 - mDiffTime, 1000,
					codeButton);
			timeCount.start();
		} else {
			// This timer is created but not started; it gives onStop an object to read getTimeNum
			// from.
			timeCount = new TimeCount(10 * 60 * 1000, 1000, codeButton);
		}

	}

	@Override
	public void onStop() {
		SharedPreferences sp = getSharedPreferences("time", MODE_PRIVATE);
		// Saves the wall-clock time next to the timer's remaining count so the next onResume can
		// subtract the time spent away.
		sp.edit().putLong("CURRENT_TIME_REST", System.currentTimeMillis()).commit();
		sp.edit().putLong("COUNT_TIME_REST", timeCount.getTimeNum()).commit();
		super.onStop();
	}

}
