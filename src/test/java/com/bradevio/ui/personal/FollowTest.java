/*
 * Drives following a hospital end to end through Robolectric screens and the ServerTestBase
 * server: a signed-in user follows from the hospital detail, finds the hospital in the follow
 * list, reopens it from there and unfollows. The screens fill their views from worker-thread
 * replies, so both helpers block until a load has landed. Other cases cover a signed-out tap, an
 * expired token and failing follow requests.
 */
package com.bradevio.ui.personal;

import static com.bradevio.ui.information.HospitalDetailTest.detail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import com.bradevio.R;
import com.bradevio.ServerTestBase;
import com.bradevio.ui.LoginActivity;
import com.bradevio.ui.information.NetWorkHospitalDetailActivity;
import com.bradevio.util.SharePreferenceUtil;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class FollowTest extends ServerTestBase {

	/** Waits until the detail's follow button shows this state (the detail has loaded) */
	static void followIcon(NetWorkHospitalDetailActivity d, int drawable) {
		View b = d.findViewById(R.id.follow_button);
		// The follow state shows only as the drawable resource the button's background was created
		// from, so that resource id signals that the follow status has arrived.
		waitUntil(() -> shadowOf(b.getBackground()).getCreatedFromResId() == drawable);
	}

	static ListView follows(FollowAactivity f) {
		ListView lv = (ListView) f.findViewById(R.id.follow_hostpital_listview);
		// Either outcome ends the wait: an adapter means rows arrived, and the visible empty
		// layout means the load ended with none, as after an unfollow or a failed request.
		waitUntil(() -> lv.getAdapter() != null || f.findViewById(R.id.null_order_layout).getVisibility() == View.VISIBLE);
		return lv;
	}

	/** What the app's worker threads threw uncaught while the job ran (on a device each ends the app) */
	private static List<Throwable> uncaught(Runnable job) {
		// A thread-safe list, because the handler adds from whichever worker thread dies while the
		// test thread reads the list afterwards.
		List<Throwable> thrown = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
		try {
			job.run();
		} finally {
			// Restored in finally, so a failing job does not leave the collecting handler
			// installed.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		return thrown;
	}

	@Test
	public void followShowsInTheListAndUnfollow() {
		signedIn(newMobile(), "abc123");
		NetWorkHospitalDetailActivity d = start(NetWorkHospitalDetailActivity.class, detail(3, "羊城仁爱医院"));
		followIcon(d, R.drawable.img_follow_no);
		click(d, R.id.follow_button);
		waitToast("关注成功");
		followIcon(d, R.drawable.img_follow_ing);

		FollowAactivity f = start(FollowAactivity.class, null);
		ListView lv = follows(f);
		assertEquals(1, lv.getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("羊城仁爱医院", text(row, R.id.follow_hospital_name));
		assertEquals("妇科 呼吸内科", text(row, R.id.follow_hospital_department));
		assertEquals("08:00-12:00\n14:00-17:30\n18:30-21:00", text(row, R.id.follow_hospital_time));
		assertEquals("0.0元起/10分钟", text(row, R.id.follow_hospital_money));
		// Robolectric records started activities instead of launching them, so the test starts the
		// detail itself from the intent the row tap produced.
		lv.performItemClick(null, 0, 0);
		NetWorkHospitalDetailActivity again = start(NetWorkHospitalDetailActivity.class, next(f));
		assertEquals("羊城仁爱医院", text(again.getWindow().getDecorView(), R.id.regist_tv_title));

		// followed: the tap unfollows
		followIcon(again, R.drawable.img_follow_ing);
		click(again, R.id.follow_button);
		waitToast("取消成功");
		followIcon(again, R.drawable.img_follow_no);
		FollowAactivity empty = start(FollowAactivity.class, null);
		follows(empty);
		assertEquals(View.VISIBLE, empty.findViewById(R.id.null_order_layout).getVisibility());
	}

	@Test
	public void loggedOutFollowOnlyToastsAndAStaleLoginOpensLogin() {
		NetWorkHospitalDetailActivity d = start(NetWorkHospitalDetailActivity.class, detail(1, "京华第一人民医院"));
		followIcon(d, R.drawable.img_follow_no);
		click(d, R.id.follow_button);
		assertEquals("您当前还没登录，请登录后再继续关注", ShadowToast.getTextOfLatestToast());
		// The tap starts no screen; the user only gets the login toast.
		assertNull(next(d));

		new SharePreferenceUtil(RuntimeEnvironment.getApplication()).setToken("expired");
		assertEquals(Collections.emptyList(), uncaught(() -> {
			FollowAactivity f = start(FollowAactivity.class, null);
			waitUntil(f::isFinishing);
			assertEquals(LoginActivity.class.getName(), next(f).getComponent().getClassName());
			// Half a second of real time lets worker-thread failures after the redirect reach the
			// collecting handler before the list is checked to be empty.
			long shown = System.currentTimeMillis();
			waitUntil(() -> System.currentTimeMillis() > shown + 500);
		}));
	}

	@Test
	public void aLostNetworkClosesTheLoadingDialog() {
		signedIn(newMobile(), "abc123");
		dropping("follow", () -> {
			FollowAactivity f = start(FollowAactivity.class, null);
			follows(f);
			assertEquals(View.VISIBLE, f.findViewById(R.id.null_order_layout).getVisibility());
			// The loading dialog must also be dismissed when the request fails, not only when rows
			// arrive.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		});
	}
}
