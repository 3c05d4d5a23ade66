/*
 * Runs the member sign-up screen: it checks the phone number, asks the server for a verification
 * code, counts down before another code may be requested, and submits the phone, password and
 * code. Network calls through PersonMediator run on plain threads and report to handler on the
 * main thread, with what=2 for the code reply and what=44 for the registration result, while
 * what=1 drives the one-second countdown. A registration result with no error text saves the
 * tokens and phone through SharePreferenceUtil, copies them into the static fields, then opens
 * MainActivity on tab 3 and closes this screen.
 */
package com.bradevio.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradevio.R;
import com.bradevio.rest.PersonMediator;
import com.bradevio.ui.bean.RegistBean;
import com.bradevio.util.ProgressDialogUtil;
import com.bradevio.util.SharePreferenceUtil;
import com.bradevio.view.ShowMyDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;

public class RegistActivity extends Activity implements View.OnClickListener {
	private RegistModle rm;
	private TextView agree;
	/**
	 * These three are set only by a successful registration (case 44). They stay null until then,
	 * and again after a logout in SettingActivity.
	 */
	public static String refretokens;
	public static String tokenS;
	public static String urls;
	public SharePreferenceUtil spUtil;
	private String pw;
	private ProgressDialogUtil progressDialog;
	private EditText inputvalidation;
	private EditText password;
	private EditText confirmpassword;
	private Button submit;
	private CheckBox registBox;
	private ImageView back;
	private TextView registtitle, agreement, time, inputvalidationbt;
	private EditText phone;
	/**
	 * Seconds left in the resend countdown; a successful code request sets it to 59 before the
	 * first tick.
	 */
	private int recLen = 61;
	/**
	 * One mediator serves both the code request and the registration request.
	 */
	private PersonMediator mediator = new PersonMediator();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		spUtil = new SharePreferenceUtil(this);
		rm = new RegistModle();
		initView();
		setTitleName();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		progressDialog = new ProgressDialogUtil();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.regist_text_back);
		agreement = (TextView) findViewById(R.id.regist_tv_agreement);
		registtitle = (TextView) findViewById(R.id.regist_tv_title);
		registtitle.setText("会员注册");
		time = (TextView) findViewById(R.id.regist_inputvalidation_time);
		inputvalidationbt = (TextView) findViewById(R.id.regist_tv_inputvalidation);
		phone = (EditText) findViewById(R.id.regist_phone);
		inputvalidation = (EditText) findViewById(R.id.regist_inputvalidation);
		password = (EditText) findViewById(R.id.regist_password);
		registBox = (CheckBox) findViewById(R.id.regist_check);
		submit = (Button) findViewById(R.id.regist_submit);
		agree = (TextView) findViewById(R.id.regist_tv_agreement);
		submit.setOnClickListener(this);
		back.setOnClickListener(this);
		agreement.setOnClickListener(this);
		inputvalidationbt.setOnClickListener(this);
		rm.setPhone(phone.getText() + "");
	}

	private void setTitleName() {
		getIntent();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regist_text_back:
			// 返回跳转到登陆界面
			Intent loginIntent = new Intent();
			loginIntent.setClass(RegistActivity.this, LoginActivity.class);
			startActivity(loginIntent);
			RegistActivity.this.finish();
			break;
		case R.id.regist_tv_inputvalidation:
			// Checks run in order and stop at the first failure: empty input, a number equal to
			// the one saved through SharePreferenceUtil, then the format test of isMobileNum.
			final String codeMobile = phone.getText().toString().trim();
			if (codeMobile != null && !codeMobile.equals("")) {
				// 手机号已经存在
				if (codeMobile.equals(SharePreferenceUtil
						.getMoble(RegistActivity.this))) {
					Toast.makeText(RegistActivity.this, "手机号已经存在。",
							Toast.LENGTH_SHORT).show();
				}
				// 检测输入的手机号
				else if (!isMobileNum(codeMobile)) {
					Toast.makeText(RegistActivity.this, "请输入正确的手机号码",
							Toast.LENGTH_SHORT).show();
				} else {
					ShowMyDialog.show("获取验证码", RegistActivity.this);
					// The request runs off the main thread. Its result reaches the handler as
					// what=2. If it throws, what=2 comes with no reply, which only closes the
					// dialog.
					Thread t = new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								String reply = mediator.getRegisCode(codeMobile);
								Message msg = new Message();
								msg.obj = reply;
								msg.what = 2;
								handler.sendMessage(msg);
							} catch (ClientProtocolException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(2);
							} catch (IOException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(2);
							}
						}
					});
					t.start();
				}
			} else {
				Toast.makeText(RegistActivity.this, "请输入手机号码",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.regist_tv_agreement:
			Intent intent = new Intent();
			intent.setClass(RegistActivity.this, AgreementActivity.class);
			startActivity(intent);
			break;
		case R.id.regist_submit:
			// Repeats the phone checks of the code request, then requires a code, a password that
			// matches the pattern below, and a ticked agreement box; the request is sent only when
			// every check passes.
			pw = password.getText().toString().trim();
			final String mobile = phone.getText().toString().trim();
			if (mobile != null && !mobile.equals("")) {
				if (mobile.equals(SharePreferenceUtil
						.getMoble(RegistActivity.this))) {
					Toast.makeText(RegistActivity.this, "手机号已经存在。",
							Toast.LENGTH_SHORT).show();
				} else if (!isMobileNum(mobile)) {
					Toast.makeText(RegistActivity.this, "请输入正确的手机号码",
							Toast.LENGTH_SHORT).show();
				} else if (inputvalidation.getText().toString().equals("")
						|| inputvalidation.getText().toString() == null) {
					Toast.makeText(RegistActivity.this, "请输入验证码",
							Toast.LENGTH_SHORT).show();
				} else if (pw.equals("") || pw == null) {
					Toast.makeText(RegistActivity.this, "请输入密码",
							Toast.LENGTH_SHORT).show();
				} else if (!pw.matches("^[a-zA-Z0-9]{6,32}$")) {
					Toast.makeText(RegistActivity.this, "请输入6-32位英文字母、数字",
							Toast.LENGTH_SHORT).show();
				} else if (!registBox.isChecked()) {
						Toast.makeText(
								RegistActivity.this,
								this.getResources().getString(
										R.string.regist_checkbox),
								Toast.LENGTH_SHORT).show();
					}
					else {
						// No progress dialog is shown for this request; on an exception nothing is
						// posted to the handler, so the screen stays as it is.
						Thread t = new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Message msg = new Message();
									msg.what = 44;
									msg.obj = mediator.registUser(mobile, pw,
											inputvalidation.getText()
													.toString());
									handler.sendMessage(msg);
								} catch (ClientProtocolException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						});
						t.start();
					}
			} else {
				Toast.makeText(RegistActivity.this, "请输入手机号码",
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * 手机号验证
	 * 
	 * @param mobiles
	 * @return 验证通过返回true
	 */
	public boolean isMobileNum(String mobiles) {
		// Only length and first character are checked: "13800000000" passes, while a 10-character
		// value or one starting with 2 fails.
		if (mobiles.length() != 11) {
			return false;
		}
		String tmp = (String) mobiles.subSequence(0, 1);
		if (!tmp.equals("1")) {
			return false;
		}
		return true;
	}

	// 倒计时及网络请求结果处理
	final Handler handler = new Handler() {
		// Every branch runs on the main thread, so it may touch the views; the worker threads only
		// post messages here.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Each tick lowers recLen by one, shows it and schedules the next tick one second
			// later; starting from 59 it takes 59 ticks to reach 0, when the countdown text hides
			// and the code button returns labelled as a resend button.
			case 1:
				recLen--;
				time.setText(recLen + "秒后重发");
				if (recLen > 0) {
					Message message = handler.obtainMessage(1);
					handler.sendMessageDelayed(message, 1000);
				} else {
					time.setVisibility(View.GONE);
					inputvalidationbt.setVisibility(View.VISIBLE);
					inputvalidationbt.setText("重新获取");
				}
				break;
			case 2:
				String message = (String) msg.obj;
				ShowMyDialog.dismiss();
				System.out.println(message);
				String errorMsg = null;
				if (message != null && !message.equals("")) {
					// A reply containing the success text starts the countdown at 59 and hides the
					// code button; processing then continues into the JSON step below.
					if (message.contains("发送成功")) {
						recLen = 59;
						time.setVisibility(View.VISIBLE);
						time.setText(recLen + "秒后重发");
						inputvalidationbt.setVisibility(View.GONE);
						Message message2 = handler.obtainMessage(1);
						handler.sendMessageDelayed(message2, 1000);
					} else if (message.contains("注册验证码")) {
						Toast.makeText(getApplicationContext(), "注册验证码发送失败。",
								Toast.LENGTH_LONG).show();
						break;
					}
				}
				// 显示返回结果中的message信息
				if (message != null && !message.equals("")) {
					JSONArray ja;
					try {
						// The body is expected to be a JSON array whose first object holds
						// "message". If parsing fails, errorMsg stays null and no toast is shown.
						ja = new JSONArray(message);
						errorMsg = ja.getJSONObject(0).optString("message");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (errorMsg != null && !errorMsg.equals(""))
						Toast.makeText(getApplicationContext(), errorMsg,
								Toast.LENGTH_LONG).show();
				}
				break;
			// The RegistBean fields message and mobiles carry error text; when either is non-empty
			// it is shown and the user stays on this screen, with mobiles taking precedence when
			// both are set.
			case 44:
				RegistBean user = (RegistBean) msg.obj;
				if (user.getMessage() != null && !user.getMessage().equals("")
						&& user.getMobiles() != null
						&& !user.getMobiles().equals("")) {
					// Shows the text between the first and last double quote, so the value needs
					// at least one quoted part; for ["xyz"] indexOf gives 1 and lastIndexOf gives
					// 5, and substring(2, 5) yields xyz.
					String quoted = user.getMobiles().substring(
							user.getMobiles().indexOf("\"") + 1,
							user.getMobiles().lastIndexOf("\""));
					Toast.makeText(RegistActivity.this, quoted, Toast.LENGTH_LONG)
							.show();
				} else if (user.getMessage() != null
						&& !user.getMessage().equals("")) {
					String quoted = user.getMessage().substring(
							user.getMessage().indexOf("\"") + 1,
							user.getMessage().lastIndexOf("\""));
					Toast.makeText(RegistActivity.this, quoted, Toast.LENGTH_LONG)
							.show();
				} else if (user.getMobiles() != null
						&& !user.getMobiles().equals("")) {
					String quoted = user.getMobiles().substring(
							user.getMobiles().indexOf("\"") + 1,
							user.getMobiles().lastIndexOf("\""));
					Toast.makeText(RegistActivity.this, quoted, Toast.LENGTH_LONG)
							.show();
				} else {
					// A new instance binds the shared editor to the session file for the tokens.
					spUtil = new SharePreferenceUtil(RegistActivity.this);
					// Saves the access and refresh tokens and the phone number, while the static
					// fields hold the same tokens and the avatar URL for other screens during this
					// run.
					spUtil.setToken(user.getAccess_token());
					spUtil.setRefreshToken(user.getRefresh_token());
					SharePreferenceUtil.setMoble(RegistActivity.this,
							user.getMobile());
					tokenS = user.getAccess_token();
					urls = user.getAvator_url();
					refretokens = user.getRefresh_token();
					Intent intent = new Intent();
					// Index 3 makes MainActivity open its personal center tab, through onCreate on
					// a fresh start or onNewIntent when it is reused.
					intent.putExtra("index", 3);
					intent.setClass(RegistActivity.this, MainActivity.class);
					startActivity(intent);
					RegistActivity.this.finish();
				}
				break;
			}
		}
	};
}
