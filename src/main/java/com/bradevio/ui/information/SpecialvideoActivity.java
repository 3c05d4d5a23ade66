/*
 * Runs one video visit for an order over the RTMP SDK. onCreate checks the SDK licence and the
 * login, then fetches the order on a worker thread and posts it as what 1. That message sets the
 * seconds left, starts the one-second what 2 tick and joins the meeting. SDK callbacks publish our
 * sound and camera once our peer id arrives, show the first other peer, and route chat texts to
 * the chat screen's handler or to the shared conversation. Only onDisconnect with code 0 after a
 * connection reports a finished visit, and the entered and connected flags keep that order.
 */
package com.bradevio.ui.information;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bradevio.R;
import com.bradevio.config.urlconfig;
import com.bradevio.rest.PersonMediator;
import com.bradevio.ui.LoginActivity;
import com.bradevio.ui.bean.OrderDetailBean;
import com.bradevio.ui.bean.VideoMessageBean;
import com.bradevio.util.SharePreferenceUtil;

import info.emm.sdk.RtmpClientMgr;
import info.emm.sdk.RtmpClientMgrCbk;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频问诊页面
 * 
 * Started with int extras "orderid" and "data" (seconds until the visit starts, 0 by the time any
 * caller opens the room, so the time left comes from the order's Endtime). The order lists and
 * the text chat also create it with new only to register their listeners and handler, so those,
 * and the conversation, are static.
 */
public class SpecialvideoActivity extends FragmentActivity implements RtmpClientMgrCbk {

	/** 视频服务器端口(RTMP) **/
	private static final int VIDEO_PORT = 1935;
	/** 文字消息的客户端函数名 **/
	private static final String RECEIVE_TEXT = "ClientFunc_ReceiveText";

	/** 就诊结束的监听 **/
	private static OnFinishLisener finishLisener;
	/** 未登录的监听 **/
	private static OnUnLoginUser unLoginUser;
	/** 文字聊天页面的Handler，接收121消息 **/
	private static Handler chatHandler;
	/** 视频中的聊天记录，和VidoChatActivity共用 **/
	private static ArrayList<VideoMessageBean> messgeList;

	/**
	 * The SDK singleton, taken in onCreate; every meeting call on it comes after init has returned
	 * true.
	 */
	private RtmpClientMgr mgr;
	/**
	 * From the intent, 0 when absent; the same id names the meeting in enter and is passed to the
	 * finish listener.
	 */
	private int orderid;
	/** 我的和医生的peerId，-1为没有 **/
	private int myPeerId = -1;
	/**
	 * peerId stays -1 until watch accepts a peer. watch then refuses any other peer until
	 * ClientFunc_UserOut resets it, so at most one remote video plays.
	 */
	private int peerId = -1;
	/** 就诊剩余时间(秒) **/
	private long remain;
	/** 是否已进入会议(enterMeeting之后，exitMeeting之前) **/
	private boolean entered = false;
	/** 是否已连上会议 **/
	private boolean connected = false;
	/** 本页面是否在前台(聊天页面不在前台) **/
	private boolean showing = false;

	public SpecialvideoActivity() {
	}

	/**
	 * VidoChatActivity passes its handler: chat messages received during the visit go to it as
	 * what 121 while the chat screen is in front.
	 */
	public SpecialvideoActivity(Handler handler) {
		chatHandler = handler;
	}

	/**
	 * Null until some visit's onCreate gets past the login check or setMessgeList is called.
	 */
	public static ArrayList<VideoMessageBean> getMessgeList() {
		return messgeList;
	}

	public static void setMessgeList(ArrayList<VideoMessageBean> messgeList) {
		SpecialvideoActivity.messgeList = messgeList;
	}

	/**
	 * The field is static, so a listener set on any instance is the one told when any later visit
	 * ends.
	 */
	public void setLisener(OnFinishLisener lisener) {
		finishLisener = lisener;
	}

	/**
	 * Stored statically; onCreate calls it, before opening LoginActivity, when no token is stored.
	 */
	public void ischeckUserIsLogin(OnUnLoginUser unLoginUser) {
		SpecialvideoActivity.unLoginUser = unLoginUser;
	}

	/**
	 * Told when a visit has taken place and ended; id is the order.
	 */
	public interface OnFinishLisener {
		boolean isFinish(boolean isfinish, int id);
	}

	/**
	 * Told when the video room was opened without a logged-in user.
	 */
	public interface OnUnLoginUser {
		void UnLogin(boolean isunlogin);
	}

	/**
	 * Bound to the looper of the thread that builds the activity; what 1 carries the fetched
	 * order, what 2 is the one-second tick.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The order's detail: Endtime is the seconds left in the visit.
			case 1:
				// The fetch can outlast the screen, and a closing activity must neither start the
				// timer nor join the meeting.
				if (isFinishing()) {
					break;
				}
				OrderDetailBean order = (OrderDetailBean) msg.obj;
				// Null when the fetch threw or returned nothing, so the time left is unknown and
				// the visit cannot start.
				if (order == null) {
					Toast.makeText(SpecialvideoActivity.this, "网络连接失败，请稍后再试",
							Toast.LENGTH_SHORT).show();
					finish();
					break;
				}
				// For example, Endtime 0 lands here and the meeting is never entered.
				if (order.getEndtime() <= 0) {
					Toast.makeText(SpecialvideoActivity.this, "您的就诊时间已过，请重新预约",
							Toast.LENGTH_LONG).show();
					finish();
					break;
				}
				// The countdown starts before enter, so time runs down while the connection is
				// still being made.
				remain = order.getEndtime();
				showTime();
				handler.sendEmptyMessageDelayed(2, 1000);
				enter();
				break;
			// One-second tick of the visit. At 0 the meeting is left; onDisconnect then ends the
			// visit.
			case 2:
				// For example, remain 61 becomes 60 and shows 1分0秒; at remain 1 the tick reaches 0
				// and leaves instead of rescheduling.
				remain--;
				showTime();
				if (remain > 0) {
					handler.sendEmptyMessageDelayed(2, 1000);
				} else {
					leave();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the fragment manager restores the fragment itself, so adding it again
		// would stack a second view.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, new PlaceholderFragment()).commit();
		}
		orderid = getIntent().getIntExtra("orderid", 0);
		mgr = RtmpClientMgr.getInstance();
		// The SDK checks the client code (its licence) first. No licence key is issued to this
		// app, so the code sent is the package name and the serial is empty. init answers true only
		// once the check has passed and a front camera was found; without that the visit cannot
		// start.
		if (!mgr.init(this, this, getPackageName(), "", false)) {
			Toast.makeText(this, "视频服务授权失败", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		final String token = SharePreferenceUtil.getToken(this);
		if (token.equals("null") || token.equals("")) {
			if (unLoginUser != null) {
				unLoginUser.UnLogin(true);
			}
			// The listener is told first, then the login screen opens and this one closes without
			// entering any meeting.
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return;
		}
		// A new visit starts a new conversation.
		messgeList = new ArrayList<VideoMessageBean>();
		// The order tells how long the visit still runs.
		new Thread(new Runnable() {
			@Override
			public void run() {
				OrderDetailBean order = null;
				try {
					order = new PersonMediator().getOrderDetail(token, orderid);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Posting moves the order, or null after a failure, back to the handler's thread;
				// a failed fetch is not retried.
				handler.obtainMessage(1, order).sendToTarget();
			}
		}).start();
	}

	/**
	 * Joins the order's meeting, on the API's host. The server gives our peer id, so user id 0 is
	 * sent.
	 */
	private void enter() {
		// Only the host of the API address is kept; its scheme, port and path are dropped in
		// favour of VIDEO_PORT.
		String host = Uri.parse(urlconfig.HTTPTITLE).getHost();
		// Set before the call, so leave and onDestroy exit the meeting even while the connect is
		// still pending.
		entered = true;
		mgr.enterMeeting(host, VIDEO_PORT, SharePreferenceUtil.getNickName(this),
				String.valueOf(orderid), 0, false);
	}

	/** Leaves the visit: the meeting is left, and onDisconnect closes the screen. **/
	private void leave() {
		// A meeting never entered brings no onDisconnect, so the screen has to close here
		// directly.
		if (entered) {
			entered = false;
			mgr.exitMeeting();
		} else {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Back never finishes directly while in a meeting, so the exit passes through onDisconnect
		// and the visit can be reported.
		leave();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// ClientFunc_Call reads this: while it is false and a chat handler is set, incoming texts
		// go to the chat screen.
		showing = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		showing = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the tick so it cannot fire on a destroyed screen. Leaving here covers a close that
		// came neither from back nor from the timer.
		handler.removeMessages(2);
		if (entered) {
			entered = false;
			mgr.exitMeeting();
		}
	}

	private void showTime() {
		TextView countdowns = (TextView) findViewById(R.id.countdowns);
		if (countdowns != null) {
			countdowns.setText(remain / 60 + "分" + remain % 60 + "秒");
		}
	}

	private void showTip(String text) {
		TextView tip = (TextView) findViewById(R.id.tip);
		if (tip != null) {
			tip.setText(text);
			tip.setVisibility(text == null ? View.GONE : View.VISIBLE);
		}
	}

	/** Opens the text chat with the time left in milliseconds and both peer ids. **/
	private void openChat() {
		Intent itt = new Intent(this, VidoChatActivity.class);
		// remain counts seconds and the chat takes milliseconds, so 90 seconds go as 90000.
		itt.putExtra("data", (int) (remain * 1000));
		itt.putExtra("mypeerId", myPeerId);
		itt.putExtra("peerId", peerId);
		startActivity(itt);
	}

	/**
	 * Shows the doctor (the other peer) and plays his sound. Only one other peer is shown.
	 */
	private void watch(JSONObject user) {
		int id = user.optInt("m_MeetBuddyID", 0);
		// An id of 0 means the field was missing; our own entry and any second peer are skipped
		// too.
		if (id == 0 || id == myPeerId || peerId != -1) {
			return;
		}
		peerId = id;
		showTip(null);
		SurfaceView video = (SurfaceView) findViewById(R.id.videoviewf);
		mgr.playVideo(peerId, video, 0, 0, 1, 1, 0, false);
		mgr.playAudio(peerId);
	}

	@Override
	public void onConnect(int rc) {
		// Only after this does a code 0 disconnect count as a finished visit.
		connected = true;
		showTip("等待医生进入诊室");
	}

	/**
	 * 0 follows exitMeeting. A visit that was connected has ended then, and the order lists are
	 * told. Any other code is a failed or lost connection: that is no finished visit, the meeting
	 * is left (RtmpClientMgr has already left it after a failed connect) and the 0 that follows
	 * closes the screen.
	 */
	@Override
	public void onDisconnect(int rc) {
		if (rc != 0) {
			Toast.makeText(this, "视频连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
			if (connected) {
				// Cleared before the exit, so the onDisconnect(0) that follows closes the screen
				// without reporting a finished visit.
				connected = false;
				entered = false;
				mgr.exitMeeting();
			}
			return;
		}
		entered = false;
		if (connected) {
			connected = false;
			if (finishLisener != null) {
				finishLisener.isFinish(true, orderid);
			}
		}
		finish();
	}

	@Override
	public void Remote_Msg(boolean publish, JSONObject params, byte[] body) {
		// not used by the visit
	}

	/** Our peer id: kept for the chat, and now our sound and camera can be sent. **/
	@Override
	public void ClientFunc_EnablePresence(JSONObject obj) {
		myPeerId = obj.optInt("m_MeetBuddyID", -1);
		new SharePreferenceUtil(this).setMyPeerId(myPeerId);
		mgr.publishAudio();
		mgr.publishVideo();
	}

	@Override
	public void ClientFunc_UserInList(JSONArray users) {
		// The list received on joining may include ourselves; watch keeps only the first other
		// peer.
		for (int i = 0; i < users.length(); i++) {
			JSONObject user = users.optJSONObject(i);
			if (user != null) {
				watch(user);
			}
		}
	}

	@Override
	public void ClientFunc_UserIn(JSONObject user) {
		watch(user);
	}

	@Override
	public void ClientFunc_UserOut(int peerID) {
		// A departure of any other peer is ignored.
		if (peerID == peerId) {
			mgr.unplayVideo(peerId);
			mgr.unplayAudio(peerId);
			// Reset so that watch accepts the next peer to join, including the same doctor coming
			// back.
			peerId = -1;
			showTip("医生已离开诊室");
		}
	}

	@Override
	public void ClientFunc_ClientProperty(JSONObject props) {
		// not used by the visit
	}

	/**
	 * A chat text from another peer: params[0] is the JSON the sender's VidoChatActivity built
	 * (message, avator_url, nick_name). While the chat screen is in front it gets the message as
	 * what 121; otherwise it is kept in the conversation and the red point shows.
	 */
	@Override
	public void ClientFunc_Call(String name, int fromWho, JSONArray params) {
		if (!RECEIVE_TEXT.equals(name)) {
			return;
		}
		VideoMessageBean bean = new VideoMessageBean();
		try {
			JSONObject text = new JSONObject(params.getString(0));
			bean.setMessage(text.optString("message"));
			bean.setPhotoUrl(text.optString("avator_url"));
			bean.setNickName(text.optString("nick_name"));
		} catch (JSONException e) {
			e.printStackTrace();
			// A text that is not valid JSON is dropped, neither stored nor forwarded.
			return;
		}
		// A non-zero meeting id shows the message as received.
		bean.setMeetingId(fromWho);
		// Not in front means the chat screen is in front, so its handler gets the message. When
		// this screen is in front, or no handler is set, the message is stored and flagged with
		// the red point.
		if (!showing && chatHandler != null) {
			chatHandler.obtainMessage(121, bean).sendToTarget();
		} else {
			messgeList.add(bean);
			// The red point comes from the last inflated fragment and is null before any fragment
			// has been created.
			if (PlaceholderFragment.redpoint != null) {
				PlaceholderFragment.redpoint.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onPhotoTaken(boolean success, byte[] data) {
		// not used by the visit
	}

	/**
	 * The video screen's view: the doctor's video, the time left, and the chat button with its
	 * unread red point.
	 */
	public static class PlaceholderFragment extends Fragment {

		/** 未读消息红点 **/
		public static View redpoint;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_main, container, false);
			redpoint = rootView.findViewById(R.id.redpoint);
			// Both buttons cast the host to SpecialvideoActivity, so this fragment works only
			// inside it; the back arrow takes the same leave path as the back key.
			rootView.findViewById(R.id.gochat).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((SpecialvideoActivity) getActivity()).openChat();
				}
			});
			rootView.findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((SpecialvideoActivity) getActivity()).leave();
				}
			});
			return rootView;
		}
	}
}
