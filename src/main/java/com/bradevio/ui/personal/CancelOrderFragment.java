/*
 * Shows the signed-in user's type-3 orders as a list, with an empty-state layout when there are
 * none. onCreate reads the saved token, shows a blocking progress dialog, and starts a worker
 * thread that asks PersonMediator for up to 20 orders from offset 0. The result comes back as
 * message 1 to the handler, which dismisses the dialog. The handler then either opens the login
 * screen, or toggles the empty state and binds a new OrderAdapter. Tapping a row or its pay button
 * opens APKDetailActivity for that order.
 */
package com.bradevio.ui.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.bradevio.R;
import com.bradevio.rest.PersonMediator;
import com.bradevio.ui.ActivitySuport;
import com.bradevio.ui.LoginActivity;
import com.bradevio.ui.bean.OrderListBean;
import com.bradevio.util.SharePreferenceUtil;
import com.bradevio.util.image.AsyncImageLoader;
import com.bradevio.view.RoundImageView;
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

public class CancelOrderFragment extends ActivitySuport {
	private ListView list;
	private AsyncImageLoader imagLoader;
	private String token;
	/**
	 * Paging window passed to getOrderList: start offset 0 and at most 20 orders. Neither value
	 * changes after construction.
	 */
	private int begin = 0;
	private int number = 20;
	private PersonMediator mediator = new PersonMediator();
	private LinearLayout layout;

	/**
	 * Built as a field while the activity is constructed on the main thread, so handleMessage runs
	 * on the UI thread and may touch the views set up in onCreate.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				List<OrderListBean> orderBean = (List<OrderListBean>) msg.obj;
				ShowMyDialog.dismiss();
				// A null list means a refused token: the login screen opens, as in AllOrderFragment.
				if (orderBean == null) {
					startActivity(new Intent(CancelOrderFragment.this, LoginActivity.class));
					finish();
					break;
				}
				// A non-empty list shows the ListView. An empty list, including the one sent after
				// a network failure, shows the empty-state layout instead. An adapter is bound in
				// both cases.
				if ((orderBean.size() > 0) && (orderBean != null)) {
					list.setVisibility(ListView.VISIBLE);
					layout.setVisibility(LinearLayout.GONE);
				} else {
					list.setVisibility(ListView.GONE);
					layout.setVisibility(LinearLayout.VISIBLE);
				}
				OrderAdapter adapter = new OrderAdapter(orderBean, CancelOrderFragment.this);
				list.setAdapter(adapter);
				break;

			default:
				break;
			}

		}

	};

	@Override
	public void onPause() {
		super.onPause();
		// Analytics page tracking is paired: onResume starts the page and onPause ends it under
		// the same name.
		MobclickAgent.onPageEnd("CancelOrderFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("CancelOrderFragment");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_order_list);
		list = (ListView) findViewById(R.id.fragment_order);
		layout = (LinearLayout) findViewById(R.id.null_order_layout);
		imagLoader = AsyncImageLoader.getInstance();
		// Rows pass the order id and its status (as "type") to the detail screen. The pay button
		// below passes only the id.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				OrderListBean order = (OrderListBean) parent.getItemAtPosition(position);
				Intent itt = new Intent(CancelOrderFragment.this, APKDetailActivity.class);
				itt.putExtra("id", order.getId());
				itt.putExtra("type", order.getStatus());
				startActivity(itt);
			}
		});
		token = SharePreferenceUtil.getToken(this);
		ShowMyDialog.show("正在加载请稍后", this);
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Runs off the UI thread because it blocks on network I/O. The second argument
					// 3 selects which orders this screen lists.
					List<OrderListBean> orderBean = mediator.getOrderList(token, 3, begin, number);
					Message msg = new Message();
					msg.obj = orderBean;
					msg.what = 1;
					handler.sendMessage(msg);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					// Protocol and I/O failures post an empty list rather than null. The user then
					// sees the empty state instead of being sent to login.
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
	 * Caches a row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	public class ViewHodler {
		RoundImageView hospitalPhoto;
		TextView hospitalName;
		TextView hospitalTime;
		TextView loatTime;
		TextView oderNumber;
		TextView personName;
		TextView moneyText;
		TextView orderType;
		TextView department_name;
		TextView droctor_type;
		Button payButton;
		Button cancelButton;
		RelativeLayout payLayout;
		RelativeLayout waitLayout;
		LinearLayout order_pay_time;
		LinearLayout order_jiuzhen_time;
		TextView droctorName;
	}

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
			return position;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHodler hodler;
			// A null convertView means a new row must be inflated and its holder built. Otherwise
			// the holder stored in the tag is reused.
			if (convertView == null) {
				hodler = new ViewHodler();
				convertView = LayoutInflater.from(context).inflate(R.layout.fragment_all, parent, false);
				hodler.hospitalPhoto = (RoundImageView) convertView.findViewById(R.id.hospital_);
				hodler.hospitalName = (TextView) convertView.findViewById(R.id.follow_hospital_name);
				hodler.hospitalTime = (TextView) convertView.findViewById(R.id.follow_hospital_time);
				hodler.personName = (TextView) convertView.findViewById(R.id.person_name);
				hodler.oderNumber = (TextView) convertView.findViewById(R.id.order_number);
				hodler.moneyText = (TextView) convertView.findViewById(R.id.follow_hospital_money);
				hodler.orderType = (TextView) convertView.findViewById(R.id.order_type);
				hodler.payButton = (Button) convertView.findViewById(R.id.pay_now);
				hodler.cancelButton = (Button) convertView.findViewById(R.id.cancle_order);
				hodler.payLayout = (RelativeLayout) convertView.findViewById(R.id.pay_finshi_bar);
				hodler.department_name = (TextView) convertView.findViewById(R.id.department_name);
				hodler.droctor_type = (TextView) convertView.findViewById(R.id.droctor_type);
				hodler.waitLayout = (RelativeLayout) convertView.findViewById(R.id.wait_bar);
				hodler.order_pay_time = (LinearLayout) convertView.findViewById(R.id.order_pay_time);
				hodler.order_jiuzhen_time = (LinearLayout) convertView.findViewById(R.id.order_jiuzhen_time);
				hodler.droctorName=(TextView)convertView.findViewById(R.id.droctor_name);
				convertView.setTag(hodler);
			} else {
				hodler = (ViewHodler) convertView.getTag();
			}
			final OrderListBean order = orderBean.get(position);
			hodler.hospitalName.setText(order.getHostpitalName());
			hodler.department_name.setText(order.getHdName());
			hodler.personName.setText(order.getPaName());
			hodler.order_pay_time.setVisibility(LinearLayout.GONE);
			hodler.droctorName.setText(order.getDorctorName());
			
			// Builds a 10-minute slot from the "HH:mm" start time: "09:55" parses, gains ten
			// minutes and formats as "10:05". If parsing fails, enterTime stays null and the
			// concatenation prints "null" as the end of the range.
			DateFormat df = new SimpleDateFormat("HH:mm");
			String enterTime = null;
			try {
				Date d1 = df.parse(order.getDtTimenum());
				Calendar cal = Calendar.getInstance();
				cal.setTime(d1);
				cal.add(Calendar.MINUTE, +10);
				enterTime = df.format(cal.getTime());
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			hodler.hospitalTime.setText(order.getDtTime() + "  " + order.getDtTimenum() + "-" + enterTime);
			hodler.order_jiuzhen_time.setVisibility(LinearLayout.GONE);
			hodler.oderNumber.setText(order.getOrderNumber());
			// Maps title codes "1" to "3" to doctor-title labels. Any other code sets no text on
			// the reused TextView.
			if (order.getDrMetitle().equals("1")) {
				hodler.droctor_type.setText("主治医师");
			} else if (order.getDrMetitle().equals("2")) {
				hodler.droctor_type.setText("副主任医师");
			} else if (order.getDrMetitle().equals("3")) {
				hodler.droctor_type.setText("主任医师");
			}
			// Appends a literal "0" before the currency unit, so a price that prints as 25.5 shows
			// as "25.50元".
			hodler.moneyText.setText(String.valueOf(order.getOrPrice()) + "0元");
			// Status drives both label and bars. 0 (awaiting payment) shows the wait bar, 1
			// (awaiting visit) shows the pay bar, and 2 (visited) and 3 (cancelled) hide both. For
			// status 3, refund state 0 or 1 reads as refund in progress and 2 as refund done.
			if (order.getStatus() == 1) {
				hodler.orderType.setText("待就诊");
				hodler.payLayout.setVisibility(LinearLayout.VISIBLE);
				hodler.waitLayout.setVisibility(RelativeLayout.GONE);
			} else if (order.getStatus() == 2) {
				hodler.orderType.setText("已就诊");
				hodler.payLayout.setVisibility(LinearLayout.GONE);
				hodler.waitLayout.setVisibility(RelativeLayout.GONE);
			} else if (order.getStatus() == 3) {
				if((order.getORrefund()==0)||(order.getORrefund()==1)){
					hodler.orderType.setText("已取消-退款中");
				}else if(order.getORrefund()==2){
					hodler.orderType.setText("已取消-退款已完成");
				}
				hodler.payLayout.setVisibility(LinearLayout.GONE);
				hodler.waitLayout.setVisibility(RelativeLayout.GONE);
			} else if (order.getStatus() == 0) {
				hodler.orderType.setText("待支付");
				hodler.waitLayout.setVisibility(RelativeLayout.VISIBLE);
				hodler.payLayout.setVisibility(RelativeLayout.GONE);
			}
			// Loads the doctor photo through the shared loader, with a placeholder drawable until
			// it arrives.
			imagLoader.setmageView(order.getDorctorPhoto(), hodler.hospitalPhoto, R.drawable.img_person_detail);
			// A fresh listener is set on every bind, so a recycled button always opens the detail
			// screen of the order it now shows.
			hodler.payButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent itt = new Intent(CancelOrderFragment.this, APKDetailActivity.class);
					itt.putExtra("id", order.getId());
					startActivity(itt);
				}
			});
			return convertView;
		}
	}
}
