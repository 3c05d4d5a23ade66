/*
 * Tests opening the video room from the order detail and from the waiting-treatment order list.
 * Before each path starts SpecialvideoActivity with the order id, it checks the active network
 * (set through the ConnectivityManager shadow) and the visit time. Once the video screen starts,
 * these tests only see it refuse at its licence check and finish.
 */
package com.bradevio.ui.information;

import static com.bradevio.ui.information.ConsultationWaitingRoomTest.bookedOrder;
import static com.bradevio.ui.information.ConsultationWaitingRoomTest.detail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import com.bradevio.R;
import com.bradevio.ServerTestBase;
import com.bradevio.ui.personal.APKDetailActivity;
import com.bradevio.ui.personal.WaitTreatmentFragment;
import com.bradevio.view.ShowDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * F2: the video consultation, opened from the order detail and the order lists after their checks; the
 * screen stops at the video SDK's licence check, which nothing passes.
 */
public class ConsultationVideoTest extends ServerTestBase {

	/**
	 * Sets the active network: a negative type means no network at all (null info); any other
	 * value means a connected network of that ConnectivityManager type.
	 */
	static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(type < 0 ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void detailAsksOnMobileDataThenTheLicenceIsRefused() {
		int id = bookedOrder(newMobile(), -60 * 1000);
		network(ConnectivityManager.TYPE_MOBILE);
		APKDetailActivity d = detail(id);
		click(d, R.id.enter_room);
		// Keeps the last ShowDialog that was shown and skips other dialogs, such as a loading
		// dialog; ask stays null if there is none.
		Dialog ask = null;
		for (Dialog g : ShadowDialog.getShownDialogs()) {
			ask = g instanceof ShowDialog ? g : ask;
		}
		assertEquals("您正在使用非wifi网络，会影响视频质量，并产生手机流量，是否继续?", text(ask.getWindow().getDecorView(), R.id.dialog_text));
		// Until the mobile-data prompt is confirmed, no activity is started.
		assertNull(next(d));
		ask.findViewById(R.id.okButton).performClick();
		Intent it = next(d);
		assertEquals(SpecialvideoActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(id, it.getIntExtra("orderid", 0));

		// The video screen is started with the intent the detail built, so the refusal comes
		// through the real entry path.
		SpecialvideoActivity video = start(SpecialvideoActivity.class, it);
		assertEquals("视频服务授权失败", ShadowToast.getTextOfLatestToast());
		assertTrue(video.isFinishing());
	}

	@Test
	public void detailOpensNoVideoRoomAfterTheVisit() {
		// -11 minutes puts the visit start eleven minutes back; the detail refuses this, while a
		// start one minute back (the other tests) still opens the room.
		int id = bookedOrder(newMobile(), -11 * 60 * 1000);
		network(ConnectivityManager.TYPE_WIFI);
		APKDetailActivity d = detail(id);
		click(d, R.id.enter_room);
		assertEquals("您的就诊时间已过，请重新预约", ShadowToast.getTextOfLatestToast());
		assertNull(next(d));
	}

	@Test
	public void listChecksTheNetwork() {
		int id = bookedOrder(newMobile(), -60 * 1000);
		WaitTreatmentFragment list = start(WaitTreatmentFragment.class, null);
		ListView rows = (ListView) list.findViewById(R.id.fragment_order);
		// The rows load from the server in the background, so the test waits for the single booked
		// order to appear.
		waitUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
		// Builds the row's view from the adapter so that its enter_room button carries the list's
		// click listener.
		View row = rows.getAdapter().getView(0, null, rows);

		// With no active network, the click only toasts a connection error and starts nothing.
		network(-1);
		row.findViewById(R.id.enter_room).performClick();
		assertEquals("网络连接错误", ShadowToast.getTextOfLatestToast());
		assertNull(next(list));

		// on Wi-Fi the room opens at once
		network(ConnectivityManager.TYPE_WIFI);
		row.findViewById(R.id.enter_room).performClick();
		Intent it = next(list);
		assertEquals(SpecialvideoActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(id, it.getIntExtra("orderid", 0));
	}
}
