/*
 * Checks MainActivity's bottom tabs, which keep their fragments under the tags "0" (home) to "3",
 * the login redirect of a tab that needs a user, and the double back press that exits.
 */
package com.bradevio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.view.KeyEvent;

import com.bradevio.R;
import com.bradevio.ServerTestBase;
import com.bradevio.ui.homepage.HomepageFragment;
import com.bradevio.ui.information.SearchHospitalFragment;
import com.bradevio.ui.personal.PersonCenterFragment;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends ServerTestBase {

	@Test
	public void startsOnHomeAndSwitchesTabs() {
		MainActivity main = start(MainActivity.class, null);
		// The activity starts on home, tag "0", with its tab icon selected.
		assertTrue(main.getFragmentManager().findFragmentByTag("0") instanceof HomepageFragment);
		assertTrue(main.findViewById(R.id.iv_arean).isSelected());

		click(main, R.id.msgt);
		// A tab's fragment is added on its first switch, so the wait comes first; home stays added
		// but hidden.
		waitUntil(() -> main.getFragmentManager().findFragmentByTag("2") != null);
		Fragment hospitals = main.getFragmentManager().findFragmentByTag("2");
		assertTrue(hospitals instanceof SearchHospitalFragment);
		assertTrue(hospitals.isVisible());
		assertFalse(main.getFragmentManager().findFragmentByTag("0").isVisible());
		assertTrue(main.findViewById(R.id.tv_msg).isSelected());

		click(main, R.id.ranking);
		waitUntil(() -> main.getFragmentManager().findFragmentByTag("3") != null);
		assertTrue(main.getFragmentManager().findFragmentByTag("3") instanceof PersonCenterFragment);
		assertTrue(main.findViewById(R.id.iv_ranking).isSelected());
	}

	@Test
	public void managementTabLoggedOutOpensLogin() {
		MainActivity main = start(MainActivity.class, null);
		// Logged out, this tab keeps home as the current fragment and starts LoginActivity
		// instead.
		click(main, R.id.testreview);
		assertNotNull(main.getFragmentManager().findFragmentByTag("0"));
		assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
	}

	@Test
	public void backTwiceExits() {
		MainActivity main = start(MainActivity.class, null);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first press only shows the hint toast and opens a two-second window.
		main.dispatchKeyEvent(back);
		assertFalse(main.isFinishing());
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// after 2 s the first press no longer counts
		ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
		// The window has expired, so this press counts as a new first press.
		main.dispatchKeyEvent(back);
		assertFalse(main.isFinishing());
		// Within the window the second press finishes the activity.
		main.dispatchKeyEvent(back);
		assertTrue(main.isFinishing());
	}
}
