/*
 * Login screen that checks the phone number and password locally, posts them to the login
 * endpoint, and on success saves the returned tokens, avatar URL, nick name and mobile number in
 * shared preferences before closing. A progress dialog is shown while the request runs and is
 * closed on success, on failure or on pause. Register and forgot-password open their screens and
 * close this one, while back just closes it. The login_type extra is read on every resume, with
 * "home" used when it is absent or empty.
 */
package com.bradevio.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.bradevio.config.urlconfig;
import com.bradevio.MyApplication;
import com.bradevio.R;
import com.bradevio.ui.bean.UserBean;
import com.bradevio.util.ProgressDialogUtil;
import com.bradevio.util.SSLSocketFactoryUtil;
import com.bradevio.util.SharePreferenceUtil;
import com.bradevio.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class LoginActivity extends Activity implements View.OnClickListener {
	private ImageView back;
	private TextView regist, forgetpassword;
	private EditText phonenumber, passwordet;
	private Button login;
	private Intent intent;
	private TextView newuser;
	private String type;
	private SharePreferenceUtil shareUtil;
	private MyApplication app;
	private String where;
	private ProgressDialogUtil progressDialog;

	SSLSocketFactory sf;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		shareUtil = new SharePreferenceUtil(this);
		app = (MyApplication) getApplication();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Created on each resume, so onPause, which follows every resume, always has a dialog
		// helper to close.
		progressDialog=new ProgressDialogUtil();
		Intent intent = getIntent();
		type = intent.getStringExtra("login_type");
		if (type == null || type.equals("")) {
			type = "home";
		}
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.logintitle_iv_back);
		regist = (TextView) findViewById(R.id.logintitle_text_registered);
		forgetpassword = (TextView) findViewById(R.id.forgetpassword);

		phonenumber = (EditText) findViewById(R.id.activity_login_phonenumber);
		passwordet = (EditText) findViewById(R.id.activity_login_password);
		login = (Button) findViewById(R.id.activity_login);

		back.setOnClickListener(this);
		regist.setOnClickListener(this);
		forgetpassword.setOnClickListener(this);
		login.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.logintitle_iv_back:
			this.finish();
			break;
		case R.id.logintitle_text_registered:
			intent = new Intent();
			intent.setClass(this, RegistActivity.class);
			startActivity(intent);
			// Finishing here keeps this screen off the back stack, so back from registration does
			// not return to it.
			this.finish();
			break;
		case R.id.activity_login:
			String user_name = phonenumber.getText().toString();
			String password = passwordet.getText().toString();

			// Checks run in order, and the first failure shows its toast and leaves the switch; no
			// request is sent until all four pass.
			if (StringUtils.isBlank(user_name)) {
				Toast.makeText(this, "请输入手机号码", Toast.LENGTH_SHORT).show();
				break;
			}

			if (!isMobileNum(user_name)) {
				Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				break;
			}

			if (StringUtils.isBlank(password)) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
				break;
			}
			
			// Accepts only 6 to 32 ASCII letters or digits; e.g. a 5-character password, or one
			// containing punctuation, is rejected.
			if (!(password.matches("^[a-zA-Z0-9]{6,32}$"))) {
				Toast.makeText(this, "请输入6-32位英文字母、数字", Toast.LENGTH_SHORT).show();
				break;
			}


			FinalHttp fh = new FinalHttp();
			fh = SSLSocketFactoryUtil.getNewFinalHttp(fh);
			AjaxParams params = new AjaxParams();
			params.put("username", user_name);
			params.put("password", password);
			// The form is posted to HTTPTITLE plus "login" through the FinalHttp returned by
			// SSLSocketFactoryUtil.
			fh.post(urlconfig.HTTPTITLE + "login", params, new AjaxCallBack<Object>() {

						@Override
						public void onStart() {
							progressDialog.creatProgressDialog(LoginActivity.this).show();
						}

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							progressDialog.closeProgressDialog();
							Gson gson = new Gson();
							UserBean userBean = gson.fromJson(
									t.toString(), UserBean.class);
							// The tokens saved here are the ones ActivitySuport later reads for
							// order/new and refresh/token.
							shareUtil.setRefreshToken(userBean
									.getRefresh_token());
							shareUtil.setToken(userBean.getAccess_token());
							shareUtil.setAvateUrl(userBean.getAvator_url());

							if (userBean.getNick_name() != null
									&& !userBean.getNick_name().equals("")) {
								shareUtil.setNickName(userBean.getNick_name());
							}
							SharePreferenceUtil.setMoble(LoginActivity.this,userBean.getMobile());
							shareUtil.setNickName(userBean.getNick_name());
							// Finishing returns to whichever screen launched login.
							LoginActivity.this.finish();
						}

						@Override
						public void onFailure(Throwable t, String strMsg) {
							progressDialog.closeProgressDialog();
							if (strMsg != null && !strMsg.equals("")) {
								Log.i("Info", "登陆error==" + strMsg);
								// The error text is split on colons and its second part compared
								// with "401", the only case reported as a wrong username or
								// password; any other result shows the network toast, and a null
								// or empty message shows no toast.
								String[] str = strMsg.split(":");
								if (str.length >= 2) {
									if (str[1].equals("401")) {
										Toast.makeText(LoginActivity.this, "用户名或密码错误", Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(LoginActivity.this, "网络连接失败，请稍后再试",
											Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(LoginActivity.this, "网络连接失败，请稍后再试",
											Toast.LENGTH_SHORT).show();
								}
							}
						};

					});
			break;
		case R.id.forgetpassword:
			intent = new Intent();
			intent.setClass(this, RetrievePasswordActivity.class);
			startActivity(intent);
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Only length 11 and a leading "1" are checked, so other characters pass; e.g. "1" followed by
	 * ten letters is accepted.
	 */
	public boolean isMobileNum(String mobiles) {
		boolean flag = false;
		int length = mobiles.length();
		if (length == 11) {
			String str = (String) mobiles.subSequence(0, 1);
			if (str.equals("1")) {
				flag = true;
			}
		}
		return flag;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		progressDialog.closeProgressDialog();
	}
}
