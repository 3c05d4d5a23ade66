/*
 * Shows an unpaid booking taken from the Intent, counts down the time left to pay, and starts a
 * payment through a plugin that subclasses supply. onCreate reads the order, then initView binds
 * the views and the pay button, and beanData fills them and starts a countdown that handler drives
 * once per second. Pressing pay fetches a transaction from the server on a worker thread. Handler
 * case 2 then hands its data and mMode to doStartUnionPayPlugin. The plugin's answer comes back in
 * onActivityResult, which forwards to the result page on success or shows a toast.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradevio.R;
import com.bradevio.rest.PersonMediator;
import com.bradevio.ui.ActivitySuport;
import com.bradevio.ui.bean.CreateOrderBean;
import com.bradevio.ui.bean.PayBean;
import com.bradevio.ui.information.PayResultActivity;
import com.bradevio.util.SharePreferenceUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 待支付订单信息
 */
public abstract class OrderPayDetailActivity extends ActivitySuport implements
		CompoundButton.OnCheckedChangeListener {

	public static final int PLUGIN_NEED_UPGRADE = 2;
	public static final int PLUGIN_NOT_INSTALLED = -1;
	public static final int PLUGIN_VALID = 0;

	private CreateOrderBean orderBean;
	private String token;
	private PersonMediator mediator;

	private LinearLayout layout;

	private Button payButton;

	private CheckBox yinlianCheckBox;
	private TextView payWaitTimeText;
	private TextView hospitalNameText;
	private TextView doctorName;
	private TextView deparmentName;
	private TextView dataText;
	private TextView timeText;
	private TextView personName;
	private TextView personID;
	private TextView doctorText;
	private TextView symptomdText;
	private TextView orderNumberText;
	private TextView payTimeText;
	private TextView OrderPayText;
	private TextView telText;
	private TextView tv;

	/**
	 * Passed unchanged as the mode argument every time the payment plugin starts.
	 */
	private final String mMode = "00";

	/**
	 * 处理支付控件返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String str;
		// A null result Intent is ignored and no message is shown.
		if (data == null) {
			return;
		}

		Bundle bundle = data.getExtras();
		// Only "success", "fail" and "cancel" are handled, compared without regard to case. Any
		// other value leaves the page as it is.
		String code = bundle.getString("pay_result");

		if (code.equalsIgnoreCase("success")) {
			//支付成功
			Intent intent = new Intent(OrderPayDetailActivity.this, PayResultActivity.class);
			// The same order bean, with the type "create_order", goes to the result page. This
			// page then closes so back does not return to an order that is already paid.
			intent .putExtra("order", orderBean);
			intent .putExtra("order_type", "create_order");
			startActivity(intent);
			finish();
			
		} else if (code.equalsIgnoreCase("fail")) {
			str = "支付失败！";
			Toast.makeText(this, str, Toast.LENGTH_LONG).show();
		} else if (code.equalsIgnoreCase("cancel")) {
			str = "您已取消支付";
			Toast.makeText(this, str, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pay_order_detail);
		token = SharePreferenceUtil.getToken(this);
		mediator = new PersonMediator();
		orderBean = (CreateOrderBean) getIntent().getSerializableExtra(
				"orderBean");
		tv = (TextView) findViewById(R.id.regist_tv_title);
		System.out.println(orderBean);
		initView();
		beanData();
		ImageView iv = (ImageView) findViewById(R.id.regist_text_back);
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void initView() {
		layout = (LinearLayout) findViewById(R.id.pay_daojishi_layout);
		payWaitTimeText = (TextView) findViewById(R.id.order_wait_pay_time);
		hospitalNameText = (TextView) findViewById(R.id.order_hospital_name);
		doctorName = (TextView) findViewById(R.id.order_doctoer_name);
		deparmentName = (TextView) findViewById(R.id.order_department_name);
		dataText = (TextView) findViewById(R.id.order_data);
		timeText = (TextView) findViewById(R.id.order_time);
		personName = (TextView) findViewById(R.id.order_person_name);
		personID = (TextView) findViewById(R.id.order_id_number);
		telText = (TextView) findViewById(R.id.order_tel_number);
		doctorText = (TextView) findViewById(R.id.order_title_name);
		symptomdText = (TextView) findViewById(R.id.order_symptomd_des);
		orderNumberText = (TextView) findViewById(R.id.order_number);
		payTimeText = (TextView) findViewById(R.id.order_wait_pay_time_a);
		OrderPayText = (TextView) findViewById(R.id.order_pay);
		yinlianCheckBox = (CheckBox) findViewById(R.id.yinlian_check_box);
		yinlianCheckBox.setOnCheckedChangeListener(this);
		payButton = (Button) findViewById(R.id.pay_button);
		payButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Expiry is detected from the countdown text, which handler case 100 sets to this
				// exact string when the time runs out.
				if (payTimeText.getText().toString().equals("已经过期")) {
					Toast.makeText(OrderPayDetailActivity.this, "订单已经过期,请重新预约", Toast.LENGTH_LONG).show();
					finish();
				} else {
					// Must be assigned before the thread starts, because handler case 2
					// dereferences mLoadingDialog.
					mLoadingDialog = ProgressDialog.show(
							OrderPayDetailActivity.this, "", "正在努力的加载中,请稍候...",
							true);
					Thread t = new Thread(new Runnable() {
						// Stays null if payYL throws. Handler case 2 reads null as a network
						// failure.
						private PayBean pay;

						@Override
						public void run() {
							try {
								pay = mediator.payYL(token, orderBean.getORid());
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Posted whether or not the call succeeded, so the loading dialog is
							// always dismissed.
							Message msg = handler.obtainMessage();
							msg.what = 2;
							msg.obj = pay;
							handler.sendMessage(msg);

						}
					});

					t.start();
				}
			}
		});

	}

	public void beanData() {
		// 10分钟后的时间

		String enterTime = null;
		// Adds ten minutes to the booked start time to make the time slot, for example "09:55"
		// gives "10:05". Only HH:mm is kept, so "23:55" wraps to "00:05". A parse failure leaves
		// enterTime null, and the slot is shown with "null" as its end.
		DateFormat df = new SimpleDateFormat("HH:mm");
		try {
			Date d1 = df.parse(orderBean.getDTtimenum());
			Calendar c = Calendar.getInstance();
			c.setTime(d1);

			c.add(Calendar.MINUTE, 10);
			enterTime = df.format(c.getTime());
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		hospitalNameText.setText(orderBean.getHname());
		doctorName.setText(orderBean.getDRname());
		deparmentName.setText(orderBean.getHDname());
		dataText.setText(orderBean.getDUdate());
		timeText.setText(orderBean.getDTtimenum() + "-" + enterTime);
		personName.setText(orderBean.getPAname());
		personID.setText(orderBean.getORidcar());
		telText.setText(orderBean.getORphone());
		symptomdText.setText(orderBean.getORcontent());
		orderNumberText.setText(orderBean.getORnumber());
		// Codes "1" to "3" map to doctor titles. Any other value leaves the title view unchanged.
		if (orderBean.getDRmetitle().equals("1")) {
			doctorText.setText("主治医师");
		} else if (orderBean.getDRmetitle().equals("2")) {
			doctorText.setText("副主任医师");
		} else if (orderBean.getDRmetitle().equals("3")) {
			doctorText.setText("主任医师");
		}
		// A literal "0" is appended to the price text, so a price printed as 25.5 shows as
		// "25.50元".
		OrderPayText.setText(orderBean.getDRprice() + "0" + "元");
		// A free order needs no payment, so the pay button and countdown are hidden and the title
		// reads as a confirmed booking.
		if (String.valueOf(orderBean.getDRprice()).equals("0.0")) {
			payButton.setVisibility(View.GONE);
			layout.setVisibility(View.GONE);
			tv.setText("预约成功");
		} else {
			tv.setText("支付确认");
			payButton.setVisibility(View.VISIBLE);
			layout.setVisibility(View.VISIBLE);
		}
		
		// Seeds paytime in seconds and shows it, then schedules the first tick one second later.
		getTime(orderBean.getPaytime());
		Message message = handler.obtainMessage(100);
		handler.sendMessageDelayed(message, 1000);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			// Clears itself every time it is checked, so this box never stays checked.
			buttonView.setChecked(false);
		}
	}

	int startpay(Activity activity, String tn, int serverIdentifier) {
		return 0;
	}

	private long  paytime;//time是需要倒计时的时间，通过计算算得天数跟小时
	private long days;//天数
	private long hours;	//小时
	private long minutes;//分钟
	private long seconds;//秒数
	
	/**
	 * Splits the seconds into days, hours, minutes and seconds, but only minutes and seconds are
	 * shown. For example, 754 gives "12分34秒", and 3754 gives 1 hour, 2 minutes and 34 seconds,
	 * shown as "2分34秒".
	 */
	private void getTime(long time) {
		try {
		 paytime = time;
		days = paytime / (24 * 3600); // 计算天数
		hours = (paytime - days * 24 * 3600) / 3600; //计算小时
		minutes = (paytime - days * 24 * 3600 - hours * 3600) / 60;   //计算分钟
		seconds = paytime - days * 24 * 3600 - hours * 3600 - minutes * 60; //计算秒
			payTimeText.setText(minutes + "分" + seconds + "秒");
		} catch (Exception e) {
		}
	}

	// 启动银联支付控件：调用的activity、交易流水号 tn、模式 mode

	abstract public void doStartUnionPayPlugin(Activity activity,
			String tn, String mode);

	/**
	 * 消息路由
	 */
	
	private ProgressDialog mLoadingDialog = null;

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				if (mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				// A null result means payYL failed or returned nothing, so an error dialog is
				// shown instead of the plugin.
				if (msg.obj == null) {
					final Dialog dialog = new Dialog(OrderPayDetailActivity.this, R.style.dialog);
					dialog.setContentView(R.layout.dialog_network_error);
					TextView dialogText = (TextView) dialog.findViewById(R.id.dialog_text);
					dialogText.setText("网络连接失败,请重试!");
					dialog.findViewById(R.id.dilog_sure).setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									dialog.dismiss();
								}
							});
					dialog.show();
				} else {
					PayBean pay = (PayBean) msg.obj;
					// The server's data string is passed as the transaction number for the plugin.
					doStartUnionPayPlugin(OrderPayDetailActivity.this, pay.getData(), mMode);
				}

				break;
			case 10:
				finish();
				break;
				case 100:
					// Each tick removes one second and schedules the next tick while time remains.
					// At zero or below, the text changes to the expired marker that the pay button
					// checks, and ticking stops.
					paytime = paytime-1;
					if (paytime > 0) {
						getShowTime();
						Message message = handler.obtainMessage(100);
						handler.sendMessageDelayed(message, 1000);
					} else {
						payTimeText.setText("已经过期");
					}
					break;
			}
		}
	};

	/**
	 * Repeats the breakdown from getTime for each tick, shown again as minutes and seconds only.
	 */
	private void getShowTime() {
		
		
		days = paytime / (24 * 3600); // 计算天数
		hours = (paytime - days * 24 * 3600) / 3600; //计算小时
		minutes = (paytime - days * 24 * 3600 - hours * 3600) / 60;   //计算分钟
		seconds = paytime - days * 24 * 3600 - hours * 3600 - minutes * 60; //计算秒
			payTimeText.setText(minutes + "分" + seconds + "秒");
		
	}

}
