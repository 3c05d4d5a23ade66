/*
 * Shows the signed-in user's orders in a list and handles paying for, cancelling and entering the
 * consultation room for each one. Network calls run on worker threads, which post coded messages
 * to the main-thread handler; the handler updates the shared orderBean list and redraws through
 * OrderAdapter, which holds the same list object. Once the list arrives, two self-rescheduling
 * handler messages count each order's pay time and visit start time down by one second per tick.
 * Payment data goes to the subclass's doStartUnionPayPlugin, and the plugin's answer comes back
 * through onActivityResult. orderBean is null until the first list message is handled.
 */
package com.bradevio.ui.personal;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.bradevio.ui.bean.PayBean;
import com.bradevio.ui.information.PayResultActivity;
import com.bradevio.ui.information.SpecialvideoActivity;
import com.bradevio.ui.information.WaittingRoomActivity;
import com.bradevio.util.NetUtils;
import com.bradevio.util.ScreenObserver;
import com.bradevio.util.SharePreferenceUtil;
import com.bradevio.util.image.AsyncImageLoader;
import com.bradevio.view.RoundImageView;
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

/**
 * 所有订单的View
 */
public abstract class AllOrderFragment extends ActivitySuport implements
		SpecialvideoActivity.OnFinishLisener,SpecialvideoActivity.OnUnLoginUser
{

	/**
	 * Scratch values that getView writes while splitting the visit countdown into parts. They are
	 * shared by all rows and only hold meaning during one getView call.
	 */
	private long hours;
	private long days;
	private long seconds;
	private long minutes;
	/**
	 * Created only by the pay button's click handler. Message 20 dismisses it, and that message is
	 * only posted after that click, so it is set by then.
	 */
	private ProgressDialog mLoadingDialog = null;;

	/**
	 * Passed unchanged as the mode argument of doStartUnionPayPlugin.
	 */
	private final String mMode = "00";

	public final static int PLUGIN_NOT_INSTALLED = -1;
	public final static int PLUGIN_VALID = 0;
	public final static int PLUGIN_NEED_UPGRADE = 2;
	/**
	 * Empty-state view. It is shown in place of the list when the first load returns no orders.
	 */
	private LinearLayout layout;
	private ScreenObserver mScreenObserver;

	/**
	 * Subclasses start the payment plugin here. tn is PayBean.getData from the pay request, and
	 * the plugin's outcome is read in onActivityResult under "pay_result".
	 */
	abstract public void doStartUnionPayPlugin(Activity activity, String tn,
			String mode);

	/**
	 * Built with new rather than started as a screen. It is used only to register this class for
	 * its isFinish and UnLogin callbacks and to run its login check.
	 */
	private SpecialvideoActivity videoActivity;
	/**
	 * Both tokens come from SharePreferenceUtil.getToken. token is used to load the list and
	 * request payment, tocken to cancel orders.
	 */
	private String token;
	private String tocken;
	private PersonMediator mediator = new PersonMediator();
	private ListView list;
	/**
	 * The single list request asks for up to 50 orders from offset 0. Neither value is changed
	 * anywhere in this class.
	 */
	private int begin = 0;
	private int number = 50;
	/**
	 * Shared by the handler, the adapter, onResume, isFinish and the receiver, all on the main
	 * thread, so no locking is used. Removing items by index must go through the handler.
	 */
	private List<OrderListBean> orderBean;
	private OrderAdapter adapter;
	/**
	 * Kept as a field, so it always refers to the holder of the row getView bound most recently.
	 * OrderCountDownTimer.onFinish reads it.
	 */
	private ViewHodler hodler;
	private AsyncImageLoader imagLoader;
	/**
	 * Scratch reference that getView and the countdown loops overwrite for each row they visit.
	 */
	private OrderListBean order;
	// 正在支付的订单
	private OrderListBean payOrder;
	private long diff;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		imagLoader = AsyncImageLoader.getInstance();
		token = SharePreferenceUtil.getToken(this);
		setContentView(R.layout.fragment_order_list);
		videoActivity = new SpecialvideoActivity();
		videoActivity.setLisener(this);
		// Checks whether the user is logged in. An unlogged-in result reaches this class through
		// UnLogin, which closes the screen.
		videoActivity.ischeckUserIsLogin(this);
		list = (ListView) findViewById(R.id.fragment_order);
		tocken = SharePreferenceUtil.getToken(this);
		layout = (LinearLayout) findViewById(R.id.null_order_layout);
		// Each row opens the detail screen with the order's id and its current status code.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				OrderListBean order = (OrderListBean) parent
						.getItemAtPosition(position);
				Intent itt = new Intent(AllOrderFragment.this,APKDetailActivity.class);
				itt.putExtra("id", order.getId());
				itt.putExtra("type", order.getStatus());
				startActivity(itt);
			}
		});
		// Dismissed when message 1 is handled, whichever way the request ends.
		ShowMyDialog.show("正在加载请稍后", this);
		// getOrderList is network I/O and runs off the main thread. Its result is posted as
		// message 1; a failed request posts an empty list.
		Thread t = new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				try
				{
					List<OrderListBean> orderBean = mediator.getOrderList(
							token, 0, begin, number);
					Message msg = new Message();
					msg.obj = orderBean;
					msg.what = 1;
					handler.sendMessage(msg);
				} catch (ClientProtocolException e)
				{
					e.printStackTrace();
					handler.obtainMessage(1, new ArrayList<OrderListBean>()).sendToTarget();
				} catch (IOException e)
				{
					e.printStackTrace();
					handler.obtainMessage(1, new ArrayList<OrderListBean>()).sendToTarget();
				}
			}
		});
		t.start();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart("AllOrderFragment");
		// Applies a change made on the detail screen once the list is shown, then clears the flag.
		// cancelType == 1 drops the order with that id; cancelType == 2 marks it status 3, shown as cancelled.
		if (OrderDetailActivity.isCancel && adapter != null)
		{
			// Matches are collected first and removed afterwards, because removing from orderBean
			// inside its own for-each loop would throw ConcurrentModificationException.
			List<OrderListBean> orderList = new ArrayList<OrderListBean>();
			if (OrderDetailActivity.cancelType != 0)
			{
				if (OrderDetailActivity.cancelType == 1)
				{
					int id = OrderDetailActivity.orderid;
					for (OrderListBean order : orderBean)
					{
						if (order.getId() == id)
						{
							orderList.add(order);
						}
					}
					orderBean.removeAll(orderList);
					adapter.notifyDataSetChanged();
				} else if (OrderDetailActivity.cancelType == 2)
				{
					int id = OrderDetailActivity.orderid;
					for (OrderListBean order : orderBean)
					{
						if (order.getId() == id)
						{
							// There is no break, so every order with the matching id is marked.
							order.setStatus(3);
							adapter.notifyDataSetChanged();
						}
					}
				}	
			}
			// If the list has not loaded yet (adapter is null), this block is skipped and the flag
			// stays set for a later resume.
			OrderDetailActivity.isCancel = false;
		}
		// A new observer is made on each resume and stopped in onPause. When the screen turns back
		// on, the list is redrawn so the countdown text is current again.
		mScreenObserver = new ScreenObserver(this);
		mScreenObserver.requestScreenStateUpdate(new ScreenObserver.ScreenStateListener()
		{
			@Override
			public void onScreenOn()
			{
				// 解锁
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onScreenOff()
			{
				// 加锁
			}
		});
		if (adapter != null)
		{
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("AllOrderFragment");
		// onResume registers a new observer, so this one stops here
		mScreenObserver.stopScreenStateUpdate();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Drops queued messages, including the delayed countdown ticks 100 and 1000, which would
		// otherwise keep rescheduling themselves and touching the adapter after the screen is
		// gone.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// No result intent means there is nothing to read, so extras are never fetched from null.
		if (data == null)
		{
			return;
		}

		/*
		 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
		 */
		String msg;
		// The payment plugin reports success, fail or cancel under "pay_result". Any other value
		// does nothing. Only success leaves the screen, passing the order being paid to the result
		// page.
		String code = data.getExtras().getString("pay_result");
		if (code.equalsIgnoreCase("success"))
		{
			Intent itt = new Intent(this,PayResultActivity.class);
			// The same OrderListBean instance whose pay button started the request.
			itt.putExtra("order", payOrder);
			itt.putExtra("order_type", "order_list");
			startActivity(itt);
			// The list closes after a successful payment, so it is reloaded from the server the
			// next time this screen opens.
			finish();
		} else if (code.equalsIgnoreCase("fail"))
		{
			msg = "支付失败！";
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		} else if (code.equalsIgnoreCase("cancel"))
		{
			msg = "您已取消支付";
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		}

	}

	int startpay(Activity activity, String tn, int mode)
	{
		return 0;
	}

	/**
	 * 设置待就诊的点击事件
	 * 
	 * @param bt
	 * @param id
	 */
	private void setOnclikButton(Button bt, final int id, final int position)
	{
		// Reads start and end time from orderBean at click time, not when the row was bound, so
		// the values reflect the latest countdown.
		bt.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent itt = new Intent(AllOrderFragment.this,
						WaittingRoomActivity.class);
				itt.putExtra("data", orderBean.get(position).getStarttime());
				itt.putExtra("endtime", orderBean.get(position).getEndTime());
				itt.putExtra("orderid", id);
				startActivity(itt);
			}
		});
	}

	/**
	 * 设置就诊的点击事件
	 * 
	 * @param bt
	 * @param id
	 * @param position
	 */
	private void setOnclikJZ(Button bt, final int id, final int position)
	{
		bt.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// An end time of 0 is treated as the visit window having passed. The toast
				// explains this and the list is redrawn.
				if (orderBean.get(position).getEndTime() == 0)
				{
					Toast.makeText(AllOrderFragment.this, "您的就诊时间已过，请重新预约",
							Toast.LENGTH_LONG).show();
					adapter.notifyDataSetChanged();
				} else if (!NetUtils.isConnected(AllOrderFragment.this))
				{
					Toast.makeText(AllOrderFragment.this, "网络连接错误",
							Toast.LENGTH_LONG).show();
				} else if (NetUtils.isConnected(AllOrderFragment.this))
				{
					// On a non-wifi connection the video screen opens only after the user confirms
					// in the dialog. On wifi it opens straight away.
					if (!NetUtils.isWifi(getApplicationContext()))
					{
						final ShowDialog dialog = new ShowDialog(
								AllOrderFragment.this, R.style.dialog);
						dialog.show(
								"提示",
								"您正在使用非wifi网络，会影响视频质量，并产生手机流量，是否继续",
								"继续", " 取消", new View.OnClickListener()
								{

									@Override
									public void onClick(View v)
									{
										Intent itt = new Intent(
												AllOrderFragment.this,
												SpecialvideoActivity.class);
										itt.putExtra("data", orderBean.get(
												position).getStarttime());
										itt.putExtra("orderid", id);
										startActivity(itt);
										dialog.dismiss();
									}

								});
					} else
					{
						Intent itt = new Intent(AllOrderFragment.this,
								SpecialvideoActivity.class);
						itt.putExtra("data", orderBean.get(position)
								.getStarttime());
						itt.putExtra("orderid", id);
						startActivity(itt);
					}
				} else
				{
					Toast.makeText(AllOrderFragment.this, "网络连接失败，请稍后再试",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Wraps the list object passed in, which is the same instance as the outer orderBean, so outer
	 * edits show here after notifyDataSetChanged.
	 */
	private class OrderAdapter extends BaseAdapter
	{

		private List<OrderListBean> orderBean;
		private Context context;
		private SimpleDateFormat simpleDateFormat;
		private SimpleDateFormat df;

		public OrderAdapter(List<OrderListBean> orderBean, Context context)
		{
			super();
			this.orderBean = orderBean;
			this.context = context;
			// 定义日期格式
			simpleDateFormat = new SimpleDateFormat("mm分ss秒");
			df = new SimpleDateFormat("dd天HH时mm分ss秒");
		}

		@Override
		public int getCount()
		{
			return orderBean.size();
		}

		@Override
		public Object getItem(int position)
		{
			return orderBean.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent)
		{
			// Standard holder pattern: views are found once per inflated row, and recycled rows
			// reuse the holder stored in their tag.
			if (convertView == null)
			{
				hodler = new ViewHodler();
				LayoutInflater inflater = LayoutInflater.from(context);
				convertView = inflater.inflate(R.layout.fragment_all, parent,
						false);
				hodler.hospitalPhoto = (RoundImageView) convertView
						.findViewById(R.id.hospital_);
				hodler.doctorName = (TextView) convertView
						.findViewById(R.id.droctor_name);
				hodler.hospitalName = (TextView) convertView
						.findViewById(R.id.follow_hospital_name);
				hodler.payTime = (TextView) convertView
						.findViewById(R.id.order_pay_time_text);
				hodler.hospitalTime = (TextView) convertView
						.findViewById(R.id.follow_hospital_time);
				hodler.personName = (TextView) convertView
						.findViewById(R.id.person_name);
				hodler.moneyText = (TextView) convertView
						.findViewById(R.id.follow_hospital_money);
				hodler.oderNumber = (TextView) convertView
						.findViewById(R.id.order_number);
				hodler.orderType = (TextView) convertView
						.findViewById(R.id.order_type);
				hodler.payButton = (Button) convertView
						.findViewById(R.id.pay_now);
				hodler.cancelButton = (Button) convertView
						.findViewById(R.id.cancle_order);
				hodler.payLayout = (RelativeLayout) convertView
						.findViewById(R.id.pay_finshi_bar);
				hodler.enterRoomlayout = (RelativeLayout) convertView
						.findViewById(R.id.order_enter_room_layout);
				hodler.enterRoomJZ = (Button) convertView
						.findViewById(R.id.enter_room);
				hodler.waitLayout = (RelativeLayout) convertView
						.findViewById(R.id.wait_bar);
				hodler.order_pay_time = (LinearLayout) convertView
						.findViewById(R.id.order_pay_time);
				hodler.order_jiuzhen_time = (LinearLayout) convertView
						.findViewById(R.id.order_jiuzhen_time);
				hodler.jiuzhentime = (TextView) convertView
						.findViewById(R.id.jiuzhentime);
				hodler.cancleButton1 = (Button) convertView
						.findViewById(R.id.cancle_order1);
				hodler.enterRoom = (Button) convertView
						.findViewById(R.id.enter_waiting_room);
				hodler.department_name = (TextView) convertView
						.findViewById(R.id.department_name);
				hodler.droctor_type = (TextView) convertView
						.findViewById(R.id.droctor_type);
				hodler.order_number_bar = (LinearLayout) convertView
						.findViewById(R.id.order_number_bar);
				hodler.payTime.setTag(position);
				hodler.jiuzhentime.setTag(position);

				convertView.setTag(hodler);
			} else
			{
				hodler = (ViewHodler) convertView.getTag();
			}
			order = orderBean.get(position);
			if (order.getPaytime() == 0)
			{
				// A pay time of 0 shows the same "0秒" text the countdown ends on.
				hodler.payTime.setText("0秒");
			} else
			{
				String time = simpleDateFormat.format(new Date(order.getPaytime() * 1000));
				hodler.payTime.setText(time);
			}
			if (order.getStarttime() == 0)
			{
				hodler.jiuzhentime.setText("0秒");
			} else
			{
				// starttime is in seconds, so it is turned into milliseconds before being split.
				// For example, 90061 s gives 1天1小时1分1秒 (86400 + 3600 + 60 + 1).
				diff = order.getStarttime() * 1000;
				days = diff / (1000 * 60 * 60 * 24);
				hours = (diff - days * (1000 * 60 * 60 * 24))
						/ (1000 * 60 * 60);
				minutes = (diff - days * (1000 * 60 * 60 * 24) - hours
						* (1000 * 60 * 60))
						/ (1000 * 60);
				seconds = (diff - days * (1000 * 60 * 60 * 24) - hours
						* (1000 * 60 * 60) - minutes * (1000 * 60)) / 1000;
				if (diff == 0)
				{
					hodler.jiuzhentime.setText("0秒");
				} else
				{
					hodler.jiuzhentime.setText(days + "天" + hours + "小时"
							+ minutes + "分" + seconds + "秒");
				}
			}
			hodler.hospitalName.setText(order.getHostpitalName());
			// The slot end is the start time plus 10 minutes in "HH:mm", for example "09:50"
			// becomes "10:00". If parsing fails, enterTime stays null and is concatenated as "null".
			DateFormat df = new SimpleDateFormat("HH:mm");
			Date d1;
			String enterTime = null;
			try
			{
				d1 = df.parse(order.getDtTimenum());
				Calendar cal = Calendar.getInstance();
				cal.setTime(d1);
				cal.add(Calendar.MINUTE, 10);
				enterTime = df.format(cal.getTime());
			} catch (ParseException e)
			{
				e.printStackTrace();
			}
			hodler.hospitalTime.setText(order.getDtTime() + "  "
					+ order.getDtTimenum() + "-" + enterTime);
			hodler.payTime.setTag(position);
			hodler.jiuzhentime.setTag(position);
			hodler.hospitalName.setText(order.getHostpitalName());
			hodler.personName.setText(order.getPaName());
			hodler.moneyText
					.setText(String.valueOf(order.getOrPrice()) + "0元");
			hodler.doctorName.setText(order.getDorctorName());
			hodler.oderNumber.setText(order.getOrderNumber());
			// Codes 1, 2 and 3 map to the doctor titles attending, associate chief and chief
			// physician. Any other code leaves the label as it was.
			if (order.getDrMetitle().equals("1"))
			{
				hodler.droctor_type.setText("主治医师");
			} else if (order.getDrMetitle().equals("2"))
			{
				hodler.droctor_type.setText("副主任医师");
			} else if (order.getDrMetitle().equals("3"))
			{
				hodler.droctor_type.setText("主任医师");
			}
			hodler.department_name.setText(order.getHdName());
			// Status codes: 1 awaiting visit, 2 visited, 3 cancelled, 99 awaiting payment. Each
			// branch sets which bars of the row are visible.
			if (order.getStatus() == 1)
			{
				notifyDataSetChanged();
				hodler.orderType.setText("待就诊");
				// When the visit countdown reaches "0秒", the row switches from the bar shown while
				// waiting to the enter-room bar.
				if (hodler.jiuzhentime.getText().equals("0秒"))
				{
					hodler.enterRoomlayout.setVisibility(View.VISIBLE);
					hodler.payLayout.setVisibility(View.GONE);
				} else
				{
					hodler.payLayout.setVisibility(View.VISIBLE);
					hodler.enterRoomlayout.setVisibility(View.GONE);
				}
				hodler.order_jiuzhen_time.setVisibility(View.VISIBLE);
				hodler.order_pay_time.setVisibility(View.GONE);
				hodler.order_pay_time.setVisibility(View.GONE);
				hodler.waitLayout.setVisibility(View.GONE);
			} else if (order.getStatus() == 2)
			{
				hodler.orderType.setText("已就诊");
				hodler.enterRoomlayout.setVisibility(View.GONE);
				hodler.order_jiuzhen_time.setVisibility(View.GONE);
				hodler.payLayout.setVisibility(View.GONE);
				hodler.waitLayout.setVisibility(View.GONE);
				hodler.order_pay_time.setVisibility(View.GONE);
			} else if (order.getStatus() == 3)
			{
				// Refund code 0 or 1 shows "refund in progress", and 2 shows "refund completed".
				if (order.getORrefund() == 0 || order.getORrefund() == 1)
				{
					hodler.orderType.setText("已取消-退款中");
				} else if (order.getORrefund() == 2)
				{
					hodler.orderType.setText("已取消-退款已完成");
				}
				hodler.enterRoomlayout.setVisibility(View.GONE);
				hodler.order_jiuzhen_time.setVisibility(View.GONE);
				hodler.payLayout.setVisibility(View.GONE);
				hodler.waitLayout.setVisibility(View.GONE);
				hodler.order_pay_time.setVisibility(View.GONE);
			} else if (order.getStatus() == 99)
			{
				hodler.orderType.setText("待支付");
				hodler.enterRoomlayout.setVisibility(View.GONE);
				hodler.order_jiuzhen_time.setVisibility(View.GONE);
				hodler.order_pay_time.setVisibility(View.VISIBLE);
				hodler.order_number_bar.setVisibility(View.GONE);
				hodler.waitLayout.setVisibility(View.VISIBLE);
				hodler.payLayout.setVisibility(View.GONE);
			}
			// Loads the doctor photo into the row, with a default image as the placeholder.
			imagLoader.setmageView(orderBean.get(position).getDorctorPhoto(),
					hodler.hospitalPhoto, R.drawable.img_person_detail);
			System.out.println("头像地址"
					+ orderBean.get(position).getDorctorPhoto());
			// A listener is attached on every bind, so a recycled row always acts on its current
			// position.
			hodler.payButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Stored before the request so the success path in onActivityResult can pass
					// this order on.
					payOrder = orderBean.get(position);
					mLoadingDialog = ProgressDialog.show(AllOrderFragment.this,
							"", "正在努力的加载中,请稍候...", true);
					// payYL runs on a worker thread and its result is posted as message 20. An
					// exception posts message 20 with no result.
					Thread t = new Thread(new Runnable()
					{
						private PayBean pay;

						@Override
						public void run()
						{
							try
							{
								pay = mediator.payYL(token, orderBean.get(
										position).getId());

								Message msg = handler.obtainMessage();
								msg.what = 20;
								msg.obj = pay;
								handler.sendMessage(msg);
							} catch (Exception e)
							{
								e.printStackTrace();
								handler.sendEmptyMessage(20);
							}
						}
					});
					t.start();
				}
			});
			// After confirmation, the order is cancelled on a worker thread. Success posts message
			// 10 with the position and no bundle, so the handler removes that row. A network error
			// posts 11.
			hodler.cancelButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(final View v1)
				{
					final ShowDialog dialog = new ShowDialog(
							AllOrderFragment.this, R.style.dialog);
					dialog.show("提示", "您确定要取消订单吗?", "确定", " 取消",
							new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									ShowMyDialog.show("正在取消请稍后",
											AllOrderFragment.this);
									Thread t = new Thread(new Runnable()
									{
										@Override
										public void run()
										{
											try
											{
												mediator.cancelOreder(tocken,
														orderBean
																.get(position)
																.getId());
												Message msg = new Message();
												msg.what = 10;
												msg.obj = position;
												handler.sendMessage(msg);
											} catch (ClientProtocolException e)
											{
												e.printStackTrace();
												handler.sendEmptyMessage(11);
											} catch (IOException e)
											{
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
			// Same flow as the other cancel button, except that the server reply goes into the
			// bundle under "message". A non-empty reply makes the handler keep the row and show
			// the within-24-hours notice.
			hodler.cancleButton1.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(final View v)
				{
					final ShowDialog dialog = new ShowDialog(
							AllOrderFragment.this, R.style.dialog);
					dialog.show("提示", "您确定要取消订单吗?", "确定", " 取消",
							new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									ShowMyDialog.show("正在取消请稍后",
											AllOrderFragment.this);
									Thread t = new Thread(new Runnable()
									{
										@Override
										public void run()
										{
											try
											{
												String message = mediator.cancelOreder(
														tocken,
														orderBean.get(position)
																.getId());
												Message msg = new Message();
												Bundle bundle = new Bundle();
												bundle.putString("message",
														message);
												msg.what = 10;
												msg.obj = position;
												msg.setData(bundle);
												handler.sendMessage(msg);
											} catch (ClientProtocolException e)
											{
												e.printStackTrace();
												handler.sendEmptyMessage(11);
											} catch (IOException e)
											{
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
			// The order id goes through the button tag and is read straight back as an Integer, so
			// orderId is equal to order.getId().
			hodler.enterRoom.setTag(order.getId());
			int orderId = (Integer) hodler.enterRoom.getTag();
			setOnclikButton(hodler.enterRoom, orderId, position);
			hodler.enterRoomJZ.setTag(order.getId());
			orderId = (Integer) hodler.enterRoomJZ.getTag();
			setOnclikJZ(hodler.enterRoomJZ, orderId, position);
			return convertView;
		}
	}

	/**
	 * Created on the main thread, so handleMessage runs there; the worker threads below never
	 * touch views and only post results here. Codes: 1 order list, 10 cancel result, 11 cancel
	 * failed, 20 pay data, 100 pay countdown tick, 1000 visit countdown tick.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 1:
				// A null list means the request itself gave null, which is treated as a logged-out
				// user and sent to login. Exceptions post an empty list instead, which shows the
				// empty state.
				orderBean = (List<OrderListBean>) msg.obj;
				ShowMyDialog.dismiss();
				if (orderBean != null)
				{
					if (orderBean.size() <= 0)
					{
						list.setVisibility(View.GONE);
						layout.setVisibility(View.VISIBLE);
					} else
					{
						list.setVisibility(View.VISIBLE);
						layout.setVisibility(View.GONE);
						adapter = new OrderAdapter(orderBean, AllOrderFragment.this);
						list.setAdapter(adapter);
						// Both countdown loops start once the adapter exists. Each one then
						// reschedules itself.
						handler.sendEmptyMessage(100);
						handler.sendEmptyMessage(1000);
					}
				} else if (orderBean == null)
				{
					Intent itt = new Intent(AllOrderFragment.this,LoginActivity.class);
					startActivity(itt);
					finish();
				}
				break;
			case 10:
				// The position captured when the cancel button was clicked. The row is removed by
				// that index.
				int position = (Integer) msg.obj;
				ShowMyDialog.dismiss();
				// A non-empty server reply is taken as a refusal: the notice is shown and the
				// order stays in the list.
				if(msg.getData().get("message") != null && !msg.getData().get("message").equals(""))
				{
					String reply = (String) msg.getData().get("message");
					try
					{
						JSONObject json = new JSONObject(reply);
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
					Toast.makeText(AllOrderFragment.this,"24小时之内订单不可取消", Toast.LENGTH_LONG).show();
				}else
				{
					orderBean.remove(position);
					adapter.notifyDataSetChanged();
				}
				break;
			case 11:
				ShowMyDialog.dismiss();
				Toast.makeText(AllOrderFragment.this, "网络连接错误", Toast.LENGTH_LONG).show();
				break;
			case 20:
				if(mLoadingDialog.isShowing())
				{
					mLoadingDialog.dismiss();
				}
				if(msg.obj == null)
				{
					final Dialog dialog = new Dialog(AllOrderFragment.this,R.style.dialog);
					dialog.setContentView(R.layout.dialog_network_error);
					TextView text = (TextView) dialog.findViewById(R.id.dialog_text);
					text.setText("网络连接失败,请重试!");
					dialog.findViewById(R.id.dilog_sure).setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							dialog.dismiss();
						}
					});
					dialog.show();
				}else
				{
					PayBean pay = (PayBean) msg.obj;
					// PayBean.getData is passed as the transaction argument tn.
					doStartUnionPayPlugin(AllOrderFragment.this, pay.getData(),mMode);
				}
				break;
			case 100:
				// Each tick lowers every positive pay time by one second and sets the rest to 0.
				// It reschedules only if some value was positive, so values of 2 and 0 run ticks
				// giving 1, then 0, then a third tick that stops.
				boolean isNeedCountPayTime = false;
				for (int i = 0; i < orderBean.size(); i++)
				{
					order = orderBean.get(i);
					if(order.getPaytime() > 0)
					{
						isNeedCountPayTime = true;
						order.setPaytime(order.getPaytime()-1);
					}else
					{
						order.setPaytime(0);
					}
				}
				adapter.notifyDataSetChanged();
				if(isNeedCountPayTime)
				{
					handler.sendEmptyMessageDelayed(100, 1000);
				}
				break;
			case 1000:
				// Same one-second loop for visit start times. Reaching 0 switches status-1 rows to
				// the enter-room bar in getView.
				boolean isNeedCountStartTime = false;
				for (int i = 0; i < orderBean.size(); i++)
				{
					order = orderBean.get(i);
					if(order.getStarttime() > 0)
					{
						isNeedCountStartTime = true;
						order.setStarttime(order.getStarttime()-1);
					}else
					{
						order.setStarttime(0);
					}
				}
				adapter.notifyDataSetChanged();
				if(isNeedCountStartTime)
				{
					handler.sendEmptyMessageDelayed(1000, 1000);
				}
				break;

			}
		}
	};

	/**
	 * Callback from SpecialvideoActivity. When finsh is true, every order with this id is marked
	 * status 2 (visited). The method returns true either way.
	 */
	@Override
	public boolean isFinish(boolean finsh,int id)
	{
		if(finsh)
		{
			for (OrderListBean order : orderBean)
			{
				if(order.getId() == id)
				{
					order.setStatus(2);
					adapter.notifyDataSetChanged();
				}
			}
			return true;
		}
		return true;
	}

	/**
	 * Shows the time left as days, hours, minutes and seconds in tv on each tick. For example,
	 * 3661000 ms shows 0天1小时1分1秒. On finish it shows the enter-room label and hides the pay bar of
	 * the holder in the hodler field.
	 */
	public class OrderCountDownTimer extends CountDownTimer
	{
		private long days;
		private long diff;
		private long hours;
		private long minutes;
		private long seconds;
		private TextView tv;

		public OrderCountDownTimer(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);
		}

		public OrderCountDownTimer(long millisInFuture, long countDownInterval,
				TextView tv)
		{
			super(millisInFuture, countDownInterval);
			this.tv = tv;
		}

		@Override
		public void onTick(long millisUntilFinished)
		{
			diff = millisUntilFinished;
			days = diff / (1000 * 60 * 60 * 24);
			hours = (diff - days * (1000 * 60 * 60 * 24))
					/ (1000 * 60 * 60);
			minutes = (diff - days * (1000 * 60 * 60 * 24) - hours
					* (1000 * 60 * 60))
					/ (1000 * 60);
			seconds = (diff - days * (1000 * 60 * 60 * 24) - hours
					* (1000 * 60 * 60) - minutes * (1000 * 60)) / 1000;
			tv.setText(days + "天" + hours + "小时" + minutes + "分" + seconds
					+ "秒");
		}

		@Override
		public void onFinish()
		{
			tv.setText("进入诊室");
			hodler.payLayout.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Views of one list row, found once and stored as that row's tag.
	 */
	public class ViewHodler
	{
		RoundImageView hospitalPhoto;
		TextView hospitalName;
		TextView personName;
		TextView hospitalTime;
		TextView orderType;
		TextView doctorName;
		TextView moneyText;
		TextView oderNumber;
		Button payButton;
		Button cancelButton;
		TextView payTime;
		RelativeLayout payLayout;
		RelativeLayout enterRoomlayout;
		Button enterRoomJZ;
		LinearLayout order_pay_time;
		LinearLayout order_jiuzhen_time;
		TextView jiuzhentime;
		Button cancleButton1;
		RelativeLayout waitLayout;
		Button enterRoom;
		TextView department_name;// 预约科室
		TextView droctor_type;// 医生级别
		LinearLayout order_number_bar;// 订单号
	}

	/**
	 * Login-check callback from SpecialvideoActivity. The screen closes when the user is not
	 * logged in.
	 */
	@Override
	public void UnLogin(boolean isunlogin)
	{
		if(isunlogin)
		{
			finish();
		}
	}
	
	  /**
	   * Any key press closes the screen; the back key also dismisses the loading dialog first.
	   * Returning false reports the event as not handled.
	   */
	  @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	        if ( keyCode == KeyEvent.KEYCODE_BACK )
	        {
	              ShowMyDialog.dismiss();
	        }
	        finish();
		return false;
	}
	  
	  public void registerBoradcastReceiver() 
	  {
	      // Listens for the "cancel" action and removes the order whose id arrives in the
	      // broadcast.
	      IntentFilter inf = new IntentFilter("cancel");
	      registerReceiver(CancelOrderReceiver, inf);
	  }
	  
	  /**
	   * Registered without a handler, so onReceive runs on the main thread alongside the message
	   * handler. Matches are collected first and then removed, avoiding changes during iteration.
	   * A missing "order" extra means id 0.
	   */
	  private BroadcastReceiver CancelOrderReceiver = new BroadcastReceiver()
	  {
		@Override
		public void onReceive(Context context,Intent intent)
		{
			if(intent.getAction().equals("cancel"))
			{
				int id = intent.getIntExtra("order", 0);
				List<OrderListBean> removed = new ArrayList<OrderListBean>();
				for (OrderListBean order : orderBean)
				{
					if (order.getId() == id)
					{
						removed.add(order);
					}
				}
				orderBean.removeAll(removed);
				adapter.notifyDataSetChanged();
			}
		}
	  };
	  
}
