/*
 * Robolectric tests of the profile screens against the test server, using native graphics so that
 * bitmaps are real decoded pixels whose sizes can be checked. photo() writes a blank JPEG of a
 * given size, and userinfo() reads back what the server saved. The avatar tests register the
 * MediaProvider content provider under the "media" authority and a fake camera, then drive
 * picking, capturing, cropping and uploading by feeding result intents to the detail screen. The
 * nickname and mobile tests check each validation toast in turn, the saved server record, and a
 * resend countdown that outlives its activity. MediaProvider's static fields and the code button's
 * timing guard are shared across tests, so each test sets them before use.
 */
package com.bradevio.ui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.bradevio.MediaProvider;
import com.bradevio.R;
import com.bradevio.ServerTestBase;
import com.bradevio.ui.MainActivity;
import com.bradevio.util.SharePreferenceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountProfileTest extends ServerTestBase {

	/**
	 * Writes an ARGB_8888 bitmap of w by h as a JPEG at quality 90; try-with-resources closes the
	 * stream even if compress throws.
	 */
	static void photo(File f, int w, int h) throws IOException {
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/**
	 * Throws a JSONException if the reply is not a JSON object, such as an error page.
	 */
	static JSONObject userinfo(String token) throws Exception {
		return new JSONObject(http("GET", "userinfo", "access_token=" + token));
	}

	@Test
	public void changeTheAvatarFromTheGalleryOrTheCamera() throws Exception {
		Robolectric.buildContentProvider(MediaProvider.class).create("media");
		// Registering this ResolveInfo for ACTION_IMAGE_CAPTURE makes the package manager report
		// an activity that can take the capture intent.
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "camera";
		camera.activityInfo.name = "camera.Camera";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		String token = signedIn(newMobile(), "abc123");
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		View centre = AccountCentreTest.centre(mc.get());
		centre.findViewById(R.id.person_avatarView).performClick();
		// Main is paused and stopped as if the user left it, and restarted at the end so the
		// centre rebinds with the new avatar.
		mc.pause().stop();
		PersonnalDetailActivity detail = start(PersonnalDetailActivity.class, next(mc.get()));

		// a picture from the gallery goes to the cropping
		File picked = new File(detail.getCacheDir(), "picked.jpg");
		photo(picked, 40, 30);
		// Clearing the list and adding one path makes a gallery query for the picked URI return
		// that path as its row.
		MediaProvider.images.clear();
		MediaProvider.images.add(picked.getAbsolutePath());
		click(detail, R.id.person_avatar_layout);
		// Item 1 leads to ACTION_PICK and item 0 to ACTION_IMAGE_CAPTURE, as the action assertions
		// after each click show.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = next(detail);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(detail).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// The crop intent's path extra is the file path the provider returned, not the content
		// URI.
		assertEquals(picked.getAbsolutePath(), next(detail).getStringExtra("path"));
		// a gallery answer with no row: the URI's own path goes to the cropping
		MediaProvider.images.clear();
		click(detail, R.id.person_avatar_layout);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(detail).receiveResult(next(detail), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// With no row, the crop gets the URI's path part: the scheme and the "media" authority are
		// dropped from the URI above.
		assertEquals("/external/images/media/7", next(detail).getStringExtra("path"));

		// a photo: the camera writes it where it is told, then it is cropped and uploaded
		click(detail, R.id.person_avatar_layout);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent shoot = next(detail);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shoot.getAction());
		// The photo is written at MediaProvider.scanned before the result arrives with null data,
		// so the screen has to find the photo by the location it handed to the camera.
		photo(new File(MediaProvider.scanned), 800, 600);
		shadowOf(detail).receiveResult(shoot, Activity.RESULT_OK, null);
		Intent crop = next(detail);
		CutActivity cut = start(CutActivity.class, crop);
		click(cut, R.id.cu_button);
		assertEquals(Activity.RESULT_OK, shadowOf(cut).getResultCode());
		Intent cropped = shadowOf(cut).getResultIntent();
		String path = cropped.getStringExtra("newimage");
		// The 800 by 600 capture comes out of the crop screen 300 wide.
		assertEquals(300, BitmapFactory.decodeFile(path).getWidth());
		shadowOf(detail).receiveResult(crop, Activity.RESULT_OK, cropped);
		// The upload is asynchronous; the stored avatar path becomes the cropped file's path once
		// it ends.
		waitUntil(() -> path.equals(SharePreferenceUtil.getAvater(detail)));

		// the server keeps the uploaded picture as the user's avatar
		String url = userinfo(token).getString("avator_url");
		// The avatar URL is downloaded from the server and decoded; a height of 300 shows that the
		// cropped picture was stored, not the 800 by 600 original.
		try (InputStream in = new URL(url).openStream()) {
			assertEquals(300, BitmapFactory.decodeStream(in).getHeight());
		}
		// back in the centre
		detail.finish();
		mc.restart().resume();
		// The casts assume the centre shows a BitmapDrawable and throw a ClassCastException if it
		// does not.
		Bitmap shown = ((BitmapDrawable) ((ImageView) centre.findViewById(R.id.person_avatarView)).getDrawable()).getBitmap();
		assertEquals(300, shown.getWidth());
		// the home tab's reload ends (its loading dialog, a static of the app, closes before the next test)
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** The other profile screen: a gallery answer with no row, then the cropped avatar uploaded and drawn */
	@Test
	public void theOtherProfileScreenDrawsItsNewAvatar() throws Exception {
		Robolectric.buildContentProvider(MediaProvider.class).create("media");
		signedIn(newMobile(), "abc123");
		// This test checks PersonDetileActivity, which takes the same gallery and crop results as
		// PersonnalDetailActivity.
		PersonDetileActivity detail = start(PersonDetileActivity.class, null);
		MediaProvider.images.clear();
		click(detail, R.id.person_avatar_layout);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(detail).receiveResult(next(detail), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = next(detail);
		assertEquals("/external/images/media/7", crop.getStringExtra("path"));
		File cropped = new File(detail.getCacheDir(), "cropped.jpg");
		// The test writes the cropped file itself instead of running CutActivity, and returns its
		// path in the same newimage extra that CutActivity sets.
		photo(cropped, 300, 300);
		shadowOf(detail).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("newimage", cropped.getAbsolutePath()));
		waitUntil(() -> cropped.getAbsolutePath().equals(SharePreferenceUtil.getAvater(detail)));
		draw(detail);
	}

	@Test
	public void changeTheNickname() throws Exception {
		String mobile = newMobile();
		String token = signedIn(mobile, "abc123");
		ActivityController<PersonnalDetailActivity> dc = Robolectric.buildActivity(PersonnalDetailActivity.class).setup();
		PersonnalDetailActivity detail = dc.get();
		// With no nickname set, the nickname row shows the mobile.
		assertEquals(mobile, text(detail.getWindow().getDecorView(), R.id.person_nickeName));
		click(detail, R.id.person_reste_name);
		dc.pause().stop();
		PersonFixNameActivt fix = start(PersonFixNameActivt.class, next(detail));
		click(fix, R.id.sava_text);
		// An empty name is rejected with the 1 to 20 character prompt.
		assertEquals("请输入1到20个字的昵称", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// This name is 21 characters, one over the limit, so the same prompt shows.
		type(fix, R.id.name_eidttext, "一二三四五六七八九十一二三四五六七八九十一");
		click(fix, R.id.sava_text);
		assertEquals("请输入1到20个字的昵称", ShadowToast.getTextOfLatestToast());
		// The spaces around the name are trimmed before it is sent; the server stores only the two
		// inner characters.
		type(fix, R.id.name_eidttext, " 小红 ");
		click(fix, R.id.sava_text);
		waitUntil(() -> fix.isFinishing());
		assertEquals("小红", userinfo(token).getString("nick_name"));
		// Restarting the detail screen reloads the name, and the mobile row is unchanged.
		dc.restart().resume();
		assertEquals("小红", text(detail.getWindow().getDecorView(), R.id.person_nickeName));
		assertEquals(mobile, text(detail.getWindow().getDecorView(), R.id.person_tel));

		MainActivity main = start(MainActivity.class, null);
		// Once a nickname is set, the centre shows it in place of the mobile.
		assertEquals("小红", text(AccountCentreTest.centre(main), R.id.tel_number_text));
	}

	@Test
	public void bindANewMobile() throws Exception {
		String token = signedIn(newMobile(), "abc123");
		String mobile = newMobile();
		ActivityController<PersonFixNumberActivity> c = Robolectric.buildActivity(PersonFixNumberActivity.class).setup();
		PersonFixNumberActivity fix = c.get();
		// The checks run in a fixed order: an empty number, then a ten-digit number, then a valid
		// number with no code; each click shows only the first failing check.
		click(fix, R.id.reset_password_finish_button);
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		type(fix, R.id.reset_tel_edittext, "1380000000");
		click(fix, R.id.reset_password_finish_button);
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		type(fix, R.id.reset_tel_edittext, mobile);
		click(fix, R.id.reset_password_finish_button);
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

		// Each click on the code button is preceded by this wait, so the guard cannot swallow it.
		pastTheDoubleClickGuard();
		click(fix, R.id.reset_code_button);
		View button = fix.findViewById(R.id.reset_code_button);
		// Polling waits until the server has issued a code and the button is disabled for its
		// countdown.
		waitUntil(() -> server.lastCode(mobile) != null && !button.isEnabled());
		assertTrue(text(fix.getWindow().getDecorView(), R.id.reset_code_button).endsWith("秒后重发"));
		// leaving the screen and coming back, the countdown goes on
		c.pause().stop();
		// A new instance of the screen still shows the countdown, so the countdown state outlives
		// the activity instance that started it.
		PersonFixNumberActivity again = start(PersonFixNumberActivity.class, null);
		waitUntil(() -> !again.findViewById(R.id.reset_code_button).isEnabled());
		assertTrue(text(again.getWindow().getDecorView(), R.id.reset_code_button).endsWith("秒后重发"));

		type(again, R.id.reset_tel_edittext, mobile);
		type(again, R.id.reset_code_edittext, "wrong");
		click(again, R.id.reset_password_finish_button);
		// A wrong code leaves the screen open so the user can try again.
		waitToast("验证码验证错误");
		assertFalse(again.isFinishing());
		// The real code is read from the server's record for this mobile.
		type(again, R.id.reset_code_edittext, server.lastCode(mobile));
		click(again, R.id.reset_password_finish_button);
		waitToast("绑定成功");
		assertTrue(again.isFinishing());
		// After binding succeeds, both the local preferences and the server hold the new mobile.
		assertEquals(mobile, SharePreferenceUtil.getMoble(again));
		assertEquals(mobile, userinfo(token).getString("mobile"));
	}

	@Test
	public void aLostNetworkClosesTheCodeDialog() throws Exception {
		PersonFixNumberActivity fix = start(PersonFixNumberActivity.class, null);
		type(fix, R.id.reset_tel_edittext, newMobile());
		pastTheDoubleClickGuard();
		// Inside dropping, the request to this path fails, so the click meets a lost network;
		// afterwards the latest dialog must be closed.
		dropping("mobile/verification_code", () -> {
			click(fix, R.id.reset_code_button);
			waitToast("网络连接失败，请稍后再试");
		});
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** The code button ignores a click less than 500 ms (real time) after the one before, which may be an earlier test's */
	private static void pastTheDoubleClickGuard() throws InterruptedException {
		// The sleep blocks the test thread for the whole 500 ms measured in real time, so the
		// guard sees the gap.
		Thread.sleep(500);
	}
}
