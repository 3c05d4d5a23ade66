/*
 * Robolectric tests of the personal centre tab of MainActivity, run against the test server that
 * ServerTestBase provides. centre() opens the tab and returns its view, and opened() clicks one
 * row and reports which activity it started. With these, the first two tests check where each row
 * leads with and without a signed-in user. The last two revoke the stored token on the server,
 * then check that the app either stores a renewed token or, when renewal is refused, writes the
 * string "null" as the token and sends the user to LoginActivity, even after the fragment's host
 * is gone.
 */
package com.bradevio.ui.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.bradevio.R;
import com.bradevio.ServerTestBase;
import com.bradevio.ui.LoginActivity;
import com.bradevio.ui.MainActivity;
import com.bradevio.ui.management.ManagementFragment;
import com.bradevio.util.SharePreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class AccountCentreTest extends ServerTestBase {

	/**
	 * The tab lives in the fragment tagged "3". The wait needs both the fragment and its view,
	 * because right after the click the transaction or its layout may not have run, and getView()
	 * would be null.
	 */
	static View centre(MainActivity main) {
		click(main, R.id.ranking);
		waitUntil(() -> main.getFragmentManager().findFragmentByTag("3") != null
				&& main.getFragmentManager().findFragmentByTag("3").getView() != null);
		return main.getFragmentManager().findFragmentByTag("3").getView();
	}

	/**
	 * Each call takes one intent from next(main), so every click must be matched by exactly one
	 * read; otherwise a later assertion reads an intent started by an earlier row.
	 */
	static String opened(MainActivity main, View centre, int row) {
		centre.findViewById(row).performClick();
		return next(main).getComponent().getClassName();
	}

	/** Whether the server takes this access token */
	static boolean valid(String token) {
		// Any reply without the quoted uid key, an error body included, counts as refused.
		return http("GET", "userinfo", "access_token=" + token).contains("\"uid\"");
	}

	@Test
	public void loggedOutTheRowsAskForLogin() {
		// No sign-in happens before this start, so the centre shows its logged-out state.
		MainActivity main = start(MainActivity.class, null);
		View centre = centre(main);
		assertEquals("点击登录", text(centre, R.id.tel_number_text));
		// Clicking and reading next inside the loop keeps each login intent paired with the row
		// that started it.
		for (int row : new int[] { R.id.person_oder_bar, R.id.person_message_bar, R.id.person_follow_bar,
				R.id.person_case_bar, R.id.tel_number_text, R.id.person_avatarView }) {
			centre.findViewById(row).performClick();
			Intent i = next(main);
			assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
			assertEquals("person", i.getStringExtra("login_type"));
		}
		// These three rows open their screens without a login.
		assertEquals(SettingActivity.class.getName(), opened(main, centre, R.id.person_stting_bar));
		assertEquals(OpinoinActivity.class.getName(), opened(main, centre, R.id.person_opinion_bar));
		assertEquals(HelpCenterActivity.class.getName(), opened(main, centre, R.id.person_help_bar));
	}

	@Test
	public void loggedInTheRowsOpenTheirScreens() {
		// The user is signed in before MainActivity is built, so the centre binds the stored
		// mobile on its first show.
		String mobile = newMobile();
		signedIn(mobile, "abc123");
		// an avatar on the server, stored as the login stores the user's avator_url
		new SharePreferenceUtil(RuntimeEnvironment.getApplication()).setAvateUrl(server.baseUrl().replace("v1/", "files/logo3.png"));
		// The controller is kept so that mc.pause().resume() below can make the centre bind its
		// views again.
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mc.get();
		View centre = centre(main);
		assertEquals(mobile, text(centre, R.id.tel_number_text));
		// The avatar loads asynchronously, so the test polls instead of asserting at once.
		waitUntil(() -> showsPicture(centre, R.id.person_avatarView, 0xc62828));
		// 个人资料 shows it from the cache; back in the centre, it is bound again and still draws
		centre.findViewById(R.id.person_avatarView).performClick();
		PersonnalDetailActivity detail = start(PersonnalDetailActivity.class, next(main));
		assertTrue(showsPicture(detail.getWindow().getDecorView(), R.id.c_imageview, 0xc62828));
		draw(detail);
		// Pausing and resuming rebinds the centre; the assertion that follows shows that the
		// picture still draws after the detail screen has used it.
		mc.pause().resume();
		assertTrue(showsPicture(centre, R.id.person_avatarView, 0xc62828));
		draw(main);
		assertEquals(OrderTabActivity.class.getName(), opened(main, centre, R.id.person_oder_bar));
		assertEquals(MessageActivity.class.getName(), opened(main, centre, R.id.person_message_bar));
		assertEquals(FollowAactivity.class.getName(), opened(main, centre, R.id.person_follow_bar));
		assertEquals(PersonnalDetailActivity.class.getName(), opened(main, centre, R.id.tel_number_text));
		assertEquals(PersonnalDetailActivity.class.getName(), opened(main, centre, R.id.person_avatarView));
		// This row switches MainActivity to the fragment tagged "1" instead of starting an
		// activity, so the test waits for that fragment and does not call next().
		centre.findViewById(R.id.person_case_bar).performClick();
		waitUntil(() -> main.getFragmentManager().findFragmentByTag("1") != null);
		assertTrue(main.getFragmentManager().findFragmentByTag("1") instanceof ManagementFragment);
	}

	/** Token renewal, as the home screen's unread-message badge and the centre do it */
	@Test
	public void anExpiredTokenIsRenewedAndTheRequestRetried() {
		// Logging out on the server revokes the token while the app still stores it, so the app's
		// first request with it is rejected and renewal must start.
		String old = signedIn(newMobile(), "abc123");
		http("POST", "logout", "access_token=" + old);
		MainActivity main = start(MainActivity.class, null);
		View home = main.getFragmentManager().findFragmentByTag("0").getView();
		// the sign-up's welcome message is unread
		waitUntil(() -> home.findViewById(R.id.homepage_message_count).getVisibility() == View.VISIBLE);
		assertEquals("1", text(home, R.id.homepage_message_count));
		// The renewed token comes from preferences; it must differ from the revoked one and be
		// accepted by userinfo.
		String renewed = SharePreferenceUtil.getToken(main);
		assertNotEquals(old, renewed);
		assertTrue(valid(renewed));

		// the token expires again while the app runs: the centre renews it, and 我的消息 lists the messages
		http("POST", "logout", "access_token=" + renewed);
		View centre = centre(main);
		// A change in the stored token is the sign that opening the centre started a renewal.
		waitUntil(() -> !SharePreferenceUtil.getToken(main).equals(renewed));
		String again = SharePreferenceUtil.getToken(main);
		assertTrue(valid(again));
		centre.findViewById(R.id.person_message_bar).performClick();
		MessageActivity messages = start(MessageActivity.class, next(main));
		// A count of 1 is the sign-up's welcome message.
		assertEquals(1, MessageTest.messages(messages).getCount());
		assertFalse(messages.isFinishing());

		// a refused renewal: log in again; the centre forgets the user
		http("POST", "logout", "access_token=" + again);
		new SharePreferenceUtil(main).setRefreshToken("refused");
		MainActivity refused = start(MainActivity.class, null);
		centre(refused);
		// The forgotten user appears as the literal string "null", not a null reference; both
		// conditions are polled because the refusal arrives asynchronously.
		waitUntil(() -> SharePreferenceUtil.getToken(refused).equals("null") && shadowOf(refused).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), next(refused).getComponent().getClassName());
	}

	@Test
	public void aRefusedRenewalEndingAfterTheCentreIsLeftStillForgetsTheUser() {
		// The token is revoked right after sign-in, and the refresh token below is set to
		// "refused", so the fragment's renewal attempt must end in a refusal.
		http("POST", "logout", "access_token=" + signedIn(newMobile(), "abc123"));
		new SharePreferenceUtil(RuntimeEnvironment.getApplication()).setRefreshToken("refused");
		ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
		// The fragment is hosted in a bare Activity that is destroyed straight after commitNow, so
		// the renewal the fragment starts ends with no live host; the wait shows the token is
		// still cleared.
		host.get().getFragmentManager().beginTransaction().add(android.R.id.content, new PersonCenterFragment()).commitNow();
		host.pause().stop().destroy();
		waitUntil(() -> SharePreferenceUtil.getToken(RuntimeEnvironment.getApplication()).equals("null"));
	}
}
