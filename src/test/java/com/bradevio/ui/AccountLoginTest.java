/*
 * Tests login and password recovery end to end. Each test registers a fresh mobile on the server,
 * opens LoginActivity or RetrievePasswordActivity, types into the fields and clicks, then checks
 * the toast, the stored preferences and the next started activity. Local checks answer at once, so
 * their toasts are asserted right after the click. Server answers arrive later and are waited for
 * with waitToast or waitUntil.
 */
package com.bradevio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.bradevio.R;
import com.bradevio.ServerTestBase;
import com.bradevio.util.SharePreferenceUtil;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountLoginTest extends ServerTestBase {

	/** A user on the server with this nickname; the app's prefs stay logged out */
	public static void registered(String mobile, String password, String nick) {
		// The nickname is URL-encoded because it may hold Chinese text; the token from signedIn
		// authorises the update.
		http("PUT", "user/update", "access_token=" + signedIn(mobile, password) + "&nickname=" + URLEncoder.encode(nick, StandardCharsets.UTF_8));
		// The stored login is then cleared and the mobile set to the string "null", which the
		// preferences use for no value, as the token checks against "null" show.
		SharePreferenceUtil.remove(RuntimeEnvironment.getApplication());
		SharePreferenceUtil.setMoble(RuntimeEnvironment.getApplication(), "null");
	}

	@Test
	public void logInStoresTheUser() {
		String mobile = newMobile();
		registered(mobile, "pass123", "小明");
		LoginActivity login = start(LoginActivity.class, null);
		type(login, R.id.activity_login_phonenumber, mobile);
		type(login, R.id.activity_login_password, "pass123");
		click(login, R.id.activity_login);
		// The activity finishing marks a successful login.
		waitUntil(() -> login.isFinishing());
		assertFalse(SharePreferenceUtil.getToken(login).equals("null"));
		assertFalse(SharePreferenceUtil.getRefreshToken(login).equals("null"));
		assertEquals("小明", SharePreferenceUtil.getNickName(login));
		// No avatar was set on the server, so an empty one is stored.
		assertEquals("", SharePreferenceUtil.getAvater(login));
		assertEquals(mobile, SharePreferenceUtil.getMoble(login));
	}

	@Test
	public void logInRefusesBadInputAndAWrongPassword() {
		String mobile = newMobile();
		registered(mobile, "pass123", "");
		LoginActivity login = start(LoginActivity.class, null);
		click(login, R.id.activity_login);
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		// The number starts with 2, so the number pattern rejects it.
		type(login, R.id.activity_login_phonenumber, "23800000000");
		click(login, R.id.activity_login);
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		type(login, R.id.activity_login_phonenumber, mobile);
		click(login, R.id.activity_login);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// A space is neither a letter nor a digit, so the password rule rejects it before any
		// request is sent.
		type(login, R.id.activity_login_password, "abc 123");
		click(login, R.id.activity_login);
		assertEquals("请输入6-32位英文字母、数字", ShadowToast.getTextOfLatestToast());
		type(login, R.id.activity_login_password, "pass124");
		click(login, R.id.activity_login);
		// Only the wrong password reaches the server, so only this toast has to be waited for.
		waitToast("用户名或密码错误");
		assertFalse(login.isFinishing());
		assertEquals("null", SharePreferenceUtil.getToken(login));

		// the links
		click(login, R.id.forgetpassword);
		assertEquals(RetrievePasswordActivity.class.getName(), next(login).getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void recoverAForgottenPasswordThenLogIn() {
		String mobile = newMobile();
		registered(mobile, "old123", "");
		LoginActivity login = start(LoginActivity.class, null);
		click(login, R.id.forgetpassword);
		RetrievePasswordActivity find = start(RetrievePasswordActivity.class, next(login));
		click(find, R.id.retrievepassword_submit);
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		// Ten digits, one short of a valid number.
		type(find, R.id.retrievepassword_number, "1380000000");
		click(find, R.id.retrievepassword_submit);
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		type(find, R.id.retrievepassword_number, mobile);
		click(find, R.id.retrievepassword_submit);
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		// Any non-empty code passes the local check; the server checks it later.
		type(find, R.id.retrievepassword_inputvalidation, "wrong");
		click(find, R.id.retrievepassword_submit);
		assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
		type(find, R.id.retrievepassword_password, "12345");
		click(find, R.id.retrievepassword_submit);
		assertEquals("请输入6-32位英文字母、数字", ShadowToast.getTextOfLatestToast());

		// a code only for a registered mobile
		type(find, R.id.retrievepassword_number, newMobile());
		// The fresh mobile typed above is not registered, so the server refuses to send a code.
		click(find, R.id.retrievepassword_tv_inputvalidation);
		waitToast("该手机号未注册");
		type(find, R.id.retrievepassword_number, mobile);
		click(find, R.id.retrievepassword_tv_inputvalidation);
		waitUntil(() -> find.findViewById(R.id.retrievepassword_inputvalidation_time).getVisibility() == View.VISIBLE);
		// The countdown's first label after the code is sent.
		assertEquals("59秒后重发", text(find.getWindow().getDecorView(), R.id.retrievepassword_inputvalidation_time));

		type(find, R.id.retrievepassword_password, "new456");
		// The earlier wrong code is still in its field, so the server refuses this submit.
		click(find, R.id.retrievepassword_submit);
		waitToast("请输入正确的验证码");
		type(find, R.id.retrievepassword_inputvalidation, server.lastCode(mobile));
		click(find, R.id.retrievepassword_submit);
		waitToast("密码修改成功，请重新登录");
		assertTrue(find.isFinishing());

		// RetrievePasswordActivity started LoginActivity on success, and it is opened with that
		// intent.
		LoginActivity again = start(LoginActivity.class, next(find));
		type(again, R.id.activity_login_phonenumber, mobile);
		type(again, R.id.activity_login_password, "new456");
		click(again, R.id.activity_login);
		waitUntil(() -> again.isFinishing());
		assertEquals(mobile, SharePreferenceUtil.getMoble(again));
	}

	@Test
	public void aLostRecoveryCodeRequestClosesItsDialog() {
		String mobile = newMobile();
		registered(mobile, "old123", "");
		RetrievePasswordActivity find = start(RetrievePasswordActivity.class, null);
		type(find, R.id.retrievepassword_number, mobile);
		dropping("findpwd/verification_code", () -> {
			click(find, R.id.retrievepassword_tv_inputvalidation);
			Dialog loading = ShadowDialog.getLatestDialog();
			assertTrue(loading.isShowing());
			// The loading dialog must close once the dropped request fails.
			waitUntil(() -> !loading.isShowing());
		});
		// The code button stays visible, so the user can ask for a code again.
		assertEquals(View.VISIBLE, find.findViewById(R.id.retrievepassword_tv_inputvalidation).getVisibility());
	}
}
