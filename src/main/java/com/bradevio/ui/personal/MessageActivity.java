/*
 * Shows the user's messages and lets one be deleted by long press. onCreate starts a worker that
 * fetches the list and posts it as SUCCESS to mHandler, and each deletion posts what 2 from its
 * own worker once the server call returns. The handler owns messagList and the adapter: a null
 * fetch result opens the login screen, an empty one shows the empty-message layout, and otherwise
 * a MessageAdapter is set. Tapping a row marks it read and opens its detail screen.
 */
package com.bradevio.ui.personal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bradevio.R;
import com.bradevio.rest.PersonMediator;
import com.bradevio.ui.ActivitySuport;
import com.bradevio.ui.LoginActivity;
import com.bradevio.ui.adapter.MessageAdapter;
import com.bradevio.ui.bean.MessageBean;
import com.bradevio.util.SharePreferenceUtil;
import com.bradevio.view.ShowMyDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

public class MessageActivity extends ActivitySuport {
	private ListView messageListview;
	private List<MessageBean> messagList;
	private PersonMediator mediator;
	/**
	 * begin 1 and size 100 are passed unchanged to getMessageList.
	 */
	private int begin=1;
	private int size=100;
	private String tonken;
	/**
	 * SUCCESS is 10, so it differs from the 2 that mHandler uses for deletions.
	 */
	public final static int SUCCESS=10;
	private LinearLayout nullMessageLayout;
	private MessageAdapter adapter;
	private MessageBean  messageBean;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_message);
		mediator=new PersonMediator();
		nullMessageLayout=(LinearLayout)findViewById(R.id.null_message_layout);
		TextView tv=(TextView)findViewById(R.id.regist_tv_title);
		tv.setText("我的消息");
		tonken=SharePreferenceUtil.getToken(this);
		ImageView iv=(ImageView)findViewById(R.id.regist_text_back);
		iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MessageActivity.this.finish();
			}
		});
		messageListview=(ListView)findViewById(R.id.listview);
		messageListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MessageBean messag=(MessageBean)parent.getItemAtPosition(position);
				// Only the in-memory bean is marked read; notifyDataSetChanged redraws the row
				// before the detail screen opens with the bean under the message extra.
				messag.setIsRead(1);
				adapter.notifyDataSetChanged();
				Intent itt=new Intent(MessageActivity.this,MessageDetailActivity.class);
				itt.putExtra("message", messag);
				startActivity(itt);
			}
			
		});
		messageListview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The long-pressed item is kept in a field because the dialog callback reads it. A
				// later long press replaces it, so the delete keeps its own copy.
				messageBean=(MessageBean)parent.getItemAtPosition(position);
				// The dialog has a single Delete item, so any click on it means delete and arg1 is
				// not checked.
				AlertDialog	dialog = new AlertDialog.Builder(MessageActivity.this).setItems(
						new String[] {"删除" },
						// 执行Click事件监听
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface arg0, int arg1) {
								if(messageBean!=null){
									// The row leaves the list and the screen at once, before the
									// server call; if that call throws, only the stack trace is
									// printed and the row stays gone locally.
									messagList.remove(messageBean);
									adapter.notifyDataSetChanged();
									if(messageBean!=null){
										final MessageBean deleted=messageBean;
										Thread t = new Thread(new Runnable() {
											
											public void run() {
												try {
													mediator.deleteMessage(tonken, deleted.getId());
													Message msg=new Message();
													msg.what=2;
													msg.obj=deleted;
													mHandler.sendMessage(msg);
												} catch (ClientProtocolException e) {
													e.printStackTrace();
												} catch (IOException e) {
													e.printStackTrace();
												}
											}
										});
										t.start();
									}
									
								}
								
							}
						}).create();
				// 显示对话框
				dialog.show();
				// Returning true consumes the long press, so the item click listener does not also
				// fire.
				return true;
			}
		});

		ShowMyDialog.show("正在加载请稍后", this);
		Thread t = new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// This local list shadows the field; the field is set only in the handler, on
					// the main thread.
					List<MessageBean>  messagList=mediator.getMessageList(tonken, begin, size);
					Message msg=new Message();
					msg.obj=messagList;
					msg.what=SUCCESS;
					mHandler.sendMessage(msg);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					// A lost network shows the empty list, so the loading dialog closes.
					Message msg=new Message();
					msg.obj=new ArrayList<MessageBean>();
					msg.what=SUCCESS;
					mHandler.sendMessage(msg);
				}
			}
		});
		t.start();
	}
	/**
	 * What 2 follows a finished deletion and carries the deleted message. List.remove(Object) drops
	 * only the first equal element and does nothing when none is left.
	 */
	private Handler mHandler=new Handler(){
		// mHandler is a field initializer, so it exists before onCreate starts either worker, and
		// it is bound to the main thread, where the adapter and views are changed.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2: // 消息已删除
				messagList.remove(msg.obj);
				adapter.notifyDataSetChanged();
				break;
			case SUCCESS:
				ShowMyDialog.dismiss();
				// Each fetch replaces messagList and the new adapter is built from it; the delete
				// paths remove from this field and then notify that adapter.
				messagList=(List<MessageBean>)msg.obj;
				if(messagList!=null){
					if(messagList.size()>0){
						nullMessageLayout.setVisibility(View.GONE);
						messageListview.setVisibility(View.VISIBLE);
						adapter=new MessageAdapter(messagList,MessageActivity.this);
						messageListview.setAdapter(adapter);
							
					}else{
						nullMessageLayout.setVisibility(View.VISIBLE);
						messageListview.setVisibility(View.GONE);
					}
					
				}else{
					nullMessageLayout.setVisibility(View.VISIBLE);
					messageListview.setVisibility(View.GONE);
					// With a null result the login screen opens, and finish drops this one from
					// the back stack.
					Intent itt=new Intent(MessageActivity.this,LoginActivity.class);
					startActivity(itt);
					finish();
				}
				break;
			}
		};
	};
}
