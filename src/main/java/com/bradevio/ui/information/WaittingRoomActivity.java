/*
 * Runs the waiting-room chat screen for one order. It reads the user's token and profile from
 * shared preferences, and the order id and two countdown lengths from the launching intent. It
 * starts both countdown timers, sends typed messages and polls for new ones. Sending and polling
 * run on background threads that report to the main-thread handler with Message codes 1 and 10.
 * Polling is a chain: each PollingThread fetches once after 1.5 s and posts code 10, then the
 * handler (or a failed fetch) starts the next one while stopThread is true, and onDestroy clears
 * it to end the chain.
 */
package com.bradevio.ui.information;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradevio.R;
import com.bradevio.rest.PersonMediator;
import com.bradevio.ui.ActivitySuport;
import com.bradevio.ui.adapter.ChatMessageAdapter;
import com.bradevio.ui.bean.ChatMessgeBean;
import com.bradevio.ui.bean.OrderDetailBean;
import com.bradevio.util.EntCountDownTimer;
import com.bradevio.util.MD5;
import com.bradevio.util.MyCountDownTimer;
import com.bradevio.util.SharePreferenceUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

/**
 * 候诊室 与医生聊天
 */
public class WaittingRoomActivity extends ActivitySuport{
	private EditText messageEdit;
	private Button sendButton;
	private PersonMediator mediator;
	private String token;
	private Intent intent;
	private ImageView ivBg;
	private CheckBox isNickNameCheck;
	private int check;
	private ListView messageListView;
	private ChatMessageAdapter adapter;
	private OnWaitingRoomLisenter lisenter;
	private Button centerButton;
	private OrderDetailBean detail;
	private String message;
	private int dorctorID;
	private int endtime;
	private String orderCreateDate;
	private int id;
	/**
	 * Id sent with each poll request; it is taken from the lastMessageID of the most recent
	 * response that carried a message.
	 */
	private int messageID=0;
	/**
	 * Id of the last message appended to the list; a response whose last id equals this value is
	 * treated as already shown and skipped.
	 */
	private int lastID=1;
	private LinearLayout linearLayout;
	private int time;
	String avater;
	private int secondsToEnd;
	String mobile;
	/**
	 * Keeps the polling chain alive; onDestroy sets it false so no further PollingThread is
	 * started.
	 */
	private boolean stopThread=true;
	String name;
	/**
	 * Values written into a message's type: SEND_MESSAGE for the user's own messages, RECEIVE for
	 * everyone else's, presumably so the adapter can render the two differently.
	 */
	public static int SEND_MESSAGE=0;
	public static int RECEIVE=1;
	private List<ChatMessgeBean> messgeList = new ArrayList<ChatMessgeBean>();
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Order details posted as code 100: keeps the doctor id, end time and creation date
			// from the bean.
			case 100:
				detail = (OrderDetailBean)msg.obj;
				dorctorID=detail.getDoctorID();
				endtime=detail.getEndtime();
				orderCreateDate=detail.getDate();
				break;
			case 10:
				ChatMessgeBean chatMessage=(ChatMessgeBean) msg.obj;
				if (chatMessage!=null) {
					if (chatMessage.getMessage()!=null) {
						messageID=chatMessage.getLastMessageID();
						// Skips repeats: if polls return last ids 5, 5, 6, only the first 5 and
						// the 6 are appended, because the second 5 matches lastID.
						if (lastID!=messageID) {
							lastID=messageID;
							// A message counts as the user's own when the MD5 of the stored mobile
							// number equals the sender hash carried by the message.
							if (MD5.getMD5(mobile).equals(chatMessage.getMobileMD5())) {
								chatMessage.setType(SEND_MESSAGE);
							}else {
								chatMessage.setType(RECEIVE);
							}
							messgeList.add(chatMessage);
							messageListView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							// Scrolls so the newly appended message is in view.
							messageListView.setSelection(messageListView.getBottom());
						}
					}
					// Schedules the next poll whether or not this response added a message, so
					// polling continues until stopThread is cleared.
					if (stopThread) {
						PollingThread t=new PollingThread();
						t.start();
					}
				}
				break;
			// Code 1 is posted after a successful send; it rebinds the adapter and clears the
			// input box so the sent text is not resent.
			case 1:
				ChatMessgeBean messageBean = new ChatMessgeBean();
				messageBean.setMobile(mobile);
				messageBean.setSendDate(String.valueOf(System.currentTimeMillis()));
				messageBean.setAvator(avater);
				messageBean.setMessage(message);
				messageBean.setNickName(name);
				messageListView.setAdapter(adapter);
				messageEdit.getText().clear();
				break;
			// Code 2 appends a ready-made bean taken from msg.obj and refreshes the list.
			case 2:
				ChatMessgeBean bean = (ChatMessgeBean) msg.obj;
				messgeList.add(bean);
				messageListView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};
	
	protected void onPause() {
		super.onPause();
		Log.i("Info","onPause");
	}
	
	protected void onDestroy() {
		// Cleared before super so poll threads stop scheduling successors; a fetch already in
		// flight still posts its result to the handler.
		stopThread=false;
		super.onDestroy();
		Log.i("Info","onDestroy");
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With ADJUST_PAN the window pans instead of resizing, so the focused input stays visible
		// when the keyboard opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_wait_room);
		TextView tv=(TextView)findViewById(R.id.regist_tv_title);
		linearLayout=(LinearLayout)findViewById(R.id.time_button_layout);
		ivBg=(ImageView)findViewById(R.id.as);
		tv.setText("候诊室");
		ImageView iv=(ImageView)findViewById(R.id.regist_text_back);
		iv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mediator = new PersonMediator();
		token = SharePreferenceUtil.getToken(this);
		avater = SharePreferenceUtil.getAvater(this);
		mobile=SharePreferenceUtil.getMoble(this);;
		name=SharePreferenceUtil.getNickName(this);;
		// Intent extras: order id, seconds until the visit starts ("data"), and seconds until it
		// ends ("endtime"); each defaults to 0 when absent.
		id=getIntent().getIntExtra("orderid", 0);
		time=getIntent().getIntExtra("data", 0);
		secondsToEnd=getIntent().getIntExtra("endtime", 0);
		// Timers take milliseconds and tick once per second, so an endtime extra of 90 becomes
		// 90000 ms.
		EntCountDownTimer endTimer=new EntCountDownTimer(secondsToEnd*1000,1000);
		endTimer.start();
		centerButton=(Button)findViewById(R.id.center_button);
		MyCountDownTimer startTimer = new MyCountDownTimer(time*1000,1000,centerButton,linearLayout,ivBg);
		startTimer.start();
		centerButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checks the end seconds read from the intent; with 0 the visit is over and the
				// video screen is not opened.
				if (secondsToEnd==0) {
					Toast.makeText(WaittingRoomActivity.this, "您的就诊时间已，请重新预约", Toast.LENGTH_LONG).show();
				}else {
					Intent itt = new Intent(WaittingRoomActivity.this,
							SpecialvideoActivity.class);
					itt.putExtra("orderid", id);
					startActivity(itt);
				}
			}
		});
		adapter =new ChatMessageAdapter(this, messgeList);
		messageListView = (ListView) findViewById(R.id.chat_message_list);
		isNickNameCheck = (CheckBox) findViewById(R.id.is_nick_name);
		messageEdit = (EditText) findViewById(R.id.message_edit_text);
		sendButton = (Button) findViewById(R.id.send_button);
		if (messgeList.size() > 0) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					messageListView.setSelector(messgeList.size());
				}
			}, 100);
		}
		isNickNameCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Flag sent as the third argument of sendMessage: 1 while the box is checked, 0
				// otherwise.
				if (isChecked) {
					check = 1;
				}else {
					check = 0;
				}
			}
		}); 
		sendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				message = messageEdit.getText().toString().trim();
				// Trimmed input must be non-empty and at most 200 characters; otherwise a toast
				// explains and nothing is sent.
				if (message!=null&&!message.equals("")) {
					if (message.length()>200) {
						Toast.makeText(getApplicationContext(), "字数不能超过200汉字", Toast.LENGTH_LONG).show();
					}else {
						// The network call runs off the main thread; only success posts code 1, so
						// after an exception the text stays in the box for another try.
						Thread t=new Thread(new Runnable() {
							public void run() {
								try {
									mediator.sendMessage(token, message, check);
									Message msg = new Message();
									msg.what = 1;
									handler.sendMessage(msg);
									
								} catch (ClientProtocolException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								} 
							}
						});
						t.start();
					}
				}else {
					Toast.makeText(getApplicationContext(), "内容为空", Toast.LENGTH_LONG).show();
				}
			}
		});
		// Starts the first poll; later polls are started from the handler's code 10 case or from a
		// failed fetch.
		if (stopThread) {
			PollingThread t = new PollingThread();
			t.start();
		}
	}
	
	class PollingThread extends Thread{
		@Override
		public void run() {
			// Does its work on a further thread: it waits 1.5 s, fetches messages newer than
			// messageID, and posts the result as code 10.
			Thread t=new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(1500);
						ChatMessgeBean chatMessage=mediator.getChartMessage(token,messageID);
						Message msg = new Message();
						msg.obj = chatMessage;
						msg.what = 10;
						handler.sendMessage(msg);
					} catch (ClientProtocolException e) {
						// A failed fetch posts nothing to the handler, so the chain is restarted
						// here to keep polling.
						if (stopThread) {
							PollingThread t = new PollingThread();
							t.start();
						}
						e.printStackTrace();
					} catch (IOException e) {
						if (stopThread) {
							PollingThread t = new PollingThread();
							t.start();
						}
						e.printStackTrace();
					} catch (InterruptedException e) {
						if (stopThread) {
							PollingThread t = new PollingThread();
							t.start();
						}
						e.printStackTrace();
					}
				}
			});
			t.start();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	public void setLisenter(OnWaitingRoomLisenter lisentner){
		this.lisenter = lisentner;
	}
	
	protected void onStart() {
		super.onStart();
		Log.i("Info","onStart");	
	}

	protected void onStop() {
		super.onStop();
		Log.i("Info","onStop");
	}

	public interface OnWaitingRoomLisenter{
		void waitting(boolean isAgain);
	}
}
