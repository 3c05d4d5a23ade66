/*
 * Text chat screen beside a video meeting, with a countdown that ends the meeting when time runs
 * out. The remaining time in milliseconds comes from the intent extra "data". The handler then
 * ticks it down by 1000 every second, redraws the label, and at zero exits the meeting through
 * RtmpClientMgr and finishes. Incoming messages arrive on the same handler as message 121, and the
 * handler is passed to a SpecialvideoActivity instance at creation. Outgoing text is wrapped in a
 * VideoChatBean, turned into JSON with Gson, and sent as a positional array to a server function,
 * with a local copy added to the list. The message list is static and is handed to
 * SpecialvideoActivity in onPause and taken back from it in onResume.
 */
package com.bradevio.ui.information;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.bradevio.R;
import com.bradevio.ui.adapter.VideoMessageAdapter;
import com.bradevio.ui.bean.VideoChatBean;
import com.bradevio.ui.bean.VideoMessageBean;
import com.bradevio.util.MD5;
import com.bradevio.util.SharePreferenceUtil;
import com.umeng.analytics.MobclickAgent;

import info.emm.sdk.RtmpClientMgr;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 视屏聊天页面
 * 
 */
public class VidoChatActivity extends Activity implements
		View.OnClickListener {
	/** 当前页面实例 **/
	public static VidoChatActivity contexts;

	public static VidoChatActivity getContexts() {
		return contexts;
	}

	public static void setContexts(VidoChatActivity contexts) {
		VidoChatActivity.contexts = contexts;
	}

	/**
	 * Static because the static sendText reads it as the sender id; it is set from the intent
	 * extra "mypeerId" on each resume.
	 */
	private static int myPeerId;
	/** 声明SpecialvideoActivity的对象 **/
	private SpecialvideoActivity specialVideo;
	/** 声明ListView **/
	private ListView listView;
	/** 声明ImageView **/
	private ImageView videochat_back;
	/** 倒计时 **/
	private TextView countdown;
	/** 消息 **/
	private EditText messageEdit;
	/** 声明按钮 **/
	private Button sendButton;
	/** 声明网络传输的集合 **/
	public static ArrayList<VideoMessageBean> messgeList;
	/** 声明VideoMessageAdapter的对象 **/
	public VideoMessageAdapter adapter;
	/** 声明昵称,头像,电话 **/
	private String name, avater, moible;
	/** 对方的peerId **/
	private int peerId;
	/** 声明实体类的对象 **/
	public VideoMessageBean videoMessage;
	/** 声明ImageButton **/
	private ImageButton goVideo;
	/** 剩余时间 **/
	private long days;
	private long hours;
	private long minutes;
	private long seconds;
	private long data;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 121:// 接收消息
				videoMessage = new VideoMessageBean();
				// The message's obj replaces the bean made on the line above.
				videoMessage = (VideoMessageBean) msg.obj;
				messgeList.add(videoMessage);
				adapter.notifyDataSetChanged(messgeList);
				break;
			case 1:
				// Example: data 125000 drops to 124000 here, which shows as "2分4秒".
				data = data - 1000;
				getShowTime();
				// Each tick schedules the next, so the countdown keeps running while data stays
				// positive.
				if (data > 0) {
					Message message = handler.obtainMessage(1);
					handler.sendMessageDelayed(message, 1000);
				} else {
					countdown.setText("00:00");
					RtmpClientMgr.getInstance().exitMeeting();
					finish();
					Toast.makeText(VidoChatActivity.this,
							"您的就诊时间已结束，感谢您的使用", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because window features cannot be requested once
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videochat);
		contexts = this;
		messgeList = new ArrayList<VideoMessageBean>();
		if (savedInstanceState != null) {
			// The list saved in onSaveInstanceState replaces the empty one before the adapter is
			// built below, so restored messages are shown.
			messgeList = (ArrayList<VideoMessageBean>) savedInstanceState.get("list");
			if (adapter != null) {
				adapter.notifyDataSetChanged(messgeList);
			}
		}

		specialVideo = new SpecialvideoActivity(handler);

		listView = (ListView) findViewById(R.id.videomessage_list);
		videochat_back = (ImageView) findViewById(R.id.videochat_iv_back);
		countdown = (TextView) findViewById(R.id.countdown);
		messageEdit = (EditText) findViewById(R.id.videomessage_edit_text);
		listView.setDivider(null);
		messageEdit.setSelection(0);
		sendButton = (Button) findViewById(R.id.videosend_button);
		goVideo = (ImageButton) findViewById(R.id.govideo);
		adapter = new VideoMessageAdapter(VidoChatActivity.this, messgeList);
		listView.setAdapter(adapter);

		goVideo.setOnClickListener(this);
		videochat_back.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		// With no extra, data is 0, so the first tick one second later takes it to -1000, and the
		// activity exits the meeting and closes.
		data = getIntent().getIntExtra("data", 0);
		getTimes(data);
		Message message = handler.obtainMessage(1);
		handler.sendMessageDelayed(message, 1000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		name = SharePreferenceUtil.getNickName(this);
		avater = SharePreferenceUtil.getAvater(this);
		moible = SharePreferenceUtil.getMoble(this);
		Intent intent = getIntent();
		// A missing "peerId" leaves -1, and sending then only shows the empty-room toast.
		myPeerId = intent.getIntExtra("mypeerId", -1);
		peerId = intent.getIntExtra("peerId", -1);
		if (SpecialvideoActivity.getMessgeList() != null) {
			// Takes over the list the other screen may have added to while this one was paused.
			messgeList = SpecialvideoActivity.getMessgeList();
			adapter.notifyDataSetChanged(messgeList);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.videochat_iv_back:
			finish();
			break;
		case R.id.govideo:
			finish();
			break;
		case R.id.videosend_button:
			String message = messageEdit.getText().toString().trim();
			if (message.equals("")) {
				Toast.makeText(VidoChatActivity.this, "发送内容为空",
						Toast.LENGTH_SHORT).show();
				break;
			} else if (message.length() > 200) {
				Toast.makeText(VidoChatActivity.this, "内容最多二百汉字",
						Toast.LENGTH_SHORT).show();
				break;
			}
			messageEdit.getText().clear();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Uses the send button's window token to hide the keyboard.
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			Date date = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
			String str_date = sdf.format(date);
			if (peerId != -1) {
				VideoChatBean vcb = new VideoChatBean();
				vcb.setMessage(message);
				vcb.setAvator_url(avater);
				vcb.setMobile(moible);
				vcb.setNick_name(name);
				vcb.setDateline(str_date);
				// The unqin field is filled with the MD5.getMD5 hash of the mobile number.
				vcb.setUnqin(MD5.getMD5(moible));
				/** Java对象转换为Json **/
				Gson gson = new Gson();
				String msg = gson.toJson(vcb);
				sendText(peerId, msg, name);
				Log.i("Info", "peerId" + peerId);
				// Local echo: the sent text is added to the list at once, since this code does not
				// wait for the server to confirm it.
				videoMessage = new VideoMessageBean();
				videoMessage.setMeetingId(0);
				videoMessage.setMessage(message);
				videoMessage.setPhotoUrl(avater);
				videoMessage.setNickName(name);
				messgeList.add(videoMessage);
				adapter.notifyDataSetChanged(messgeList);
			} else {
				Toast.makeText(this, "会议室没有人", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * Builds a 9-slot positional JSONArray: the target id, the client function name, the JSON
	 * text, the sender id and name, and slot 7 set to 2 for a non-zero target and 0 otherwise. It
	 * then asks the server to invoke that client function. A JSONException is only printed, so
	 * nothing is sent.
	 */
	private static void sendText(int toWhom, String text, String myname) {
		JSONArray arr = new JSONArray();
		try {
			arr.put(0, null);
			arr.put(1, "ClientFunc_ReceiveText");
			arr.put(2, toWhom);
			arr.put(3, true);
			arr.put(4, text);
			arr.put(5, myPeerId);
			arr.put(6, myname);
			arr.put(7, toWhom != 0 ? 2 : 0);
			arr.put(8, null);
			RtmpClientMgr.getInstance().callServerFunction("ServerFunc_CallClientFunc2", arr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Read back under the same "list" key in onCreate; the list must hold Serializable beans.
		outState.putSerializable("list", messgeList);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Hands the list to SpecialvideoActivity and hides the static red-dot view on its
		// fragment.
		SpecialvideoActivity.setMessgeList(messgeList);
		SpecialvideoActivity.PlaceholderFragment.redpoint
				.setVisibility(View.GONE);
	}

	/**
	 * Same arithmetic as getShowTime, but on the value passed in and with any exception ignored.
	 * Example: 3700000 ms gives hours 1, minutes 1 and seconds 40, and the label shows only
	 * "1分40秒".
	 */
	private void getTimes(long data) {
		try {

			days = data / (60 * 60 * 24 * 1000);
			hours = (data - days * (60 * 60 * 24 * 1000)) / (60 * 60 * 1000);
			minutes = (data - days * (60 * 60 * 24 * 1000) - hours
					* (60 * 60 * 1000)) / (60 * 1000);
			seconds = (data - days * (60 * 60 * 24 * 1000) - hours
					* (60 * 60 * 1000) - minutes * (60 * 1000)) / 1000;
			countdown.setText(minutes + "分" + seconds + "秒");
		} catch (Exception e) {
		}
	}

	/**
	 * Splits the data field into whole days, hours, minutes and seconds, each step subtracting the
	 * larger units first.
	 */
	private void getShowTime() {
		days = data / (60 * 60 * 24 * 1000);
		hours = (data - days * (60 * 60 * 24 * 1000)) / (60 * 60 * 1000);
		minutes = (data - days * (60 * 60 * 24 * 1000) - hours
				* (60 * 60 * 1000)) / (60 * 1000);
		seconds = (data - days * (60 * 60 * 24 * 1000) - hours * (60 * 60 * 1000) - minutes
				* (60 * 1000)) / 1000;
		countdown.setText(minutes + "分" + seconds + "秒");
	}

}
