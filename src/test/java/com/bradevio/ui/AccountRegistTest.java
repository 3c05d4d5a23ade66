/*
 * Drives registration through Robolectric against the server of ServerTestBase. The first test
 * goes from the person-centre tab through login and registration, using the code the server
 * recorded. It then returns to the same MainActivity, logs out and logs in again. The second walks
 * the form's checks in the order the screen applies them, and the third drops the code request.
 * Registration leaves tokens in RegistActivity's static fields, which the @After method resets,
 * and preferences hold the string "null" where no token or mobile is stored.
 */
package com.bradevio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.bradevio.R;
import com.bradevio.ServerTestBase;
import com.bradevio.ui.personal.SettingActivity;
import com.bradevio.util.SharePreferenceUtil;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class AccountRegistTest extends ServerTestBase {

	/** A registration leaves its tokens in RegistActivity's static fields: they must not reach other tests */
	@After
	public void clearStatics() {
		RegistActivity.tokenS = null;
		RegistActivity.refretokens = null;
		RegistActivity.urls = null;
	}

	@Test
	public void registerFromTheCentreThenLogIn() {
		String mobile = newMobile();
		// the centre is open (MainActivity is singleTask: the registration comes back to this one)
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mc.get();
		// The ranking tab is the person centre; its header exists only after the tab switch has
		// run, hence the wait before reading tel_number_text.
		click(main, R.id.ranking);
		waitUntil(() -> main.findViewById(R.id.tel_number_text) != null);
		assertEquals("点击登录", text(main.getWindow().getDecorView(), R.id.tel_number_text));
		click(main, R.id.tel_number_text);
		// Pausing and stopping main lets the later newIntent and restart follow the lifecycle it
		// has while login and registration are in front.
		mc.pause().stop();
		LoginActivity login = start(LoginActivity.class, next(main));
		click(login, R.id.logintitle_text_registered);
		RegistActivity regist = start(RegistActivity.class, next(login));
		// Opening registration finishes the login screen, so registration's result goes straight
		// to MainActivity.
		assertTrue(login.isFinishing());

		type(regist, R.id.regist_phone, mobile);
		click(regist, R.id.regist_tv_inputvalidation);
		// Both are awaited: the server has stored a code for this mobile, which later fills the
		// form, and the countdown view is shown.
		waitUntil(() -> server.lastCode(mobile) != null && regist.findViewById(R.id.regist_inputvalidation_time).getVisibility() == View.VISIBLE);
		assertEquals("59秒后重发", text(regist.getWindow().getDecorView(), R.id.regist_inputvalidation_time));
		assertEquals(View.GONE, regist.findViewById(R.id.regist_tv_inputvalidation).getVisibility());
		waitToast("验证码发送成功");
		// One second of main-looper time moves the countdown one step, from 59 to 58.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("58秒后重发", text(regist.getWindow().getDecorView(), R.id.regist_inputvalidation_time));
		// 58 more ticks take the countdown from 58 to 0, 59 in all; then the timer view hides and
		// the request button comes back with its retry text.
		for (int i = 0; i < 58; i++) {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		}
		assertEquals(View.GONE, regist.findViewById(R.id.regist_inputvalidation_time).getVisibility());
		assertEquals("重新获取", text(regist.getWindow().getDecorView(), R.id.regist_tv_inputvalidation));

		type(regist, R.id.regist_inputvalidation, server.lastCode(mobile));
		type(regist, R.id.regist_password, "abc123");
		click(regist, R.id.regist_submit);
		waitUntil(() -> regist.isFinishing());
		Intent back = next(regist);
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		// Index 3 asks MainActivity for the person-centre tab, where the flow began.
		assertEquals(3, back.getIntExtra("index", -1));
		assertEquals(mobile, SharePreferenceUtil.getMoble(RuntimeEnvironment.getApplication()));

		// MainActivity is singleTask, so the result reaches this same instance through newIntent
		// before it restarts, and its header then shows the registered mobile.
		mc.newIntent(back).restart().resume();
		waitUntil(() -> mobile.equals(text(main.getWindow().getDecorView(), R.id.tel_number_text)));
		// Anything but the literal "null" means a refresh token was saved.
		assertFalse(SharePreferenceUtil.getRefreshToken(main).equals("null"));

		// logged out, a new main screen shows nobody; then the new user signs in
		String token = SharePreferenceUtil.getToken(main);
		SettingActivity setting = start(SettingActivity.class, null);
		click(setting, R.id.person_setting_logout_layout);
		// Logout asks for confirmation; only the dialog's OK button performs it and closes
		// settings.
		ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
		waitUntil(() -> setting.isFinishing());
		assertEquals("null", SharePreferenceUtil.getToken(main));
		// The token saved before logout is refused by the server, so logout revokes it there as
		// well as clearing it locally.
		assertTrue(http("GET", "userinfo", "access_token=" + token).contains("Unauthorized"));
		MainActivity main2 = start(MainActivity.class, null);
		click(main2, R.id.ranking);
		waitUntil(() -> main2.findViewById(R.id.tel_number_text) != null);
		assertEquals("点击登录", text(main2.getWindow().getDecorView(), R.id.tel_number_text));
		LoginActivity again = start(LoginActivity.class, null);
		type(again, R.id.activity_login_phonenumber, mobile);
		type(again, R.id.activity_login_password, "abc123");
		click(again, R.id.activity_login);
		waitUntil(() -> again.isFinishing());
		assertFalse(SharePreferenceUtil.getToken(again).equals("null"));
	}

	@Test
	public void registerRefusesBadInput() {
		String mobile = newMobile();
		// No user is signed in here.
		RegistActivity regist = start(RegistActivity.class, null);
		click(regist, R.id.regist_tv_agreement);
		AgreementActivity agreement = start(AgreementActivity.class, next(regist));
		assertEquals("用户协议", text(agreement.getWindow().getDecorView(), R.id.regist_tv_title));

		// Each submit stops at the first failing check, so the toasts show the order: phone
		// present, phone format, code, password, password rule, agreement.
		click(regist, R.id.regist_submit);
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		type(regist, R.id.regist_phone, "23800000000");
		click(regist, R.id.regist_submit);
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		type(regist, R.id.regist_phone, mobile);
		click(regist, R.id.regist_submit);
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		type(regist, R.id.regist_inputvalidation, "000000");
		click(regist, R.id.regist_submit);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// Five characters fall below the 6 to 32 rule; "abc123" passes.
		type(regist, R.id.regist_password, "abc12");
		click(regist, R.id.regist_submit);
		assertEquals("请输入6-32位英文字母、数字", ShadowToast.getTextOfLatestToast());
		type(regist, R.id.regist_password, "abc123");
		// The agreement box starts checked, so this click unchecks it and the click after the
		// toast checks it again.
		click(regist, R.id.regist_check);
		click(regist, R.id.regist_submit);
		assertEquals("请先阅读并同意用户协议", ShadowToast.getTextOfLatestToast());

		// a wrong code: the server's message
		click(regist, R.id.regist_check);
		// All local checks now pass; "000000" is not the code the server sent, so its refusal
		// shows and the screen stays open.
		click(regist, R.id.regist_submit);
		waitToast("验证码错误");
		assertFalse(regist.isFinishing());

		// a mobile that is registered already
		String taken = newMobile();
		signedIn(taken, "abc123");
		type(regist, R.id.regist_phone, taken);
		click(regist, R.id.regist_tv_inputvalidation);
		// This refusal comes at once, with no wait; after the stored mobile is set to "null" the
		// request goes to the server, whose refusal is awaited.
		assertEquals("手机号已经存在。", ShadowToast.getTextOfLatestToast());
		SharePreferenceUtil.setMoble(regist, "null");
		click(regist, R.id.regist_tv_inputvalidation);
		waitToast("该手机号已注册");
		// After a refused request the code button stays visible, so no countdown was started.
		assertEquals(View.VISIBLE, regist.findViewById(R.id.regist_tv_inputvalidation).getVisibility());
	}

	@Test
	public void aLostCodeRequestClosesItsDialog() {
		RegistActivity regist = start(RegistActivity.class, null);
		type(regist, R.id.regist_phone, newMobile());
		// While the block runs, requests to this path get no answer, and the loading dialog must
		// still close by itself.
		dropping("signup/verification_code", () -> {
			click(regist, R.id.regist_tv_inputvalidation);
			Dialog loading = ShadowDialog.getLatestDialog();
			assertTrue(loading.isShowing());
			waitUntil(() -> !loading.isShowing());
		});
		// the code can be asked for again
		assertEquals(View.VISIBLE, regist.findViewById(R.id.regist_tv_inputvalidation).getVisibility());
	}
}
