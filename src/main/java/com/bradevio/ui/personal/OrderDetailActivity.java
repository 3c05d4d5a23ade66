/*
 * Loads one order by the intent's "id" and shows its detail, choosing the layout from the intent's
 * "type" (99 unpaid, 3 cancelled, 2 done, 1 awaiting the visit). Each network call runs on a new
 * worker thread and reports back through the handler: message 1 carries the detail bean, 2 the
 * payment bean, 10 and 102 cancel replies, 11 a cancel failure. showOrderDetail fills the views,
 * wires the buttons and starts two per-second countdowns (messages 100 and 1000) that re-post
 * themselves. Payment goes through the abstract doStartUnionPayPlugin, which a subclass supplies,
 * and its outcome comes back in onActivityResult as "pay_result".
 */
package com.bradevio.ui.personal;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradevio.R;
import com.bradevio.rest.PersonMediator;
import com.bradevio.ui.ActivitySuport;
import com.bradevio.ui.bean.OrderDetailBean;
import com.bradevio.ui.bean.PayBean;
import com.bradevio.ui.information.PayResultActivity;
import com.bradevio.ui.information.SpecialvideoActivity;
import com.bradevio.ui.information.WaittingRoomActivity;
import com.bradevio.util.DateTimeUtil;
import com.bradevio.util.NetUtils;
import com.bradevio.util.SharePreferenceUtil;
import com.bradevio.view.ShowDialog;
import com.bradevio.view.ShowMyDialog;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情页
 * 
 */
public abstract class OrderDetailActivity extends ActivitySuport {
	private TextView tupianTV;
	private Button cancel;
	private Button enterButton;
	private TextView orderDate;
	private TextView hostpitalName;
	private TextView doctoerName;
	private TextView departmentName;
	private TextView orderTime;
	private TextView personName;
	private TextView idNumber;
	private TextView telNumber;
	private TextView symptomdDes;
	private TextView orderNumber;
	private TextView transactionNumber; //支付网关交易号
	private TextView payNumber;
	private TextView payType;
	/**
	 * Null until message 1 arrives, and still null if the detail request threw; the button
	 * listeners read it only after showOrderDetail has passed its null check.
	 */
	private OrderDetailBean order;
	private TextView tv;
	private Button cancelButton;
	private Button payButton;
	private TextView cancelMenyTime;
	private TextView cancelMenyNumber;
	private TextView payTimeText;// 未付款的倒计时
	private TextView cancelMenyType;
	private LinearLayout finishPayLayout;
	/**
	 * Read once in onCreate and reused by the pay and cancel worker threads.
	 */
	private String token;
	/**
	 * Created only in the pay button's click handler and dismissed in handler case 2, which only
	 * that click's thread triggers.
	 */
	private ProgressDialog mLoadingDialog = null;
	private PersonMediator mediator;
	/**
	 * Scratch values shared by getTime, getShowTime, getTime1 and getShowTime1; each call
	 * overwrites them, so they hold only the last breakdown computed.
	 */
	private long days;
	private long hours;
	private long minutes;
	private long seconds;
	/**
	 * Intent "type", 0 when absent; it picks the branch in showOrderDetail, and countdown message
	 * 1000 acts only when it is 1.
	 */
	private int type;
	private LinearLayout waitLayout;
	private LinearLayout layout;//显示时间
	private LinearLayout finshLayout;
	private LinearLayout payNmberLayout; //支付的流水号
	private LinearLayout enter;// 进入候诊
	private LinearLayout payLayout;
	/************************* 银联支付 ************************** */
	public static final int PLUGIN_VALID = 0;	
	public static final int PLUGIN_NOT_INSTALLED = -1;
	public static final int PLUGIN_NEED_UPGRADE = 2;
	/**
	 * Passed as the mode argument of doStartUnionPayPlugin in handler case 2.
	 */
	private final String mMode = "00";
	/**********************************************************************/
	private Button enterRoomButton ;
	private LinearLayout enterRoomLayout;
	/**
	 * Receives the payment serial number from PayBean.getData() as tn; the subclass decides how
	 * the plugin is launched.
	 */
	public abstract void doStartUnionPayPlugin(Activity activity, String tn, String mode);
	/**
	 * Seconds left until the visit starts, counted down by message 1000; once it drops below zero
	 * the enter-room bar replaces the waiting-room bar.
	 */
	private long startTime;
	private TextView oponionText;
	/**
	 * Set just before finish() after a successful cancel, together with cancelType and orderid, so another
	 * screen can read the outcome. cancelType is 2 for a paid order (message 10) and 1 for an unpaid one
	 * (message 102).
	 */
	public static boolean isCancel = false;
	public static  int cancelType = 0;
	public static int orderid = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		token = SharePreferenceUtil.getToken(this);
		layout = (LinearLayout)findViewById(R.id.pay_daojishi_layout);
		tv = (TextView) findViewById(R.id.regist_tv_title);
		tv.setText("订单详情");
		ImageView iv = (ImageView) findViewById(R.id.regist_text_back);
		iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						OrderDetailActivity.this.finish();
					}
				});
		mediator = new PersonMediator();
		// Defaults to 0 when the caller sets no "id" extra, and that 0 is then sent to the server
		// as the order id.
		final int id = getIntent().getIntExtra("id", 0);
		type = getIntent().getIntExtra("type", 0);
		//刷新订单的详情
		ShowMyDialog.show("正在加载请稍后", this);
		// The detail request runs off the UI thread. Message 1 carries the bean back, and there
		// the loading dialog is dismissed and the views are filled. When the request throws,
		// message 1 comes with no bean.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					OrderDetailBean order = mediator.getOrderDetail(SharePreferenceUtil.getToken(OrderDetailActivity.this),id);
					Message msg = new Message();
					msg.what = 1;
					msg.obj = order;
					handler.sendMessage(msg);
					System.out.println(order);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}
			}
		});
		t.start();
		// Runs on the UI thread right after the worker starts; message 1 is handled on the main
		// looper only after onCreate returns, so the views are always bound before showOrderDetail
		// uses them.
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The 100 and 1000 ticks re-post themselves every second, and worker results may still be
		// queued; clearing them stops the handler from touching views of a destroyed screen.
		handler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * Binds every view field; showOrderDetail and the handler assume this has run.
	 */
	private void initView() {
		hostpitalName = (TextView)findViewById(R.id.order_hospital_name);
		doctoerName = (TextView)findViewById(R.id.order_doctoer_name);
		departmentName = (TextView)findViewById(R.id.order_department_name);
		orderDate = (TextView)findViewById(R.id.order_data);
		orderTime = (TextView)findViewById(R.id.order_time);
		personName = (TextView)findViewById(R.id.order_person_name);
		idNumber = (TextView)findViewById(R.id.order_id_number);
		telNumber = (TextView)findViewById(R.id.order_tel_number);
		symptomdDes = (TextView)findViewById(R.id.order_symptomd_des);
		orderNumber = (TextView)findViewById(R.id.order_number);
		transactionNumber = (TextView)findViewById(R.id.order_transaction_number); 
		payNumber = (TextView)findViewById(R.id.order_pay);
		payType = (TextView)findViewById(R.id.order_pay_type);
		doctorText = (TextView) findViewById(R.id.order_title_name);
		finshLayout = (LinearLayout)findViewById(R.id.finsh_layout);
		waitLayout = (LinearLayout)findViewById(R.id.wait_layout);
		finishPayLayout = (LinearLayout)findViewById(R.id.finish_pay_layout);
		oponionText = (TextView)findViewById(R.id.opoion_text);
		enterRoomLayout = (LinearLayout) findViewById(R.id.enter_room_bar);
		enterRoomButton = (Button)findViewById(R.id.enter_room);
		cancelButton = (Button)findViewById(R.id.cancel_button);
		payButton = (Button) findViewById(R.id.pay_button);
		cancelMenyTime = (TextView)findViewById(R.id.cancel_meny_time);
		cancelMenyNumber = (TextView)findViewById(R.id.cancel_meny_number);
		cancelMenyType = (TextView)findViewById(R.id.cancel_meny_type);
		payTimeText = (TextView)findViewById(R.id.order_wait_pay_time);
		payNmberLayout = (LinearLayout)findViewById(R.id.pay_number_layout);
		tupianTV = (TextView) findViewById(R.id.tupian);
		enter = (LinearLayout)findViewById(R.id.enter_waiting_room_bar);
		enterButton = (Button)findViewById(R.id.enter_waiting_room);
		cancel = (Button)findViewById(R.id.cancel_order_button);
	}
	/**
	 * 接受银联的回应数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null intent, for example when the plugin screen returns nothing, is ignored;
		// requestCode and resultCode are not checked.
		if (data == null) {
			
		} else {
			// Compared case-insensitively; any value other than success, fail or cancel shows
			// nothing.
			String code = data.getExtras().getString("pay_result");
			if (code.equalsIgnoreCase("success")) {
				// Hands the loaded order and the "order_detail" marker to the result screen, then
				// closes this one so that back does not return to an unpaid order.
				Intent itt = new Intent(OrderDetailActivity.this,PayResultActivity.class);
				itt.putExtra("order", order);
				itt.putExtra("order_type", "order_detail");
				startActivity(itt);
				OrderDetailActivity.this.finish();
			}else {
				String msg ;
				if(code.equalsIgnoreCase("fail")){
					msg = this.getResources().getString(R.string.pay_error);
					Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
				}else if(code.equalsIgnoreCase("cancel")) {
					msg = this.getResources().getString(R.string.pay_cancle);
					Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
				}
			}
		}
	}
	/**
	 * Created on the UI thread with no looper argument, so it runs on the main looper; it is the
	 * only place worker results reach the views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				// Example: with paytime 3, the ticks one, two and three seconds later leave 2 and
				// 1, which are shown, then 0, which shows the expired text and stops re-posting.
				paytime = paytime-1;
				if(paytime>0){
					getShowTime();
					Message message = handler.obtainMessage(100);
					handler.sendMessageDelayed(message, 1000);
				}else {
					// The pay button compares its countdown text with this exact string, so both
					// must change together.
					payTimeText.setText("已经过期");
				}
				break;
			case 1000:
				if(type==1){
					// Example: startTime 1 ticks to 0, which is still shown and re-posted, and the
					// next tick reaches -1 and swaps the bars.
					startTime = startTime-1;
					if(startTime>=0){
						getShowTime();
						Message message1 = handler.obtainMessage(1000);
						handler.sendMessageDelayed(message1, 1000);
					}else {
						enterRoomLayout.setVisibility(View.VISIBLE);
						enter.setVisibility(View.GONE);
					}
				}
				break;
			case 1:
				ShowMyDialog.dismiss();
				// msg.obj is null when the request threw, and showOrderDetail then returns without
				// filling anything.
				order = (OrderDetailBean) msg.obj;
				showOrderDetail();
				break;
			case 10://取消订单
				ShowMyDialog.dismiss();
				// A missing or empty reply counts as a successful cancel of a paid order; any
				// other reply is parsed, but the toast text is fixed whatever it contains.
				if (msg.getData().get("message")==null||msg.getData().get("message").equals("")) {
					cancelType=2;
					isCancel=true;
					orderid=order.getId();
					finish();
				} else {
					String reply = (String) msg.getData().get("message");
					JSONObject returnStatus = null;
					try {
						returnStatus = new JSONObject(reply);
					} catch (JSONException e2) {
						e2.printStackTrace();
					}
					Toast.makeText(OrderDetailActivity.this, "24小时之内订单不可取消", Toast.LENGTH_LONG).show();
				}
				break;
			case 11://取消失败
				ShowMyDialog.dismiss();
				Toast.makeText(OrderDetailActivity.this, "网络连接失败,请重试!", Toast.LENGTH_LONG).show();
				break;
			case 102://取消未支付的订单
				ShowMyDialog.dismiss();
				// Same rule as case 10, but for an unpaid order, so cancelType is 1.
				if (msg.getData().get("message")==null||msg.getData().get("message").equals("")) {
					cancelType=1;
					isCancel=true;
					orderid=order.getId();
					finish();
				} else {
					String reply = (String) msg.getData().get("message");
					JSONObject returnStatus = null;
					try {
						returnStatus = new JSONObject(reply);
					} catch (JSONException e2) {
						e2.printStackTrace();
					}
					Toast.makeText(OrderDetailActivity.this, "24小时之内订单不可取消", Toast.LENGTH_LONG).show();
				}
				break;
			case 2:
				if(mLoadingDialog.isShowing())
					mLoadingDialog.dismiss();
				// obj is null when payYL threw, and then only a network-error dialog is shown.
				if(msg.obj==null){
					final Dialog dialog = new Dialog(OrderDetailActivity.this, R.style.dialog);
					dialog.setContentView(R.layout.dialog_network_error);
					TextView tv = (TextView)dialog.findViewById(R.id.dialog_text);
					tv.setText("网络连接失败,请重试!");
					dialog.findViewById(R.id.dilog_sure).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
				}else {
					PayBean pay = (PayBean)msg.obj;
					doStartUnionPayPlugin(OrderDetailActivity.this, pay.getData(), mMode);
				}
			default:
				break;
			}
		}
	};

	/**
	 * 订单信息显示
	 */
	private void showOrderDetail() {
		// An order without a time leaves every view as laid out and starts no countdown.
		if(order==null||order.getTime()==null||order.getTime().equals("")){
			return;
		}
		hostpitalName.setText(order.getHospital_Name());
		doctoerName.setText(order.getDorctorName());
		departmentName.setText(order.getDepartmentName());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// createtime holds seconds, so it is multiplied by 1000 for Date's milliseconds.
		orderDate.setText(sdf.format(new Date(order.getCreatetime()*1000L)));
		DateFormat df = new SimpleDateFormat("HH:mm");
		Date d1;
		String time = null ;
		try {
			// Slot end is the start plus ten minutes, for example "09:50" gives "09:50-10:00"; if
			// parsing fails, time stays null.
			d1 = df.parse(order.getTime());
			Calendar cl = Calendar.getInstance();
			cl.setTime(d1);
			cl.add(Calendar.MINUTE, 10);	
			time =  df.format(cl.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Appends "0元" to the price text, so a price of 12.5 reads "12.50元".
		cancelMenyNumber.setText(String.valueOf(order.getPrice())+"0元");
		
		// Appending "000" turns the seconds value into milliseconds as text, for example 1600
		// becomes "1600000", before parsing it as a long.
		String str = String.valueOf(order.getRefundtime());
		str = str+"000";
		cancelMenyTime.setText(DateTimeUtil.formatDate(Long.parseLong(str)));
		// Values 0 and 1 show the same in-progress refund text, 2 shows refund finished, and any
		// other value leaves the text unchanged.
		if(order.getOrrefund()==0){
			cancelMenyType.setText(R.string.returnning_menay);
		}else if(order.getOrrefund()==1){
			cancelMenyType.setText(R.string.returnning_menay);
		} else if (order.getOrrefund() == 2) {
			cancelMenyType.setText(R.string.returnning_menay_finish);
		}
		orderTime.setText(order.getDate() +" "+order.getTime()+"-"+time);
		personName.setText(order.getPersonName());
		idNumber.setText(order.getPersonIDcar());
		telNumber.setText(order.getPhoneNumber());
		if(order.getPersonDes()!=null&&!order.getPersonDes().equals(""))
			symptomdDes.setText(order.getPersonDes());
		else
			symptomdDes.setText(R.string.null_);
		orderNumber.setText(order.getOrderNumber());
		if(order.getSuggestion()!=null&&!order.getSuggestion().equals("")){
			oponionText.setText(order.getSuggestion());
		}else {
			oponionText.setText(R.string.null_);
		}
		// Sets paytime and shows it as minutes and seconds; getTime1 below only stores startTime
		// and shows nothing.
		getTime(order.getPaytime());
		// 计算距离就诊开始的时间
		getTime1(order.getStarttime());
		// Both ticks are posted for every type: 100 keeps running until paytime reaches zero,
		// while 1000 does nothing unless type is 1.
		Message message = handler.obtainMessage(100);
		handler.sendMessageDelayed(message, 1000);
		Message message1 = handler.obtainMessage(1000);
		handler.sendMessageDelayed(message1, 1000);
		// 判断交易号(支付网关返回)是否有
		if(null != order && order.getBuyNumber() != null){
			transactionNumber.setText(order.getBuyNumber());
		}else {
			transactionNumber.setText("无");
		}
		// Title codes "1", "2" and "3" map to three title strings; any other value leaves the
		// laid-out text.
		if(order!=null&&order.getMetitle()!=null){
			// 职称信息显示
			if(order.getMetitle().equals("1")){
				doctorText.setText(R.string.zzys);
			}else if(order.getMetitle().equals("2")){
				doctorText.setText(R.string.fzrys);
			}else if(order.getMetitle().equals("3")){
				doctorText.setText(R.string.zrys);
			}
		}
		payNumber.setText(String.valueOf(order.getPrice())+"0元");
		// 1 and 2 name two gateways; every other value, including 0, is shown as UnionPay.
		if(order.getPayMethod()==1)
			payType.setText("支付宝");
		else if(order.getPayMethod()==2)
			payType.setText("微信");
		else
			payType.setText("银联");
		// Only this branch shows the payment countdown and wires the pay and unpaid-cancel
		// buttons.
		if(type==99){//待支付,还要支付
			layout.setVisibility(View.VISIBLE);
			payTimeText.setVisibility(View.VISIBLE);
			tv.setText("待支付");
			payNmberLayout.setVisibility(View.GONE);
			enter.setVisibility(View.GONE);
			enterRoomLayout.setVisibility(View.GONE);
			finshLayout.setVisibility(View.GONE);
			finishPayLayout.setVisibility(View.GONE);
			waitLayout.setVisibility(View.VISIBLE);
			payButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if((payTimeText.getText().toString()).equals("已经过期")){
								Toast.makeText(OrderDetailActivity.this, "订单已经过期,请重新预约", Toast.LENGTH_LONG).show();
								OrderDetailActivity.this.finish();
							}else {
								mLoadingDialog = ProgressDialog.show(OrderDetailActivity.this, "", "正在努力的加载中,请稍候...", true);
								final Thread t= new Thread(new Runnable() {
									private PayBean pay;
									@Override
									public void run() {
										/**
										 * 根据订单号生成的交易流水号
										 * */
										try{
											// Any exception leaves pay null, so message 2 still
											// goes out and the handler shows the error dialog.
											pay = mediator.payYL(token, order.getId());
										}catch(Exception e){
											e.printStackTrace();
										}
										android.os.Message msg = handler.obtainMessage();
										msg.what = 2;
										msg.obj = pay;
										handler.sendMessage(msg);
									}
								});
								t.start();
							}
						}
					});
			
			cancelButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// When there is no connection the click does nothing, with no message.
							if(NetUtils.isConnected(OrderDetailActivity.this)){
								final ShowDialog dialog = new ShowDialog(OrderDetailActivity.this, R.style.dialog);
								dialog.show("提示", "您确定要取消订单吗?", "确定", " 取消", new android.view.View.OnClickListener() {
											@Override
											public void onClick(View v) {
												ShowMyDialog.show("正在取消请稍后", OrderDetailActivity.this);
												Thread t = new Thread(new Runnable(){
													@Override
													public void run() {
														try {
															// The raw reply goes back in the Bundle under
															// "message"; handler case 102 treats an empty reply
															// as success.
															String reply = mediator.cancelOreder(token, order.getId());
															Message msg = new Message();
															Bundle b = new Bundle();
															msg.what=102;
															b.putString("message", reply);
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
												// The confirm dialog closes right after the thread
												// starts; the loading dialog stays until case 102 or
												// 11.
												dialog.dismiss();
											}
										});
							}
						}
					});
		}else if(type==3){//已取消
			layout.setVisibility(View.GONE);
			waitLayout.setVisibility(View.GONE);
			payNmberLayout.setVisibility(View.VISIBLE);
			finshLayout.setVisibility(View.GONE);
			enter.setVisibility(View.GONE);
			enterRoomLayout.setVisibility(View.GONE);
			tv.setText("已取消");
			finishPayLayout.setVisibility(View.VISIBLE);
			tupianTV.setBackgroundResource(R.drawable.img_order_cancel);
		}else if(type==2){//已完成
			layout.setVisibility(View.GONE);
			waitLayout.setVisibility(View.GONE);
			payNmberLayout.setVisibility(View.VISIBLE);
			finshLayout.setVisibility(View.VISIBLE);
			enter.setVisibility(View.GONE);
			enterRoomLayout.setVisibility(View.GONE);
			tv.setText("已就诊");
			finishPayLayout.setVisibility(View.GONE);
			tupianTV.setBackgroundResource(R.drawable.img_order_finshi);
		}else if(type==1){//待就诊
			// A starttime of 0 means the visit may begin now, so the enter-room bar shows at once
			// instead of waiting for the countdown.
			if(order.getStarttime()==0){
				enterRoomLayout.setVisibility(View.VISIBLE);
				enter.setVisibility(View.GONE);
			}else {
				enterRoomLayout.setVisibility(View.GONE);
				enter.setVisibility(View.VISIBLE);
			}
			layout.setVisibility(View.GONE);
			waitLayout.setVisibility(View.GONE);
			payNmberLayout.setVisibility(View.VISIBLE);//支付的流水号
			finshLayout.setVisibility(View.GONE);
			tv.setText("待就诊");
			finishPayLayout.setVisibility(View.GONE);
			tupianTV.setBackgroundResource(R.drawable.img_wait_jiuzhen);
		}
		// This listener and the two below are set for every type; visibility of their bars decides
		// which ones the user can reach.
		enterButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent itt = new Intent(OrderDetailActivity.this,WaittingRoomActivity.class);
						// The waiting room gets the end time, the start time under "data" and the
						// order id.
						itt.putExtra("endtime", order.getEndtime());
						itt.putExtra("data", order.getStarttime());
						itt.putExtra("orderid", order.getId());
						startActivity(itt);
					}
				});
		//取消订单
		cancel.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								final ShowDialog dialog = new ShowDialog(OrderDetailActivity.this, R.style.dialog);
								dialog.show("提示", "您确定要取消订单吗?", "确定", " 取消", new android.view.View.OnClickListener() {
											@Override
											public void onClick(View v) {
												ShowMyDialog.show("正在取消请稍后", OrderDetailActivity.this);
												Thread t = new Thread(new Runnable(){
													@Override
													public void run() {
														try {
															String reply = mediator.cancelOreder(token, order.getId());
															Message msg = new Message();
															Bundle b = new Bundle();
															msg.what = 10;
															b.putString("message", reply);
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
		//进入远程视频诊室
		enterRoomButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								
								// An endtime of 0 is treated as the visit period being over.
								if(order.getEndtime()==0){
									Toast.makeText(OrderDetailActivity.this, "您的就诊时间已过，请重新预约", Toast.LENGTH_LONG).show();
									return;
								}
								// Without a connection nothing happens; on mobile data the user
								// must confirm first, while on Wi-Fi the video screen opens
								// directly.
								if(NetUtils.isConnected(OrderDetailActivity.this)){
									if(!NetUtils.isWifi(OrderDetailActivity.this)){
										final ShowDialog dialog = new ShowDialog(OrderDetailActivity.this, R.style.dialog);
										dialog.show("提示", "您正在使用非wifi网络，会影响视频质量，并产生手机流量，是否继续?", "继续", " 取消", new android.view.View.OnClickListener() {
													@Override
													public void onClick(View v) {
														Intent itt = new Intent(OrderDetailActivity.this,SpecialvideoActivity.class);
														itt.putExtra("data", order.getStarttime());
														itt.putExtra("orderid", order.getId());
														startActivity(itt);
														dialog.dismiss();
													}
												});
									}else {
										Intent itt = new Intent(OrderDetailActivity.this,SpecialvideoActivity.class);
										itt.putExtra("data", order.getStarttime());
										itt.putExtra("orderid", order.getId());
										startActivity(itt);
									}
								}
							}
						});
	}
	/**
	 * Bound in initView and filled from the title code in showOrderDetail.
	 */
	private TextView doctorText;
	/**
	 * 待支付倒计时(秒)
	 */
	private long paytime;
	/**
	 * 获取时间
	 */
	private void getTime(long time) {
		try{
			paytime = time;
			days = paytime / (24*60*60);
			hours = (paytime-days*24*60*60)/(60*60);
			minutes = (paytime-days*24*60*60-hours*60*60)/60;
			seconds = paytime-days*24*60*60-hours*60*60-minutes*60;
			payTimeText.setText(minutes+"分"+(seconds)+"秒");
		}catch (Exception e){
		}
	}
	
	/**
	 * Same breakdown as getTime without resetting paytime; case 100 calls it after each decrement.
	 */
	private void getShowTime() {
		days = paytime / (24*60*60);
		hours = (paytime-days*24*60*60)/(60*60);
		minutes = (paytime-days*24*60*60-hours*60*60)/60;
		seconds = paytime-days*24*60*60-hours*60*60-minutes*60;
		payTimeText.setText(minutes+"分"+(seconds)+"秒");
	}
	/**
	 * Stores the visit start countdown and computes its parts into the shared fields, overwriting
	 * those from getTime, but sets no text.
	 */
	private void getTime1(long time) {
		try{
			startTime = time;
			days = startTime / (24*60*60);
			hours = (startTime-days*24*60*60)/(60*60);
			minutes = (startTime-days*24*60*60-hours*60*60)/60;
			seconds = startTime-days*24*60*60-hours*60*60-minutes*60;
		}catch (Exception e){
		}
	}
	
	/**
	 * Recomputes the shared parts from the current startTime without changing it or any view.
	 */
	private void getShowTime1() {
		days = startTime / (24*60*60);
		hours = (startTime-days*24*60*60)/(60*60);
		minutes = (startTime-days*24*60*60-hours*60*60)/60;
		seconds = startTime-days*24*60*60-hours*60*60-minutes*60;
	}

}
