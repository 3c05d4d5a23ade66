/*
 * Tests the waiting room opened from the order detail: the countdown to the visit, the chat
 * against the server, and the switch to the video room when the visit time comes. It also holds
 * the helpers the other consultation tests share. bookedOrder makes a paid order through the
 * server API and sets its visit time relative to now, detail opens that order's detail screen and
 * waits for it to load, and find looks up a chat row by its text. Each room is built with an
 * ActivityController and destroyed in finally, so it is torn down even when an assertion fails.
 */
package com.bradevio.ui.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;

import com.bradevio.R;
import com.bradevio.ServerTestBase;
import com.bradevio.ui.bean.ChatMessgeBean;
import com.bradevio.ui.personal.APKDetailActivity;
import com.bradevio.util.SharePreferenceUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * F1: the waiting room, entered from the order detail's 进入候诊室, its countdown and its chat.
 */
public class ConsultationWaitingRoomTest extends ServerTestBase {

	/**
	 * A signed-in new user with a booked (paid) order whose visit starts visitIn ms from now; the
	 * order's id. The order is made through the server's API: a patient, then a free time slot.
	 */
	static int bookedOrder(String mobile, long visitIn) {
		// Each order belongs to a fresh signed-in user, so latestOrder(mobile) can only find the
		// order made here.
		String token = signedIn(mobile, "pass1234");
		String pa = post("patients", "access_token=" + token + "&pa_name=Zhang&pa_sex=1&pa_birthday=1980-01-01&pa_phone=" + mobile
				+ "&pa_idcar=110101198001010011");
		// Takes the PAid digits from the raw JSON reply with a regex; if there is no match, the
		// whole reply is left as it was.
		String paId = pa.replaceAll(".*\"PAid\":\"(\\d+)\".*", "$1");
		// Tries time slot ids from 1 upward and stops at the first reply other than "404"; the
		// loop body is empty on purpose.
		for (int dt = 1; post("orders", "access_token=" + token + "&dt_id=" + dt + "&pa_id=" + paId).equals("404"); dt++) {
		}
		int id = server.latestOrder(mobile);
		// Only an order left in status 99 is paid here; any other status is kept as the server set
		// it.
		if (server.orderStatus(id) == 99) {
			server.pay(id);
		}
		// The visit time is set from the current clock, so visitIn 60000 means one minute from now
		// and -60000 means one minute ago.
		server.setVisitTime(id, System.currentTimeMillis() + visitIn);
		return id;
	}

	/** The detail of a booked order (type 1), loaded */
	static APKDetailActivity detail(int id) {
		Intent it = new Intent();
		it.putExtra("id", id);
		it.putExtra("type", 1);
		APKDetailActivity d = start(APKDetailActivity.class, it);
		// The order number filling in shows that the detail reply has been handled.
		waitUntil(() -> text(d.getWindow().getDecorView(), R.id.order_number).length() > 0);
		return d;
	}

	/**
	 * Scans the rows in order and returns the first whose text matches exactly, or null; waitUntil
	 * uses the null to keep polling until the message arrives.
	 */
	static ChatMessgeBean find(ListView list, String message) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ChatMessgeBean b = (ChatMessgeBean) list.getAdapter().getItem(i);
			if (message.equals(b.getMessage())) {
				return b;
			}
		}
		return null;
	}

	@Test
	public void waitsThenEntersAndChats() throws Exception {
		// This user signs in first, so the sign-in inside bookedOrder leaves the patient as the
		// app's user; this token later posts as the other side.
		String doctor = signedIn(newMobile(), "pass1234");
		String mobile = newMobile();
		int id = bookedOrder(mobile, 60 * 1000);
		APKDetailActivity d = detail(id);
		click(d, R.id.enter_waiting_room);
		Intent it = next(d);
		assertEquals(WaittingRoomActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(id, it.getIntExtra("orderid", 0));
		// The room is built through a controller, not start, so finally can destroy it.
		ActivityController<WaittingRoomActivity> c = Robolectric.buildActivity(WaittingRoomActivity.class, it).setup();
		WaittingRoomActivity room = c.get();
		try {
			// counting down to the visit: the centre button can't be pressed yet
			shadowOf(Looper.getMainLooper()).idle();
			// The visit is 60 s away, so both the day and hour parts of the countdown read 0.
			assertTrue(text(room.getWindow().getDecorView(), R.id.center_button).startsWith("进入接诊倒计时0天0小时"));
			assertFalse(room.findViewById(R.id.center_button).isClickable());

			// own message, sent without the nickname: shown on the sending side, under no nickname
			put("user/update", "access_token=" + SharePreferenceUtil.getToken(room) + "&nickname=Patient");
			String mine = "医生您好 " + mobile;
			// Adding the mobile number keeps the text unique, so find can't match a row left by
			// another run.
			type(room, R.id.message_edit_text, mine);
			click(room, R.id.send_button);
			// The input clearing shows that the send was accepted.
			waitUntil(() -> text(room.getWindow().getDecorView(), R.id.message_edit_text).isEmpty());
			ListView list = (ListView) room.findViewById(R.id.chat_message_list);
			waitUntil(() -> find(list, mine) != null);
			// Type 0 marks the sending side's own messages; type 1 (below) marks received ones.
			assertEquals(0, find(list, mine).getType());
			assertEquals("", find(list, mine).getNickName());

			// a message with 401 in it shows, and so do the ones after it
			String room401 = "我住在401房间，头痛三天了 " + mobile;
			type(room, R.id.message_edit_text, room401);
			click(room, R.id.send_button);
			waitUntil(() -> find(list, room401) != null);

			// another user's message (the doctor's side) shows as received
			String other = "wait a moment " + mobile;
			// sfnm=0 sends this message without a nickname.
			post("chatroom/sendmsg", "access_token=" + doctor + "&msg=" + other + "&sfnm=0");
			waitUntil(() -> find(list, other) != null);
			assertEquals(1, find(list, other).getType());

			// with the nickname box checked the message goes out under the nickname
			((CheckBox) room.findViewById(R.id.is_nick_name)).setChecked(true);
			type(room, R.id.message_edit_text, "nick " + mobile);
			click(room, R.id.send_button);
			waitUntil(() -> find(list, "nick " + mobile) != null);
			// The nickname comes from the user/update call made earlier.
			assertEquals("Patient", find(list, "nick " + mobile).getNickName());

			// the visit time comes: 进入问诊室 opens the video room for this order
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
			assertEquals("进入问诊室", text(room.getWindow().getDecorView(), R.id.center_button));
			assertTrue(room.findViewById(R.id.center_button).isClickable());
			click(room, R.id.center_button);
			Intent video = next(room);
			assertEquals(SpecialvideoActivity.class.getName(), video.getComponent().getClassName());
			assertEquals(id, video.getIntExtra("orderid", 0));
		} finally {
			c.destroy();
		}
	}

	@Test
	public void checksTheMessageAndTheVisitTime() {
		signedIn(newMobile(), "pass1234");
		Intent it = new Intent();
		// Order id 1 is used as it is; the input checks run before any order data matters.
		it.putExtra("orderid", 1);
		ActivityController<WaittingRoomActivity> c = Robolectric.buildActivity(WaittingRoomActivity.class, it).setup();
		WaittingRoomActivity room = c.get();
		try {
			click(room, R.id.send_button);
			assertEquals("内容为空", ShadowToast.getTextOfLatestToast());
			// Input of only spaces gets the same empty toast as no input.
			type(room, R.id.message_edit_text, "   ");
			click(room, R.id.send_button);
			assertEquals("内容为空", ShadowToast.getTextOfLatestToast());
			// 201 characters is one over the 200-character limit.
			type(room, R.id.message_edit_text, "字".repeat(201));
			click(room, R.id.send_button);
			assertEquals("字数不能超过200汉字", ShadowToast.getTextOfLatestToast());
			// the input stays for the user to shorten
			assertEquals(201, text(room.getWindow().getDecorView(), R.id.message_edit_text).length());

			// no time left in the visit (endtime 0): no video room
			shadowOf(Looper.getMainLooper()).idle();
			// The idle before this lets the room finish its setup, so the press meets the
			// no-time-left check.
			click(room, R.id.center_button);
			assertEquals("您的就诊时间已，请重新预约", ShadowToast.getTextOfLatestToast());
			assertNull(next(room));
		} finally {
			c.destroy();
		}
	}

	/** A form PUT to the stand-in's /v1 API */
	static void put(String path, String form) throws IOException {
		// Writes the form as the raw request body; getResponseCode makes the request complete, and
		// the response is ignored.
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
		c.setRequestMethod("PUT");
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		c.getResponseCode();
	}
}
