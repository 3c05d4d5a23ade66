/*
 * Robolectric tests of the settings screens against the test server: login gating, logout with a
 * revoked token, password change, feedback, the help and about web pages, and the version check
 * with its download. ok() confirms the newest dialog, and askToDownload() and progress() search
 * the dialogs that ShadowDialog has recorded. Tests that change the server's failure, cut or
 * release state restore it in a finally block, so later tests see release "1" with an empty
 * package.
 */
package com.bradevio.ui.personal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;

import com.bradevio.R;
import com.bradevio.ServerTestBase;
import com.bradevio.ui.LoginActivity;
import com.bradevio.util.SharePreferenceUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class AccountSettingsTest extends ServerTestBase {

	/**
	 * This acts on the latest dialog only, so it must be called while the confirm dialog is the
	 * newest one shown.
	 */
	static void ok() {
		ShadowDialog.getLatestDialog().findViewById(R.id.okButton).performClick();
	}

	@Test
	public void loggedOutSettingsAskForLogin() {
		SettingActivity setting = start(SettingActivity.class, null);
		// Without a stored token, the logout row is hidden.
		assertEquals(View.GONE, setting.findViewById(R.id.person_setting_logout_layout).getVisibility());
		click(setting, R.id.person_setting_reset_password_layout);
		Intent i = next(setting);
		assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("person", i.getStringExtra("login_type"));
		// The settings screen finishes itself when it sends the user to the login screen.
		assertTrue(setting.isFinishing());
	}

	@Test
	public void logOutWhenTheServerNoLongerKnowsTheToken() {
		// The token stays stored locally while the server no longer knows it, so confirming logout
		// ends in the re-login toast and LoginActivity.
		post("logout", "access_token=" + signedIn(newMobile(), "abc123"));
		SettingActivity setting = start(SettingActivity.class, null);
		click(setting, R.id.person_setting_logout_layout);
		assertEquals("您确定要退出登录吗?", text(ShadowDialog.getLatestDialog().findViewById(android.R.id.content), R.id.dialog_text));
		ok();
		waitToast("请重新登录");
		assertTrue(setting.isFinishing());
		assertEquals(LoginActivity.class.getName(), next(setting).getComponent().getClassName());
	}

	@Test
	public void changeThePasswordThenLogInWithIt() {
		String mobile = newMobile();
		signedIn(mobile, "old123");
		SettingActivity setting = start(SettingActivity.class, null);
		assertEquals(View.VISIBLE, setting.findViewById(R.id.person_setting_logout_layout).getVisibility());
		click(setting, R.id.person_setting_reset_password_layout);
		ResetPasswordActivity reset = start(ResetPasswordActivity.class, next(setting));
		// The checks run in order: old password, new password, confirmation, the 6 to 32 character
		// format, then a match. For example, new45 has 5 characters and fails the format check
		// before the match is tested.
		click(reset, R.id.sure_button);
		assertEquals("请输入旧密码", ShadowToast.getTextOfLatestToast());
		type(reset, R.id.old_password, "bad123");
		click(reset, R.id.sure_button);
		assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
		type(reset, R.id.new_password, "new45");
		click(reset, R.id.sure_button);
		assertEquals("请输入确认新密码", ShadowToast.getTextOfLatestToast());
		type(reset, R.id.sure_new_password, "new45");
		click(reset, R.id.sure_button);
		assertEquals("请输入6-32位英文字母、数字", ShadowToast.getTextOfLatestToast());
		type(reset, R.id.new_password, "new456");
		click(reset, R.id.sure_button);
		assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
		type(reset, R.id.sure_new_password, "new456");
		click(reset, R.id.sure_button);
		// The local checks pass, but the server rejects bad123 as the old password, and the screen
		// stays open.
		waitToast("旧密码错误");
		assertFalse(reset.isFinishing());
		type(reset, R.id.old_password, "old123");
		// an error page in reply is no success
		ShadowToast.reset();
		// With modpwd failing, the server's error page must produce the wrong-password toast
		// instead of success; the finally block clears the failure even if the wait throws.
		server.fail("modpwd");
		try {
			click(reset, R.id.sure_button);
			waitToast("旧密码错误");
		} finally {
			server.fail(null);
		}
		assertFalse(reset.isFinishing());
		click(reset, R.id.sure_button);
		waitToast("修改成功");
		assertTrue(reset.isFinishing());

		// With the stored values removed, the login screen starts with no session; its finishing
		// after new456 shows that the server took the new password.
		SharePreferenceUtil.remove(reset);
		LoginActivity login = start(LoginActivity.class, null);
		type(login, R.id.activity_login_phonenumber, mobile);
		type(login, R.id.activity_login_password, "new456");
		click(login, R.id.activity_login);
		waitUntil(() -> login.isFinishing());
	}

	@Test
	public void sendFeedback() {
		OpinoinActivity out = start(OpinoinActivity.class, null);
		type(out, R.id.opinopin_edittext, "很好用");
		click(out, R.id.submit_button);
		// A logged-out user is rejected before the text is checked.
		assertEquals("请登录后提交建议", ShadowToast.getTextOfLatestToast());

		String mobile = newMobile();
		signedIn(mobile, "abc123");
		OpinoinActivity in = start(OpinoinActivity.class, null);
		// The number field is prefilled with the signed-in mobile.
		assertEquals(mobile, text(in.getWindow().getDecorView(), R.id.number_edittext));
		click(in, R.id.submit_button);
		assertEquals("请输入您的建议", ShadowToast.getTextOfLatestToast());
		// Two characters repeated 101 times make 202, over the 200 limit, but the phone check
		// comes first, so the first toast concerns the number.
		type(in, R.id.opinopin_edittext, "预约".repeat(101));
		type(in, R.id.number_edittext, "12345678901");
		click(in, R.id.submit_button);
		assertEquals("请填写正确的电话号码", ShadowToast.getTextOfLatestToast());
		type(in, R.id.number_edittext, mobile);
		click(in, R.id.submit_button);
		assertEquals("建议不能超过200字", ShadowToast.getTextOfLatestToast());
		// The text ends with the mobile, so the last stored suggestion can be told apart from
		// other tests' suggestions.
		type(in, R.id.opinopin_edittext, "希望能加上夜间门诊" + mobile);
		// a lost network closes the dialog and says so
		dropping("suggestions", () -> {
			click(in, R.id.submit_button);
			waitToast("网络连接失败，请稍后再试");
		});
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(in.isFinishing());
		click(in, R.id.submit_button);
		waitToast("提交成功");
		assertTrue(in.isFinishing());
		// The newest suggestion holds the text at index 1 and the phone at index 2.
		String[] sent = server.suggestions().get(server.suggestions().size() - 1);
		assertArrayEquals(new String[] { "希望能加上夜间门诊" + mobile, mobile }, new String[] { sent[1], sent[2] });
	}

	@Test
	public void helpAndAboutPages() {
		HelpCenterActivity help = start(HelpCenterActivity.class, null);
		ShadowWebView page = shadowOf((WebView) help.findViewById(R.id.help_webview));
		assertEquals("http://www.helpsite.example/mobile/helpList.html", page.getLastLoadedUrl());
		// links stay in the page
		WebView view = (WebView) help.findViewById(R.id.help_webview);
		// The client returns true and loads the link in the same view instead of leaving the page.
		assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(view, "http://www.helpsite.example/mobile/help1.html"));
		assertEquals("http://www.helpsite.example/mobile/help1.html", page.getLastLoadedUrl());
		click(help, R.id.regist_text_back);
		assertTrue(help.isFinishing());

		SettingActivity setting = start(SettingActivity.class, null);
		click(setting, R.id.person_setting_about_layout);
		AboutActivity about = start(AboutActivity.class, next(setting));
		WebView aboutView = (WebView) about.findViewById(R.id.help_webview);
		ShadowWebView aboutPage = shadowOf(aboutView);
		assertEquals("http://www.clinicstore.example/mobile/aboutUs.html", aboutPage.getLastLoadedUrl());
		// a phone number asks before it dials
		aboutPage.getWebViewClient().shouldOverrideUrlLoading(aboutView, "tel:4000000000");
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("是否拨打电话", text(ask.findViewById(android.R.id.content), R.id.dialog_text));
		assertEquals(null, next(about));
		ok();
		Intent call = next(about);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:4000000000"), call.getData());
		assertFalse(ask.isShowing());
	}

	/**
	 * Passing the previous dialog as before stops a dialog left from an earlier step being taken
	 * for the new question, and requiring okButton tells the question apart from a progress
	 * dialog.
	 */
	static Dialog askToDownload(SettingActivity setting, Dialog before) {
		click(setting, R.id.person_setting_version_layout);
		waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.okButton) != null);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("有新的的版本,是否要下载?", text(ask.findViewById(android.R.id.content), R.id.dialog_text));
		return ask;
	}

	@Test
	public void checkForAnUpdate() {
		SettingActivity setting = start(SettingActivity.class, null);
		click(setting, R.id.person_setting_version_layout);
		// With the server's default release, the check reports the app as up to date.
		waitToast("当前是最新版本！");

		// a new version: asked, then downloaded and refused as it is not signed like the app
		server.release("2", 0, "not a signed package".getBytes(StandardCharsets.UTF_8));
		try {
			Dialog ask = askToDownload(setting, null);
			ok();
			// External storage is not mounted yet, so confirming shows the storage toast at once
			// and closes the question.
			assertEquals("sd卡不可用", ShadowToast.getTextOfLatestToast());
			assertFalse(ask.isShowing());
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			askToDownload(setting, ask);
			ok();
			waitToast("更新失败");
			// downloaded in full first
			assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.findViewById(R.id.tipTextView) != null
					&& text(d.findViewById(android.R.id.content), R.id.tipTextView).equals("下载进度:100%")));
			// The rejected package is not left on external storage, and no install intent is
			// started.
			assertFalse(new File(Environment.getExternalStorageDirectory(), "bradevio.apk").exists());
			assertEquals(null, next(setting));

			// a forced update downloads without asking
			server.release("3", 1, "not a signed package".getBytes(StandardCharsets.UTF_8));
			ShadowToast.reset();
			Dialog last = ShadowDialog.getLatestDialog();
			click(setting, R.id.person_setting_version_layout);
			waitToast("更新失败");
			// Either no new dialog appeared or the newest one has no okButton, so the forced
			// release asked nothing.
			assertTrue(ShadowDialog.getLatestDialog() == last || ShadowDialog.getLatestDialog().findViewById(R.id.okButton) == null);
		} finally {
			server.release("1", 0, new byte[0]);
		}
	}

	/** Whether a download's progress dialog was shown, or is still on screen */
	static boolean progress(boolean onScreen) {
		// With onScreen false, any progress dialog ever shown counts; with true, only one still
		// showing counts. For example, a dialog shown and then closed gives true for false and
		// false for true.
		return ShadowDialog.getShownDialogs().stream().anyMatch(d -> (d.isShowing() || !onScreen) && d.findViewById(R.id.tipTextView) != null
				&& text(d.findViewById(android.R.id.content), R.id.tipTextView).startsWith("下载进度"));
	}

	@Test
	public void aLostNetworkClosesTheUpdateDialogs() {
		SettingActivity setting = start(SettingActivity.class, null);
		dropping("upgrade", () -> {
			click(setting, R.id.person_setting_version_layout);
			// The wait ends once the dropped upgrade request has closed the latest dialog.
			waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		});

		// a download broken off, forced, then asked for
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A 100000-byte forced release, with cut set for the package download, so the download
		// starts with a progress dialog and then breaks off.
		server.release("4", 1, new byte[100000]);
		server.cut("bradevio");
		try {
			click(setting, R.id.person_setting_version_layout);
			waitToast("更新失败");
			assertTrue(progress(false));
			assertFalse(progress(true));
			server.release("5", 0, new byte[100000]);
			ShadowToast.reset();
			// Resetting the dialog record makes askToDownload and progress see only the dialogs of
			// the asked-for download.
			ShadowDialog.reset();
			askToDownload(setting, null);
			ok();
			waitToast("更新失败");
			assertTrue(progress(false));
			assertFalse(progress(true));
		} finally {
			// Both the cut and the release are restored even if an assertion above fails.
			server.cut(null);
			server.release("1", 0, new byte[0]);
		}
	}
}
