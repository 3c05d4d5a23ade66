/*
 * Tests the message inbox against the server: the home badge count, reading a message and its
 * colour change, long-press deletion, a delete that finishes after another long press, an expired
 * token and failing requests. messages waits until the list has loaded either way, and colour
 * reads the title colour that tells unread rows from read ones. Each assertion rebuilds the row
 * with getView, so it reflects the adapter's current data rather than an earlier bound view.
 */
package com.bradevio.ui.personal;

import static com.bradevio.ui.information.BookingTest.FREE;
import static com.bradevio.ui.information.BookingTest.order;
import static com.bradevio.ui.information.BookingTest.patient;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bradevio.R;
import com.bradevio.ServerTestBase;
import com.bradevio.ui.LoginActivity;
import com.bradevio.ui.MainActivity;
import com.bradevio.ui.homepage.HomeTest;
import com.bradevio.util.SharePreferenceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class MessageTest extends ServerTestBase {

	/**
	 * The one message a newly signed-up account has, as the single-row assertions show; it is also
	 * the row that must remain after the racing delete.
	 */
	static final String WELCOME = "欢迎使用，您可以在首页搜索医院并预约视频问诊。";

	static ListView messages(MessageActivity m) {
		ListView lv = (ListView) m.findViewById(R.id.listview);
		waitUntil(() -> lv.getAdapter() != null || m.findViewById(R.id.null_message_layout).getVisibility() == View.VISIBLE);
		return lv;
	}

	static int colour(View row) {
		// The title colour marks read state: #333333 before a row is opened, #cccccc after.
		return ((TextView) row.findViewById(R.id.message_title_text)).getCurrentTextColor();
	}

	@Test
	public void readingAMessageMarksItReadAndTheBadgeDrops() {
		String token = signedIn(newMobile(), "abc123");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		View home = HomeTest.home(c.get());
		// The badge fills in from the server's unread count asynchronously, so the test waits
		// until the single welcome message shows as 1.
		waitUntil(() -> "1".equals(text(home, R.id.homepage_message_count)));

		home.findViewById(R.id.homepage_message).performClick();
		MessageActivity m = start(MessageActivity.class, next(c.get()));
		ListView lv = messages(m);
		assertEquals(1, lv.getCount());
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals(WELCOME, text(row, R.id.message_title_text));
		assertEquals(today, text(row, R.id.message_data_text));
		assertEquals(Color.parseColor("#333333"), colour(row));

		lv.performItemClick(null, 0, 0);
		// The row turns read as soon as it is tapped, before the detail screen opens.
		assertEquals(Color.parseColor("#cccccc"), colour(lv.getAdapter().getView(0, null, lv)));
		MessageDetailActivity detail = start(MessageDetailActivity.class, next(m));
		assertEquals(WELCOME, text(detail.getWindow().getDecorView(), R.id.content_text));
		assertEquals(today, text(detail.getWindow().getDecorView(), R.id.time_text));
		// The server's remind reply is polled until it reads 0, which shows the read reached the
		// server and not only the local row.
		waitUntil(() -> http("GET", "message/remind?access_token=" + token, null).contains("\"0\""));

		// back on the home tab the count is asked again: the badge stays hidden
		c.pause().resume();
		// The resumed home screen asks for the count again; 1500 ms of real time gives that reply
		// time to arrive before the badge is checked.
		long asked = System.currentTimeMillis();
		waitUntil(() -> System.currentTimeMillis() > asked + 1500);
		assertEquals(View.GONE, home.findViewById(R.id.homepage_message_count).getVisibility());
		// the list shows it read
		ListView again = messages(start(MessageActivity.class, null));
		assertEquals(Color.parseColor("#cccccc"), colour(again.getAdapter().getView(0, null, again)));
	}

	@Test
	public void longPressDeletesAndAStaleLoginOpensLogin() {
		signedIn(newMobile(), "abc123");
		MessageActivity m = start(MessageActivity.class, null);
		ListView lv = messages(m);
		assertEquals(1, lv.getCount());
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("删除", shadowOf(dialog).getItems()[0]);
		shadowOf(dialog).clickOnItem(0);
		// The row disappears locally at once; the server-side delete is checked separately below.
		assertEquals(0, lv.getCount());
		// gone on the server too
		waitUntil(() -> {
			// Each attempt opens a new screen, because only a fresh load reflects the server's
			// current list.
			MessageActivity again = start(MessageActivity.class, null);
			messages(again);
			return again.findViewById(R.id.null_message_layout).getVisibility() == View.VISIBLE;
		});

		new SharePreferenceUtil(RuntimeEnvironment.getApplication()).setToken("expired");
		MessageActivity stale = start(MessageActivity.class, null);
		waitUntil(stale::isFinishing);
		assertEquals(LoginActivity.class.getName(), next(stale).getComponent().getClassName());
	}

	@Test
	public void aDeleteEndingAfterAnotherLongPressKeepsThatMessage() throws Exception {
		String token = signedIn(newMobile(), "abc123");
		order(token, patient(token, "张三"), FREE);
		MessageActivity m = start(MessageActivity.class, null);
		ListView lv = messages(m);
		// Newest first: row 0 is the booking's message and row 1 is the welcome message.
		assertEquals(2, lv.getCount());
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// the welcome message is long-pressed before the booking's message is deleted on the server
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		// The second dialog stays open while the server deletion completes; the list must then
		// remove the booking message the first delete was for, not the row last pressed.
		waitUntil(() -> !http("GET", "messages", "access_token=" + token).contains("预约成功"));
		long deleted = System.currentTimeMillis();
		// Half a second more lets the delete's reply reach the list before it is read.
		waitUntil(() -> System.currentTimeMillis() > deleted + 500);
		assertEquals(1, lv.getCount());
		assertEquals(WELCOME, text(lv.getAdapter().getView(0, null, lv), R.id.message_title_text));
	}

	@Test
	public void aLostNetworkShowsNoMessagesAndClosesTheLoadingDialog() {
		dropping("messages", () -> {
			MessageActivity m = start(MessageActivity.class, null);
			messages(m);
			assertEquals(View.VISIBLE, m.findViewById(R.id.null_message_layout).getVisibility());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		});
	}
}
