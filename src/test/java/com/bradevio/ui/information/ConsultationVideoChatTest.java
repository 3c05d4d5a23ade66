/*
 * Tests the text chat shown during a video visit. The chat can't be reached through the video
 * screen, so chat() first starts SpecialvideoActivity for a booked order whose visit began a
 * minute ago and checks that it finishes at its licence check. It then starts VidoChatActivity
 * directly with the remaining time in ms, the user's own peer id and, optionally, the peer's id.
 * One test covers the countdown, sending a message and receiving one through the video screen's
 * client callback. The other covers input checks, sending with no peer, and the chat closing when
 * the time runs out.
 */
package com.bradevio.ui.information;

import static com.bradevio.ui.information.ConsultationWaitingRoomTest.bookedOrder;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.bradevio.R;
import com.bradevio.ServerTestBase;
import com.bradevio.ui.bean.VideoMessageBean;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * F3: the text chat during the video. Nothing passes the licence check, so the video screen is run up
 * to it and the chat is started with the extras the video screen gives it.
 */
public class ConsultationVideoChatTest extends ServerTestBase {

	/**
	 * Starts a chat with ms of visit time left; a peerId of -1 leaves the "peerId" extra out, so
	 * the chat has nobody to send to.
	 */
	static VidoChatActivity chat(int ms, int peerId) {
		// -60 * 1000 puts the visit start one minute in the past, so the video screen gets as far
		// as its licence check.
		int id = bookedOrder(newMobile(), -60 * 1000);
		Intent v = new Intent();
		v.putExtra("orderid", id);
		assertTrue(start(SpecialvideoActivity.class, v).isFinishing());
		Intent it = new Intent();
		// "data" is the time left in ms; for example, 125000 ms is 2 min 5 s, shown as 2分5秒.
		it.putExtra("data", ms);
		// The own peer id is fixed at 3, so it never matches the peer 7 used as the sender below.
		it.putExtra("mypeerId", 3);
		if (peerId != -1) {
			it.putExtra("peerId", peerId);
		}
		return start(VidoChatActivity.class, it);
	}

	@Test
	public void countsDownSendsAndReceives() throws Exception {
		VidoChatActivity chat = chat(125000, 7);
		ListView list = (ListView) chat.findViewById(R.id.videomessage_list);
		assertEquals("2分5秒", text(chat.getWindow().getDecorView(), R.id.countdown));
		// idleFor advances the main looper's clock by one second, so exactly one countdown tick
		// runs: 125 s becomes 124 s, shown as 2分4秒.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("2分4秒", text(chat.getWindow().getDecorView(), R.id.countdown));

		type(chat, R.id.videomessage_edit_text, "医生好");
		click(chat, R.id.videosend_button);
		// A send that is accepted empties the input box and adds exactly one row.
		assertEquals("", text(chat.getWindow().getDecorView(), R.id.videomessage_edit_text));
		assertEquals(1, list.getAdapter().getCount());
		VideoMessageBean sent = (VideoMessageBean) list.getAdapter().getItem(0);
		assertEquals("医生好", sent.getMessage());
		// The chat's own messages carry meeting id 0, while received ones carry the sender's peer
		// id (7 below).
		assertEquals(0, sent.getMeetingId());

		// the doctor's text, as the SDK hands it to the video screen, reaches the chat as what=121
		JSONObject text = new JSONObject().put("message", "请讲").put("nick_name", "Dr").put("avator_url", "");
		// A bare instance that was never started is enough to make the call; the payload is the
		// JSON text as a string in a one-element array, and sender 7 matches the chat's peer.
		new SpecialvideoActivity().ClientFunc_Call("ClientFunc_ReceiveText", 7, new JSONArray().put(text.toString()));
		// Runs the queued message so the row is added before the count is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.getAdapter().getCount());
		VideoMessageBean got = (VideoMessageBean) list.getAdapter().getItem(1);
		assertEquals("请讲", got.getMessage());
		assertEquals(7, got.getMeetingId());
	}

	@Test
	public void checksTheMessageThePeerAndTheTime() {
		// With 1000 ms left and no peer, every send check can be tried before the single
		// one-second tick ends the visit.
		VidoChatActivity chat = chat(1000, -1);
		click(chat, R.id.videosend_button);
		assertEquals("发送内容为空", ShadowToast.getTextOfLatestToast());
		// 201 characters is one more than the 200-character limit.
		type(chat, R.id.videomessage_edit_text, "字".repeat(201));
		click(chat, R.id.videosend_button);
		assertEquals("内容最多二百汉字", ShadowToast.getTextOfLatestToast());
		type(chat, R.id.videomessage_edit_text, "在吗");
		click(chat, R.id.videosend_button);
		// A valid message with no peer is refused, and no row is added.
		assertEquals("会议室没有人", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) chat.findViewById(R.id.videomessage_list)).getAdapter().getCount());

		// the visit's time runs out: the meeting is left and the chat closes
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// After one second the 1000 ms are used up, so the end toast shows and the chat finishes.
		assertEquals("您的就诊时间已结束，感谢您的使用", ShadowToast.getTextOfLatestToast());
		assertTrue(chat.isFinishing());
	}
}
