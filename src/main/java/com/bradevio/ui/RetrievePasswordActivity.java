/*
 * Password reset screen: the user enters a phone number, requests a verification code, then
 * submits the code with a new password. The code request runs on a worker thread and hands its
 * reply to the handler as message 11; a successful send starts a countdown of message 1 ticks that
 * repost themselves each second until the resend control comes back. Submitting checks the phone,
 * code and password locally, then sends an HTTP PUT to the findpwd endpoint. On success it stores
 * the returned access token and returns to the login screen. The progress dialog is created in
 * onResume and closed in onPause or in the request callbacks, so onClick depends on onResume
 * having already run.
 */
package com.bradevio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.bradevio.config.urlconfig;
import com.bradevio.R;
import com.bradevio.rest.PersonMediator;
import com.bradevio.ui.bean.UserBean;
import com.bradevio.util.ProgressDialogUtil;
import com.bradevio.util.SSLSocketFactoryUtil;
import com.bradevio.util.SharePreferenceUtil;
import com.bradevio.view.ShowMyDialog;

import java.io.IOException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 找回密码
 * 
 */
public class RetrievePasswordActivity extends ActivitySuport implements
		OnClickListener {

	private ImageView back;
	private TextView time;
	private TextView number;
	private TextView inputvalidationbt;
	private EditText password;
	private EditText inputvalidation;
	private Button submit;
	private SharePreferenceUtil shareUtil;
	private ProgressDialogUtil progressDialog;
	/**
	 * Seconds left before a resend is allowed, shared by both handler cases; message 11 resets it
	 * to 59 before the countdown starts, so the starting 61 is never shown.
	 */
	private int recLen = 61;// 计时
	private PersonMediator mediator = new PersonMediator();

	/**
	 * Built as a field initializer with the no-argument constructor, so it binds to the looper of
	 * the thread constructing the activity, and both cases run there and may touch views.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Starting from 59, the labels read 58, 57 and so on, one per second; when the
				// count reaches 0 the timer label is hidden and the resend control reappears.
				recLen--;
				time.setText(recLen + "秒后重发");
				if (recLen > 0) {
					Message message = handler.obtainMessage(1);
					handler.sendMessageDelayed(message, 1000);
				} else {
					time.setVisibility(View.GONE);
					inputvalidationbt.setVisibility(View.VISIBLE);
					inputvalidationbt.setText("重新发送");
				}
				break;
			case 11:
				String reply = (String) msg.obj;
				ShowMyDialog.dismiss();
				String errorMsg = null;
				// A send counts as successful only when the raw reply contains that text; any
				// other non-empty reply is read as a JSON array whose first object's "message" is
				// toasted, and an empty reply from a failed request only closes the dialog.
				if (reply != null && !reply.equals("") && reply.contains("发送成功")) {
					recLen = 59;
					time.setVisibility(View.VISIBLE);
					time.setText(recLen + "秒后重发");
					// Hiding the resend control while the countdown runs keeps a second request,
					// and a second chain of ticks, from starting.
					inputvalidationbt.setVisibility(View.GONE);
					Message message = handler.obtainMessage(1);
					handler.sendMessageDelayed(message, 1000);
				} else if (reply != null && !reply.equals("")) {
					try {
						// If the reply is not a JSON array, errorMsg stays null and no toast
						// appears.
						errorMsg = new JSONArray(reply).getJSONObject(0)
								.optString("message");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (errorMsg != null && !errorMsg.equals("")) {
						Toast.makeText(getApplicationContext(), errorMsg,
								Toast.LENGTH_LONG).show();
					}
				}

				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_retrievepassword);
		shareUtil = new SharePreferenceUtil(this);
		initView();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		back = (ImageView) findViewById(R.id.regist_iv_back);
		number = (TextView) findViewById(R.id.retrievepassword_number);
		time = (TextView) findViewById(R.id.retrievepassword_inputvalidation_time);
		inputvalidationbt = (TextView) findViewById(R.id.retrievepassword_tv_inputvalidation);
		password = (EditText) findViewById(R.id.retrievepassword_password);
		inputvalidation = (EditText) findViewById(R.id.retrievepassword_inputvalidation);
		submit = (Button) findViewById(R.id.retrievepassword_submit);
		back.setOnClickListener(this);
		submit.setOnClickListener(this);
		inputvalidationbt.setOnClickListener(this);
	};

	/**
	 * 创建进度条
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// A new helper is made on every resume, replacing the one used before the pause.
		progressDialog = new ProgressDialogUtil();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	/**
	 * 按钮点击事件
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regist_iv_back:// 返回
			// Back explicitly starts the login screen and finishes this one instead of popping the
			// back stack.
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.retrievepassword_tv_inputvalidation:
			String codeMobile = number.getText().toString().trim();
			if (codeMobile == null || codeMobile.equals("")) {
				Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!isMobileNum(codeMobile)) {
				Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				return;
			}
			// Opened before the worker starts and dismissed only by message 11, which the worker
			// posts on both the success and exception paths.
			ShowMyDialog.show("获取验证码", this);
			// The request runs off the main thread, and its reply goes back through the handler as
			// message 11. An exception posts message 11 with no reply, which only closes the dialog.
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String reply = mediator.getFindCode(codeMobile);
						Message message = new Message();
						message.what = 11;
						message.obj = reply;
						handler.sendMessage(message);

					} catch (ClientProtocolException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(11);
					} catch (IOException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(11);
					}
				}
			});
			t.start();
			break;
		case R.id.retrievepassword_submit:
			String phone = number.getText().toString().trim();
			if (phone == null || phone.equals("")) {
				Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!isMobileNum(phone)) {
				Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				return;
			}
			String validation = inputvalidation.getText().toString().trim();
			if (validation == null || validation.equals("")) {
				Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
				return;
			}
			String pw = password.getText().toString().trim();
			if (pw == null || pw.equals("")) {
				Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
				return;
			}
			// The password is checked in this order: more than 32 characters, then 5 or fewer,
			// then the letters-and-digits pattern. For example, "abc12" fails the length check and
			// "abc123!" fails the pattern.
			if (pw.length() > 32) {
				Toast.makeText(this, "请输入6-32位英文字母、数字", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			if (pw.length() > 5) {
				if (pw.matches("^[a-zA-Z0-9]{6,32}$")) {
					// The dialog stays up until a request callback or onPause closes it.
					progressDialog.creatProgressDialog(this).show();
					sendHttp(phone, pw, validation);
				} else {
					Toast.makeText(this, "请输入6-32位英文字母、数字",
							Toast.LENGTH_SHORT).show();
					return;
				}
			} else {
				Toast.makeText(this, "请输入6-32位英文字母、数字", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			break;
		}
	}

	/**
	 * 发起网络请求，重置密码
	 * 
	 * @param phone
	 *            手机号码
	 * @param pw
	 *            密码
	 * @param validation
	 *            验证码
	 */
	private void sendHttp(String phone, String pw, String validation) {
		FinalHttp fh = new FinalHttp();
		// The request uses whichever FinalHttp instance the utility returns, not the one just
		// created.
		fh = SSLSocketFactoryUtil.getNewFinalHttp(fh);
		AjaxParams params = new AjaxParams();
		params.put("mobile", phone);
		params.put("password", pw);
		params.put("verifycode", validation);
		// Sends mobile, password and verifycode as form parameters, using HTTP PUT to the base URL
		// plus "findpwd".
		fh.put(urlconfig.HTTPTITLE + "findpwd", params,
				new AjaxCallBack<Object>() {
					public void onSuccess(Object t) {
						super.onSuccess(t);
						Toast.makeText(RetrievePasswordActivity.this,
								"密码修改成功，请重新登录", Toast.LENGTH_SHORT).show();
						Log.i("Info", "findpwd success");
						progressDialog.closeProgressDialog();
						Gson gson = new Gson();
						// The reply's string form is parsed as a UserBean, and its access token is
						// saved before moving to the login screen.
						UserBean userBean = gson.fromJson(t.toString(),
								UserBean.class);
						shareUtil.setToken(userBean.getAccess_token());
						Intent intent = new Intent();
						intent.setClass(RetrievePasswordActivity.this,
								LoginActivity.class);
						startActivity(intent);
						finish();
					};

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						// With a null or empty message nothing is shown and the dialog stays open
						// until onPause closes it.
						if (strMsg != null && !strMsg.equals("")) {
							progressDialog.closeProgressDialog();
							Log.i("Info", "1111111111111111" + strMsg);
							// The status is read from the second colon-separated field; for
							// "x:422" parts[1] is "422", which is reported as a wrong code, and
							// anything else as a network failure.
							String[] parts = strMsg.split(":");
							if (parts.length >= 2) {
								if (parts[1].equals("422")) {
									Toast.makeText(
											RetrievePasswordActivity.this,
											"请输入正确的验证码", Toast.LENGTH_SHORT)
											.show();
								} else {
									Toast.makeText(
											RetrievePasswordActivity.this,
											"网络连接失败，请稍后再试",
											Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(RetrievePasswordActivity.this,
										"网络连接失败，请稍后再试", Toast.LENGTH_SHORT)
										.show();
							}
						}
					};
				});
	}

	/**
	 * 判断手机格式是否正确
	 * 
	 * @param mobiles
	 *            手机号码
	 * @return
	 */
	boolean isMobileNum(String mobiles) {
		// Only the length (exactly 11) and a leading "1" are checked; the other characters are not
		// examined.
		if (mobiles.length() == 11
				&& mobiles.subSequence(0, 1).equals("1")) {
			return true;
		}
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// progressDialog is always set by then, because onResume runs before any pause.
		progressDialog.closeProgressDialog();
	}
}
