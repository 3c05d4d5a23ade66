/*
 * Shows the user's orders in a list. onCreate shows a loading dialog and starts a worker thread
 * that calls PersonMediator.getOrderList, and the worker posts the result as what 1 to the
 * handler, which runs on the main thread. The handler sends a null result to the login screen and
 * shows the empty-order layout for an empty one; otherwise OrderAdapter binds the rows, each with
 * a cached ViewHodler. Tapping a row or its pay button opens APKDetailActivity for that order's
 * id.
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

public class FinshiTreatmentFragment extends ActivitySuport {
	/**
	 * Built with the no-argument constructor while the activity is created, so it is bound to the
	 * main thread's looper; messages from the loading thread are therefore handled where the
	 * ListView and layouts may be changed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				List<OrderListBean> orderBean = (List<OrderListBean>) msg.obj;
				ShowMyDialog.dismiss();
				// A null list means a refused token: the login screen opens, as in AllOrderFragment.
				if (orderBean == null) {
					startActivity(new Intent(FinshiTreatmentFragment.this, LoginActivity.class));
					finish();
					break;
				}
				if (orderBean.size() > 0 && orderBean != null) {
					// Only one of the list and the empty-order layout is visible: a non-empty
					// result shows the list, an empty one shows the layout.
					list.setVisibility(View.VISIBLE);
					layout.setVisibility(View.GONE);
				} else {
					list.setVisibility(View.GONE);
					layout.setVisibility(View.VISIBLE);
				}
				OrderAdapter adapter = new OrderAdapter(orderBean,
						FinshiTreatmentFragment.this);
				list.setAdapter(adapter);
				break;
			}
		};
	};
	/**
	 * Nothing in this class changes begin or number, so every load passes 0 and 20 to
	 * getOrderList.
	 */
	private int begin = 0;
	private int number = 20;
	private PersonMediator mediator = new PersonMediator();
	private ListView list;
	private String token;
	/**
	 * Ends the analytics page under the same name that onResume starts, so the library can pair
	 * the two calls.
	 */
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FinshiTreatmentFragment");
	}
	private LinearLayout layout;
	private AsyncImageLoader imagLoader;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.fragment_order_list);
		token = SharePreferenceUtil.getToken(this);
		list = (ListView) findViewById(R.id.fragment_order);
		layout = (LinearLayout) findViewById(R.id.null_order_layout);
		imagLoader=AsyncImageLoader.getInstance();
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getItemAtPosition returns OrderAdapter.getItem, the bean at that index; its
				// status goes in the type extra along with the id.
				OrderListBean order =(OrderListBean)parent.getItemAtPosition(position);
				Intent itt=new Intent(FinshiTreatmentFragment.this, APKDetailActivity.class);
				itt.putExtra("id", order.getId());
				itt.putExtra("type", order.getStatus());
				startActivity(itt);
			}
			
		});
		// The dialog stays up until the handler dismisses it, so the worker posts what 1 after a
		// successful call and after either caught exception.
		ShowMyDialog.show("正在加载请稍后", this);
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// The network call runs off the main thread; its arguments are the stored
					// token, a fixed 2, and the begin and number fields.
					List<OrderListBean> orderBean = mediator.getOrderList(
							token, 2, begin, number);
					Message msg = new Message();
					msg.obj = orderBean;
					msg.what = 1;
					handler.sendMessage(msg);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					// An empty list rather than null is posted, so a failed request shows the
					// empty-order layout instead of opening the login screen.
					handler.obtainMessage(1, new ArrayList<OrderListBean>()).sendToTarget();
				} catch (IOException e) {
					e.printStackTrace();
					handler.obtainMessage(1, new ArrayList<OrderListBean>()).sendToTarget();
				}
			}
		});
		t.start();
	}
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FinshiTreatmentFragment"); // 统计页面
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
			// Rows are recycled: a new row inflates fragment_all and stores its looked-up views in
			// a ViewHodler tag, and a reused row reads the holder back, so every field below has
			// to be set again for each position.
			ViewHodler hodler;
			if (convertView == null) {
				hodler = new ViewHodler();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.fragment_all, parent, false);
				hodler.hospitalPhoto = (RoundImageView) convertView
						.findViewById(R.id.hospital_);
				hodler.hospitalName = (TextView) convertView
						.findViewById(R.id.follow_hospital_name);
				hodler.oderNumber = (TextView) convertView
						.findViewById(R.id.order_number);
				hodler.hospitalTime = (TextView) convertView
						.findViewById(R.id.follow_hospital_time);
				hodler.personName = (TextView) convertView
						.findViewById(R.id.person_name);
				hodler.moneyText = (TextView) convertView
						.findViewById(R.id.follow_hospital_money);
				hodler.orderType = (TextView) convertView
						.findViewById(R.id.order_type);
				hodler.payButton = (Button) convertView
						.findViewById(R.id.pay_now);
				hodler.cancelButton = (Button) convertView
						.findViewById(R.id.cancle_order);
				hodler.payLayout = (RelativeLayout) convertView
						.findViewById(R.id.pay_finshi_bar);
				hodler.waitLayout = (RelativeLayout) convertView
						.findViewById(R.id.wait_bar);
				hodler.department_name = (TextView) convertView
						.findViewById(R.id.department_name);
				hodler.droctor_type = (TextView) convertView
						.findViewById(R.id.droctor_type);
				hodler.order_pay_time = (LinearLayout) convertView
						.findViewById(R.id.order_pay_time);
				hodler.order_jiuzhen_time = (LinearLayout) convertView
						.findViewById(R.id.order_jiuzhen_time);
				hodler.droctorName = (TextView) convertView
						.findViewById(R.id.droctor_name);
				convertView.setTag(hodler);
			} else {
				hodler = (ViewHodler) convertView.getTag();
			}
			final OrderListBean order = orderBean.get(position);
			hodler.hospitalName.setText(order.getHostpitalName());
			hodler.hospitalName.setText(order.getHostpitalName());
			hodler.order_pay_time.setVisibility(View.GONE);
			hodler.order_jiuzhen_time.setVisibility(View.GONE);
			hodler.droctorName.setText(order.getDorctorName());
			// The slot end is the start time plus ten minutes, formatted as HH:mm: a getDtTimenum
			// of 09:55 gives 10:05, so the line reads the date, two spaces, then 09:55-10:05. If
			// the start cannot be parsed, enterTime stays null and the concatenation prints null
			// after the dash.
			DateFormat df = new SimpleDateFormat("HH:mm");
			String enterTime = null;
			try {
				Date d1 = df.parse(order.getDtTimenum());
				Calendar cal = Calendar.getInstance();
				cal.setTime(d1);
				cal.add(Calendar.MINUTE, 10);     //增加10分钟
				enterTime = df.format(cal.getTime());
			} catch (ParseException e1) {
				e1.printStackTrace();
			} 
			hodler.hospitalTime.setText(order.getDtTime()+"  "+order.getDtTimenum()+"-"+enterTime);
			// Doctor title codes 1, 2 and 3 select the attending, associate chief and chief
			// physician labels.
			if (order.getDrMetitle().equals("1")) {
				hodler.droctor_type.setText("主治医师");
			} else if (order.getDrMetitle().equals("2")) {
				hodler.droctor_type.setText("副主任医师");
			} else if (order.getDrMetitle().equals("3")) {
				hodler.droctor_type.setText("主任医师");
			}
			hodler.personName.setText(order.getPaName());
			hodler.department_name.setText(order.getHdName());
			// The price's text gets 0元 appended: a price that prints as 25.5 shows as 25.50元.
			hodler.moneyText.setText(String.valueOf(order.getOrPrice()) + "0元");
			hodler.oderNumber.setText(order.getOrderNumber());
			// Status picks the label and the bars: 0 (awaiting payment) shows waitLayout, 1
			// (awaiting visit) shows payLayout, and 2 (visited) and 3 (cancelled) hide both.
			if (order.getStatus() == 1) {
				hodler.orderType.setText("待就诊");
				hodler.payLayout.setVisibility(View.VISIBLE);
				hodler.waitLayout.setVisibility(View.GONE);
			} else if (order.getStatus() == 2) {
				hodler.orderType.setText("已就诊");
				hodler.payLayout.setVisibility(View.GONE);
				hodler.waitLayout.setVisibility(View.GONE);
			} else if (order.getStatus() == 3) {
				hodler.orderType.setText("已取消");
				hodler.payLayout.setVisibility(View.GONE);
				hodler.waitLayout.setVisibility(View.GONE);
			} else if (order.getStatus()==0) {
				hodler.orderType.setText("待支付");
				hodler.waitLayout.setVisibility(View.VISIBLE);
				hodler.payLayout.setVisibility(View.GONE);
			}
			// The doctor's photo goes through the shared AsyncImageLoader instance into the round
			// image view, with img_person_detail passed alongside.
			imagLoader.setmageView(order.getDorctorPhoto(), hodler.hospitalPhoto, R.drawable.img_person_detail);
			// A new listener is attached on each bind and captures this position's final order, so
			// a recycled button opens the order it now shows; it passes only the id, without the
			// type extra that the row click adds.
			hodler.payButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent itt = new Intent(FinshiTreatmentFragment.this,
							APKDetailActivity.class);
					itt.putExtra("id", order.getId());
					startActivity(itt);
				}
			});

			return convertView;
		}
	}

	/**
	 * Holds one row's views so getView looks them up only when the row is first inflated.
	 */
	public class ViewHodler {
		RoundImageView hospitalPhoto;
		TextView hospitalName;
		TextView hospitalTime;
		TextView moneyText;
		TextView oderNumber;
		TextView orderType;
		RelativeLayout payLayout;
		RelativeLayout waitLayout;
		TextView personName;
		Button payButton;
		Button cancelButton;
		TextView loatTime;
		TextView droctor_type;
		TextView department_name;
		TextView droctorName;
		LinearLayout order_pay_time;
		LinearLayout order_jiuzhen_time;

	}
}
