/*
 * Shows the user's orders waiting for treatment and counts down each one's start time, once per
 * second. onCreate loads the first page of orders on a worker thread and posts it to the handler
 * as message 1. Message 1 fills the list and starts the message-100 tick, which lowers every
 * positive start time by one second and redraws the rows. Row buttons cancel an order (the result
 * comes back as message 10 or 11), open the waiting room, or start the video consultation. The
 * activity and the adapter share one order list object, so removals through either reference show
 * in the list.
 */
package com.bradevio.ui.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradevio.R;
import com.bradevio.rest.PersonMediator;
import com.bradevio.ui.ActivitySuport;
import com.bradevio.ui.LoginActivity;
import com.bradevio.ui.bean.OrderListBean;
import com.bradevio.ui.information.SpecialvideoActivity;
import com.bradevio.ui.information.WaittingRoomActivity;
import com.bradevio.util.NetUtils;
import com.bradevio.util.ScreenObserver;
import com.bradevio.util.SharePreferenceUtil;
import com.bradevio.util.image.AsyncImageLoader;
import com.bradevio.view.ShowDialog;
import com.bradevio.view.ShowMyDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class WaitTreatmentFragment extends ActivitySuport implements  SpecialvideoActivity.OnFinishLisener {
	private ListView list;
	private List<OrderListBean> orderBean;
	private String token;
	private LinearLayout layout;
	/**
	 * Paging window for the order request: start index 0, page size 20. Only the first page is
	 * ever requested here.
	 */
	private int begin = 0, number = 20;
	private PersonMediator mediator = new PersonMediator();
	private OrderAdapter adapter;
	private ViewHodler hodler ;
	private AsyncImageLoader imagLoader;
	private ScreenObserver mScreenObserver;
	private SpecialvideoActivity videoActivity;
	/**
	 * Scratch reference used by the message-100 loop, reassigned to each order in turn.
	 */
	private OrderListBean order; 
	/**
	 * Countdown parts reused by getView for every row. They are overwritten each time a row is
	 * bound, so they hold no value between calls.
	 */
	private long diff ;		
	private long days ;
	private long minutes ;
	private long seconds ;
	private long hours ;
	SimpleDateFormat df = new SimpleDateFormat("dd天HH时mm分ss秒");
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("WaitTreatmentFragment");
		// onResume registers a new observer, so this one stops here
		mScreenObserver.stopScreenStateUpdate();
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("WaitTreatmentFragment");
		// A cancel made on the detail screen is passed back through static fields. Once the list is
		// shown, the matching order is marked status 3 here, and the flag is then cleared so the
		// change is applied only once.
		if(OrderDetailActivity.isCancel && adapter != null){
			int id = OrderDetailActivity.orderid;
			for(OrderListBean order:orderBean){
				if(order.getId() == id){
					order.setStatus(3);
					adapter.notifyDataSetChanged();
				}
			}
			OrderDetailActivity.isCancel = false;
		}
		// Each resume builds a fresh observer whose screen-on callback redraws the rows, so the
		// countdown text is refreshed when the screen turns back on. onPause stops it.
		mScreenObserver = new ScreenObserver(this);
		mScreenObserver.requestScreenStateUpdate(new ScreenObserver.ScreenStateListener() {
			@Override
			public void onScreenOn() {
				if(adapter !=null)
					adapter.notifyDataSetChanged();
			}

			@Override
			public void onScreenOff() {

			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears pending messages, including the delayed message-100 tick, so no countdown step
		// runs after the activity is destroyed.
		handler.removeCallbacksAndMessages(null);
	}
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		token = SharePreferenceUtil.getToken(this);
		imagLoader = AsyncImageLoader.getInstance();
		videoActivity = new SpecialvideoActivity();
		// Registers this activity through setLisener, which takes the OnFinishLisener that
		// isFinish implements.
		videoActivity.setLisener(this);
		setContentView(R.layout.fragment_order_list);
		list = (ListView) findViewById(R.id.fragment_order);
		layout = (LinearLayout) findViewById(R.id.null_order_layout);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			
					// Opens the detail screen, passing the order id, and the current status under
					// the key "type".
					OrderListBean order = (OrderListBean) parent.getItemAtPosition(position);
					Intent itt = new Intent(WaitTreatmentFragment.this, APKDetailActivity.class);
					itt.putExtra("id", order.getId());
					itt.putExtra("type", order.getStatus());
					startActivity(itt);
			}
		});
		// This loading dialog stays up until the handler receives message 1 or message 10/11.
		ShowMyDialog.show("正在加载请稍后", this);
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Requests the first page, begin 0 with 20 entries, using filter value 1. The
					// result goes to the UI thread as message 1; a failed request posts an empty
					// list.
					List<OrderListBean> orderBean = mediator.getOrderList(token,
							1, begin, number);
					// The local list shadows the field. The field is assigned only on the UI
					// thread, in case 1.
					Message msg = new Message();
					msg.obj = orderBean;
					msg.what = 1;
					handler.sendMessage(msg);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					// Only these two exception types post a reply. An empty list leads to the
					// empty-order layout, not the login screen.
					handler.obtainMessage(1, new ArrayList<OrderListBean>()).sendToTarget();
				} catch (IOException e) {
					e.printStackTrace();
					handler.obtainMessage(1, new ArrayList<OrderListBean>()).sendToTarget();
				}

			}
		});
		t.start();
	}

	/**
	 * Created with the no-argument constructor during construction, so it handles messages on the
	 * main thread. That lets every case touch views and the order list directly.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				orderBean = (List<OrderListBean>) msg.obj;
				ShowMyDialog.dismiss();
				// A null list means a refused token: the login screen opens, as in AllOrderFragment.
				if (orderBean == null) {
					startActivity(new Intent(WaitTreatmentFragment.this, LoginActivity.class));
					finish();
					break;
				}
				
				// An empty list hides the ListView and shows null_order_layout instead.
				if (orderBean.size() > 0 && orderBean != null) {
					list.setVisibility(View.VISIBLE);
					layout.setVisibility(View.GONE);
				} else {
					list.setVisibility(View.GONE);
					layout.setVisibility(View.VISIBLE);
				}
				// The adapter receives the same list object as the field, so later removals in
				// cases 10 and 100 and in isFinish are visible to it.
				adapter = new OrderAdapter(orderBean, WaitTreatmentFragment.this);
				list.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				// Starts the countdown immediately after the list is shown; case 100 then
				// reschedules itself.
				handler.sendEmptyMessage(100);
				
				
				break;
			case 10:
				// The position is the one bound to the row whose cancel button was pressed. A null
				// or empty reply counts as success and removes that row; any other reply shows a
				// fixed toast, whatever its content.
				int position = (Integer) msg.obj;
				ShowMyDialog.dismiss();
				if(msg.getData().get("message")==null || msg.getData().get("message").equals("")){
					orderBean.remove(position);
					adapter.notifyDataSetChanged();
				}else{
					String reply = (String) msg.getData().get("message");
					JSONObject json = null;
					try {
						json = new JSONObject(reply);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					Toast.makeText(WaitTreatmentFragment.this, "24小时之内订单不可取消", Toast.LENGTH_LONG).show();
				}
				break;
			case 11:
				ShowMyDialog.dismiss();
				Toast.makeText(WaitTreatmentFragment.this, "网络连接错误", Toast.LENGTH_LONG).show();
				// Sent when the cancel request throws a network exception.
				break;
			case 100: 
				// Count every start time down by one second, repeating while any is still running
				boolean isNeedCountTime=false;
				// Example: an order with start time 3 reads 2, 1, 0 on the first three ticks.
				// Those ticks still saw a positive value, so they reschedule. On the fourth tick
				// nothing is positive, so the rows are redrawn once more and the loop stops.
				// Negative values are clamped to 0.
				for(int i=0;i<orderBean.size();i++){
				order = orderBean.get(i);
				if(order.getStarttime() > 0){
					isNeedCountTime=true;
					order.setStarttime(order.getStarttime()-1);
				}else{
					order.setStarttime(0);
				}
			}
			adapter.notifyDataSetChanged();
			if (isNeedCountTime) {
				handler.sendEmptyMessageDelayed(100, 1000);
			}
			break;
		}

		}
	};

	/**
	 * Adapter over the shared order list. Rows are recycled through a ViewHodler stored as the
	 * view's tag. Each bind also rewires the row's button listeners to that row's order and
	 * position.
	 */
	private class OrderAdapter extends BaseAdapter {
		private List<OrderListBean> orderBean;
		private Context context;

		public OrderAdapter(List<OrderListBean> orderBean, Context context) {
			this.orderBean = orderBean;
			this.context = context;
		}

		@Override
		public int getCount() {
			return orderBean.size();
		}

		@Override
		public Object getItem(int position) {
			return orderBean.get(position);
		}

		@Override
		public long getItemId(int position) {

			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				// The holder is kept in an activity field, so it always points at the row most
				// recently bound.
				hodler = new ViewHodler();
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.fragment_all, parent,
						false);
				hodler.hospitalPhoto = (ImageView) convertView
						.findViewById(R.id.hospital_);
				hodler.hospitalName = (TextView) convertView
						.findViewById(R.id.follow_hospital_name);
				hodler.loatTime = (TextView) convertView
						.findViewById(R.id.order_pay_time_text);
				hodler.hospitalTime = (TextView) convertView
						.findViewById(R.id.follow_hospital_time);
				hodler.personName = (TextView) convertView
						.findViewById(R.id.person_name);
				hodler.moneyText = (TextView) convertView
						.findViewById(R.id.follow_hospital_money);
				hodler.orderType = (TextView) convertView
						.findViewById(R.id.order_type);
				hodler.payButton = (Button) convertView.findViewById(R.id.pay_now);
				hodler.oderNumber = (TextView) convertView
						.findViewById(R.id.order_number);
				hodler.cancelButton = (Button) convertView
						.findViewById(R.id.cancle_order);
				hodler.order_pay_time = (LinearLayout) convertView.findViewById(R.id.order_pay_time);
				hodler.payLayout = (RelativeLayout) convertView.findViewById(R.id.pay_finshi_bar);
				hodler.waitLayout = (RelativeLayout) convertView.findViewById(R.id.wait_bar);
				hodler.cancleButton1 = (Button) convertView.findViewById(R.id.cancle_order1);
				hodler.enterRoom = (Button) convertView.findViewById(R.id.enter_waiting_room);
				hodler.department_name = (TextView) convertView.findViewById(R.id.department_name);
				hodler.jiuzhentime = (TextView) convertView.findViewById(R.id.jiuzhentime);
				hodler.droctor_type = (TextView) convertView.findViewById(R.id.droctor_type);
				hodler.order_jiuzhen_time = (LinearLayout) convertView.findViewById(R.id.order_jiuzhen_time);
				hodler.enterRoomlayout = (RelativeLayout) convertView.findViewById(R.id.order_enter_room_layout);
				hodler.enterRoomJZ = (Button) convertView.findViewById(R.id.enter_room);
				hodler.droctorName = (TextView) convertView.findViewById(R.id.droctor_name);
				convertView.setTag(hodler);
			} else {
				hodler = (ViewHodler) convertView.getTag();
			}
			final OrderListBean order = orderBean.get(position);
			Log.i("Info", "orderId=="+order.getId());
			hodler.hospitalName.setText(order.getHostpitalName());
			hodler.department_name.setText(order.getHdName());
			// Parses the appointment time as HH:mm and adds 10 minutes to get the end of the slot.
			// For example, 09:55 becomes 10:05. If parsing fails, enterTime stays null and the
			// concatenation prints "null".
			DateFormat df=new SimpleDateFormat("HH:mm");
			String enterTime = null;
			try {
				Date d1 = df.parse(order.getDtTimenum());
				Calendar cal = Calendar.getInstance(); 
				cal.setTime(d1);
				cal.add(Calendar.MINUTE, +10);//10分钟后
				enterTime = df.format(cal.getTime()); 
				
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			hodler.hospitalTime.setText(order.getDtTime()+"  "+order.getDtTimenum()+"-"+enterTime);
			hodler.oderNumber.setText(order.getOrderNumber());
			if(order.getStarttime()==0){
				hodler.jiuzhentime.setText(0+"秒");
			}else{
				// The start time is in seconds; it is turned into milliseconds and split into
				// whole days, hours, minutes and seconds. For example, 90061 s gives 1 day, 1
				// hour, 1 minute and 1 second.
				diff = order.getStarttime()*1000;
				days = diff / (1000 * 60 * 60 * 24);
				hours = (diff - days * (1000 * 60 * 60 * 24))/ (1000 * 60 * 60);
				minutes = (diff - days* (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60))/ (1000 * 60);
				seconds = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60) - minutes * (1000 * 60)) / 1000;
				if(diff==0){
					hodler.jiuzhentime.setText(0+"秒");
				}else{
					hodler.jiuzhentime.setText(days+"天"+hours+"小时"+minutes+"分"+seconds+"秒");
				}
			}
			
			hodler.personName.setText(order.getPaName());
			hodler.droctorName.setText(order.getDorctorName());
			// Codes 1 to 3 pick a doctor title. Any other value leaves the text from whatever
			// order the recycled row showed before.
			if(order.getDrMetitle().equals("1")){
				hodler.droctor_type.setText("主治医师");
			}else if(order.getDrMetitle().equals("2")){
				hodler.droctor_type.setText("副主任医师");
			}else if(order.getDrMetitle().equals("3")){
				hodler.droctor_type.setText("主任医师");
			}
			// Appends a literal "0" and the currency sign to the price text, so a price printed as
			// 12.5 reads 12.50.
			hodler.moneyText.setText(order.getOrPrice()+"0元");
			
			// For status 1, the exact text "0秒" written above means the countdown has run out. In
			// that case the enter-room bar replaces the pay bar, so this check depends on that
			// format. Statuses other than 0 to 3 keep the visibilities left on the recycled row.
			if(order.getStatus()==1){
				notifyDataSetChanged();
				hodler.orderType.setText("待就诊");
				if(hodler.jiuzhentime.getText().equals("0秒")){
					hodler.enterRoomlayout.setVisibility(View.VISIBLE);
					hodler.payLayout.setVisibility(View.GONE);
				}else{
					hodler.payLayout.setVisibility(View.VISIBLE);
					hodler.enterRoomlayout.setVisibility(View.GONE);
				}
				hodler.order_jiuzhen_time.setVisibility(View.VISIBLE);
				hodler.order_pay_time.setVisibility(View.GONE);
				hodler.order_pay_time.setVisibility(View.GONE);
				hodler.waitLayout.setVisibility(View.GONE);
			}else if(order.getStatus()==2){
				hodler.enterRoomlayout.setVisibility(View.GONE);
				hodler.orderType.setText("已就诊");
				hodler.payLayout.setVisibility(View.GONE);
				hodler.waitLayout.setVisibility(View.GONE);
			}else if(order.getStatus() == 3){
				hodler.enterRoomlayout.setVisibility(View.GONE);
				hodler.orderType.setText("已取消");
				hodler.payLayout.setVisibility(View.GONE);
				hodler.waitLayout.setVisibility(View.GONE);
			}else if(order.getStatus() == 0){
				hodler.enterRoomlayout.setVisibility(View.GONE);
				hodler.orderType.setText("待支付");
				hodler.waitLayout.setVisibility(View.VISIBLE);
				hodler.payLayout.setVisibility(View.GONE);
			}
			// The order id is boxed into the button's tag and read back as an Integer, then passed
			// to the listener together with the row position.
			hodler.enterRoom.setTag(order.getId());
			int orderId = (Integer)hodler.enterRoom.getTag();
			setOnclikButton(hodler.enterRoom, orderId,position);
			hodler.enterRoomJZ.setTag(order.getId());
			orderId = (Integer)hodler.enterRoomJZ.getTag();
			setOnclikJZ(hodler.enterRoomJZ, orderId,position);
			imagLoader.setmageView(order.getDorctorPhoto(), hodler.hospitalPhoto, R.drawable.img_person_detail);
			// After confirmation, the cancel request runs on a worker thread. It posts message 10
			// with the position and the server reply, or message 11 on a network exception.
			hodler.cancleButton1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final ShowDialog dialog = new ShowDialog( WaitTreatmentFragment.this,R.style.dialog);
					dialog.show("提示", "您确定要取消订单吗?", "确定"," 取消", new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							
							ShowMyDialog.show("正在取消请稍后", WaitTreatmentFragment.this);
							Thread t = new Thread(new Runnable() {

								@Override
								public void run() {
									try {
										// The order is looked up by the position captured at bind
										// time, using the list as it stands when the thread runs.
										String reply = mediator.cancelOreder(token, orderBean.get(position).getId());
										Message msg = new Message();
										Bundle b = new Bundle();
										b.putString("message", reply);
										msg.what = 10;
										msg.obj = position;
										msg.setData(b);
										handler.sendMessage(msg);
									} catch (ClientProtocolException e) {
										e.printStackTrace();
										handler.sendEmptyMessage(11);
									} catch (IOException e) {
										e.printStackTrace();
										handler.sendEmptyMessage(11);
									}

								}
							});
							t.start();
							dialog.dismiss();
						}
						
					});
					
				}
			});
			return convertView;
		}

	}

	public class ViewHodler {
		ImageView hospitalPhoto;
		TextView hospitalName;
		TextView hospitalTime;
		TextView personName;
		TextView moneyText;
		TextView orderType;
		Button payButton;
		TextView oderNumber;
		Button cancelButton;
		TextView loatTime;
		LinearLayout order_number_bar,order_pay_time;
		RelativeLayout payLayout,waitLayout;
		RelativeLayout enterRoomlayout;
		Button cancleButton1,enterRoom,enterRoomJZ;
		TextView department_name,droctor_type,droctorName;
		TextView jiuzhentime;
		LinearLayout order_jiuzhen_time;
	}
	
	/**
	 * Opens the waiting room, passing the order's start time as "data", its end time, and the id.
	 */
	private void setOnclikButton(Button bt, final int id,final int position){
		bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent itt = new Intent(WaitTreatmentFragment.this, WaittingRoomActivity.class);
				itt.putExtra("data", orderBean.get(position).getStarttime());
				itt.putExtra("endtime", orderBean.get(position).getEndTime());
				itt.putExtra("orderid", id);
				startActivity(itt);
			}
		});
	}
	
	/**
	 * An end time of 0 means the visit time has passed: a toast is shown and the rows are redrawn.
	 * Otherwise, with no connection only a toast is shown. On a non-wifi network a confirmation
	 * dialog comes first, and on wifi the video screen opens directly. Both opening paths pass the
	 * start time and the id.
	 */
	private void setOnclikJZ(Button bt, final int id,final int position){
		bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(orderBean.get(position).getEndTime()==0){
					Toast.makeText(WaitTreatmentFragment.this, "您的就诊时间已过，请重新预约", Toast.LENGTH_LONG).show();
					adapter.notifyDataSetChanged();
				}else{
					if(!NetUtils.isConnected(WaitTreatmentFragment.this)){
						Toast.makeText(WaitTreatmentFragment.this, "网络连接错误", Toast.LENGTH_LONG).show();
					}else if(!NetUtils.isWifi(WaitTreatmentFragment.this)){
						final ShowDialog dialog = new ShowDialog(WaitTreatmentFragment.this,R.style.dialog);
						dialog.show("提示", "您正在使用非wifi网络，会影响视频质量，并产生手机流量，是否继续?", "继续"," 取消", new View.OnClickListener(){

							@Override
							public void onClick(View v) {
								Intent itt = new Intent(WaitTreatmentFragment.this, SpecialvideoActivity.class);
								itt.putExtra("data", orderBean.get(position).getStarttime());
								itt.putExtra("orderid", id);
								startActivity(itt);
								dialog.dismiss();
							}
							
						});
						
					}else{
					Intent itt = new Intent(WaitTreatmentFragment.this, SpecialvideoActivity.class);
					itt.putExtra("data", orderBean.get(position).getStarttime());
					itt.putExtra("orderid", id);
					startActivity(itt);
				}}
			}
		});
	}

	@Override
	public boolean isFinish(boolean isfinish,int id) {
		if(isfinish){
			// Removes the first order whose id matches. If none matches, the list is left as it
			// is.
			for(OrderListBean order:orderBean){
				if(order.getId() == id){
					orderBean.remove(order);
					adapter.notifyDataSetChanged();
					// Stop iterating after removal to avoid a ConcurrentModificationException
					break;
				}
			}
		}
		// Returns true whether or not anything was removed.
		return true;
	}
	
}
