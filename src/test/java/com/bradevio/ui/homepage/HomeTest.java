/*
 * Exercises the home fragment (tag "0") against the test server. It covers the banner gallery's
 * looping and auto-advance, and the hot and free-clinic hospital lists that open the hospital
 * detail. It also covers the shortcuts that need a user, logged out and in, with the
 * unread-message badge and its token refresh. The public static helpers home and hospOf are
 * shared: the first waits for the fragment's view, the second checks a detail intent and reads its
 * hospital's name.
 */
package com.bradevio.ui.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.LinearLayout;

import com.bradevio.R;
import com.bradevio.ServerTestBase;
import com.bradevio.ui.LoginActivity;
import com.bradevio.ui.MainActivity;
import com.bradevio.ui.bean.HospitalBean;
import com.bradevio.ui.information.NetWorkHospitalDetailActivity;
import com.bradevio.ui.information.SearchHospitalFragment;
import com.bradevio.ui.management.ManagementFragment;
import com.bradevio.ui.personal.FollowAactivity;
import com.bradevio.ui.personal.MessageActivity;
import com.bradevio.ui.personal.OrderTabActivity;
import com.bradevio.util.SharePreferenceUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HomeTest extends ServerTestBase {

	public static View home(MainActivity main) {
		// The view exists only once the fragment has been created, so callers receive it after
		// this wait.
		waitUntil(() -> main.getFragmentManager().findFragmentByTag("0").getView() != null);
		return main.getFragmentManager().findFragmentByTag("0").getView();
	}

	public static String hospOf(Intent i) {
		assertEquals(NetWorkHospitalDetailActivity.class.getName(), i.getComponent().getClassName());
		// The detail screen takes the hospital as a serializable extra under "hosp".
		return ((HospitalBean) i.getSerializableExtra("hosp")).getName();
	}

	@Test
	public void bannersAdvanceAndOpenTheirPage() {
		MainActivity main = start(MainActivity.class, null);
		View home = home(main);
		Gallery banners = (Gallery) home.findViewById(R.id.homepagegallery);
		waitUntil(() -> banners.getAdapter() != null);
		// three banners: an endless gallery, one dot each
		assertEquals(Integer.MAX_VALUE, banners.getAdapter().getCount());
		assertEquals(3, ((LinearLayout) home.findViewById(R.id.fouce_id)).getChildCount());
		int first = banners.getSelectedItemPosition();
		// Auto-advance moves the selection by exactly one position.
		waitUntil(() -> banners.getSelectedItemPosition() == first + 1);

		// Clicking the selected position opens that banner's page, with the banner's title passed
		// as an extra.
		banners.performItemClick(null, first, banners.getItemIdAtPosition(first));
		Intent i = next(main);
		assertEquals(ShowBannerActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("视频问诊，足不出户看名医", i.getStringExtra("title"));
		ShowBannerActivity page = start(ShowBannerActivity.class, i);
		assertEquals("视频问诊，足不出户看名医", text(page.getWindow().getDecorView(), R.id.regist_tv_title));
		// The page URL comes from the server base with its "v1/" suffix replaced, e.g. a base
		// ending in "/v1/" gives one ending in "/files/banner1.html".
		assertEquals(server.baseUrl().replace("v1/", "files/banner1.html"),
				shadowOf((WebView) page.findViewById(R.id.webviews)).getLastLoadedUrl());
	}

	@Test
	public void bannersLoadedAgainForANewViewStillAdvanceOneAtATime() {
		MainActivity main = start(MainActivity.class, null);
		View home = home(main);
		waitUntil(() -> ((Gallery) home.findViewById(R.id.homepagegallery)).getAdapter() != null);
		// the view is made anew, so its banners load again
		Fragment f = main.getFragmentManager().findFragmentByTag("0");
		// Detaching and then attaching with commitNow destroys and rebuilds the fragment's view at
		// once, keeping the same fragment instance, so the banners are requested a second time.
		main.getFragmentManager().beginTransaction().detach(f).commitNow();
		main.getFragmentManager().beginTransaction().attach(f).commitNow();
		Gallery banners = (Gallery) f.getView().findViewById(R.id.homepagegallery);
		waitUntil(() -> banners.getAdapter() != null);
		// The window starts only after the reloaded adapter is set.
		long loaded = System.currentTimeMillis();
		int first = banners.getSelectedItemPosition();
		// one advance in the first 4.5 s (every 3 s), not one for each load
		waitUntil(() -> System.currentTimeMillis() > loaded + 4500);
		// A single 3-second timer fits one advance into 4.5 s; two running timers would give two
		// steps.
		assertEquals(first + 1, banners.getSelectedItemPosition());
	}

	@Test
	public void hotAndFreeClinicHospitalsOpenTheirDetail() {
		MainActivity main = start(MainActivity.class, null);
		View home = home(main);
		Gallery hot = (Gallery) home.findViewById(R.id.remengallery);
		LinearLayout free = (LinearLayout) home.findViewById(R.id.homepage_ll_yizhen);
		waitUntil(() -> hot.getAdapter() != null && free.getChildCount() > 0);
		// the seed's hot hospitals are 1 and 2; the free-clinic ones (a doctor at no fee) 2 and 3
		assertEquals(2, hot.getAdapter().getCount());
		assertEquals("海淀中心医院", text(hot.getAdapter().getView(1, null, hot), R.id.visits_tv_hospitalname));
		// Position 1 with id 1 opens the detail of the second hot hospital.
		hot.performItemClick(null, 1, 1);
		assertEquals("海淀中心医院", hospOf(next(main)));

		assertEquals(2, free.getChildCount());
		assertEquals("羊城仁爱医院", text(free.getChildAt(1), R.id.yizhenghospital_tv));
		// In a free-clinic row the click handler sits on the image, not on the row.
		free.getChildAt(1).findViewById(R.id.yizhenghospital_iv).performClick();
		assertEquals("羊城仁爱医院", hospOf(next(main)));
	}

	@Test
	public void shortcutsLoggedOutAskForLogin() {
		MainActivity main = start(MainActivity.class, null);
		View home = home(main);
		// Logged out, each of the four shortcuts starts LoginActivity marked with login_type
		// "homepage".
		for (int id : new int[] { R.id.homepage_message, R.id.myreservation, R.id.myFocuslayout, R.id.managementlayout }) {
			home.findViewById(id).performClick();
			Intent i = next(main);
			assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
			assertEquals("homepage", i.getStringExtra("login_type"));
		}
		// Without a user the badge stays hidden.
		assertEquals(View.GONE, home.findViewById(R.id.homepage_message_count).getVisibility());
		// 找信息 needs no login: the hospital tab
		home.findViewById(R.id.findinfomationlayout).performClick();
		waitUntil(() -> main.getFragmentManager().findFragmentByTag("2") != null);
		assertTrue(main.getFragmentManager().findFragmentByTag("2") instanceof SearchHospitalFragment);
	}

	@Test
	public void shortcutsAndBadgeLoggedIn() {
		signedIn(newMobile(), "abc123");
		MainActivity main = start(MainActivity.class, null);
		View home = home(main);
		// the welcome message of the sign-up is unread
		waitUntil(() -> home.findViewById(R.id.homepage_message_count).getVisibility() == View.VISIBLE);
		assertEquals("1", text(home, R.id.homepage_message_count));

		home.findViewById(R.id.homepage_message).performClick();
		assertEquals(MessageActivity.class.getName(), next(main).getComponent().getClassName());
		home.findViewById(R.id.myreservation).performClick();
		assertEquals(OrderTabActivity.class.getName(), next(main).getComponent().getClassName());
		home.findViewById(R.id.myFocuslayout).performClick();
		assertEquals(FollowAactivity.class.getName(), next(main).getComponent().getClassName());
		home.findViewById(R.id.managementlayout).performClick();
		// The management shortcut switches to tab "1" instead of starting an activity, and selects
		// that tab's icon.
		waitUntil(() -> main.getFragmentManager().findFragmentByTag("1") != null);
		Fragment management = main.getFragmentManager().findFragmentByTag("1");
		assertTrue(management instanceof ManagementFragment);
		assertTrue(main.findViewById(R.id.iv_testreview).isSelected());
	}

	@Test
	public void badgeRefreshesAnExpiredTokenAndABadRefreshOpensLogin() {
		signedIn(newMobile(), "abc123");
		SharePreferenceUtil prefs = new SharePreferenceUtil(RuntimeEnvironment.getApplication());
		// A token the server refuses makes the badge request go through the refresh token: the
		// badge still shows 1 and the stored token is replaced.
		prefs.setToken("expired");
		View home = home(start(MainActivity.class, null));
		waitUntil(() -> home.findViewById(R.id.homepage_message_count).getVisibility() == View.VISIBLE);
		assertEquals("1", text(home, R.id.homepage_message_count));
		assertNotEquals("expired", SharePreferenceUtil.getToken(RuntimeEnvironment.getApplication()));

		// With both tokens refused the refresh fails too, and login is started only after the
		// requests return, hence the wait on peekNextStartedActivity.
		prefs.setToken("expired");
		prefs.setRefreshToken("expired");
		MainActivity main = start(MainActivity.class, null);
		waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
	}
}
