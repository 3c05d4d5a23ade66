/*
 * Shows the result of a booking. The ORDER_TYPE extra tells which kind of bean arrives under the
 * "order" extra: a freshly created order, an order-list entry or an order detail. Whichever bean
 * arrives, bandView copies the hospital, department, doctor and time into the views, with the time
 * shown as a range from the slot start to ten minutes later. It also colours part of two fixed tip
 * texts and wires the buttons. The buttons either open the order tabs or just close this screen.
 */
package com.bradevio.ui.information;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradevio.R;
import com.bradevio.ui.ActivitySuport;
import com.bradevio.ui.bean.CreateOrderBean;
import com.bradevio.ui.bean.OrderDetailBean;
import com.bradevio.ui.bean.OrderListBean;
import com.bradevio.ui.personal.OrderTabActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PayResultActivity extends ActivitySuport implements View.OnClickListener{

	/**
	 * Intent keys and values: the caller puts one of CREATE_ORDER, ORDER_LIST or ORDER_DETAIL
	 * under ORDER_TYPE, and the matching bean under "order".
	 */
	public static final String ORDER_TYPE="order_type";
	public static final String CREATE_ORDER="create_order";
	public static final String ORDER_LIST="order_list";
	public static final String ORDER_DETAIL="order_detail";

	private String type;
	private TextView hospitalName/**医院名称*/,dementText/**科室名称*/,doctorName/**医生名称*/,
	                 timeText/**就诊时间*/,tipText1,tipText2/**提示信息*/;
	private Button seeButton/**查看我的预约*/,goonButton/**继续预约*/;
	
	private CreateOrderBean createOrder;//下单成功的时候数据
	private OrderListBean orderList;//订单列表的数据
	private OrderDetailBean orderDetail;//订单详情
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_result);
		TextView tv=(TextView) findViewById(R.id.regist_tv_title);
		tv.setText("预约结果");
		ImageView iv=(ImageView) findViewById(R.id.regist_text_back);
		iv.setOnClickListener(this);
		type=getIntent().getStringExtra(ORDER_TYPE);
		// type must be present, since equals is called on it. Only the bean matching type is read,
		// and bandView uses the same branch order, so only that one field is non-null.
		if(type.equals(CREATE_ORDER)){
			createOrder=(CreateOrderBean) getIntent().getSerializableExtra("order");
		}else if(type.equals(ORDER_LIST)){
			orderList=(OrderListBean) getIntent().getSerializableExtra("order");
		}else if(type.equals(ORDER_DETAIL)){
			orderDetail=(OrderDetailBean) getIntent().getSerializableExtra("order");
		}
		initView();
		bandView(type);
	}
	
	private void bandView(String type){
		// Slot times are plain hour:minute strings. Adding ten minutes to "09:55" gives "10:05",
		// so the shown range reads date, "09:55-10:05". If parsing fails, the stack trace is
		// printed and enterTime keeps its null value.
		DateFormat df = new SimpleDateFormat("HH:mm");
		if(type.equals(CREATE_ORDER)){
			Date d1;String enterTime=null;
			try {
				d1 = df.parse(createOrder.getDTtimenum());
				Calendar cal=Calendar.getInstance();
				cal.setTime(d1);
				cal.add(Calendar.MINUTE,10);
				enterTime=df.format(cal.getTime());
			} catch (ParseException e1) {
				e1.printStackTrace();
			}

			hospitalName.setText(createOrder.getHname());
			dementText.setText(createOrder.getHDname());
			// The title code maps to a Chinese title suffix: "1" attending physician, "2"
			// associate chief physician, "3" chief physician. Any other code leaves the doctor
			// text unset.
			if(createOrder.getDRmetitle().equals("1")){
				doctorName.setText(createOrder.getDRname()+" "+"主治医师");
			}else if(createOrder.getDRmetitle().equals("2")){
				doctorName.setText(createOrder.getDRname()+" "+"副主任医师");
			}else if(createOrder.getDRmetitle().equals("3")){
				doctorName.setText(createOrder.getDRname()+" "+"主任医师");
			}
			timeText.setText(createOrder.getDUdate()+" "+createOrder.getDTtimenum()+"-"+enterTime);
		}else if(type.equals(ORDER_LIST)){
			Date d1;String enterTime=null;
			try {
				d1 = df.parse(orderList.getDtTimenum());
				Calendar cal=Calendar.getInstance();
				cal.setTime(d1);
				cal.add(Calendar.MINUTE,10);
				enterTime=df.format(cal.getTime());
			} catch (ParseException e1) {
				e1.printStackTrace();
			}

			// List entries carry a ready doctor name, so no title mapping is done in this branch.
			hospitalName.setText(orderList.getHostpitalName());
			dementText.setText(orderList.getHdName());
			doctorName.setText(orderList.getDorctorName());
			timeText.setText(orderList.getDtTime()+" "+orderList.getDtTimenum()+"-"+enterTime);
		}else if(type.equals(ORDER_DETAIL)){
			hospitalName.setText(orderDetail.getHospital_Name());
			dementText.setText(orderDetail.getDepartmentName());
			doctorName.setText(orderDetail.getDorctorName());
			Date d1;String enterTime=null;
			try {
				d1 = df.parse(orderDetail.getTime());
				Calendar cal=Calendar.getInstance();
				cal.setTime(d1);
				cal.add(Calendar.MINUTE,10);
				enterTime=df.format(cal.getTime());
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			timeText.setText(orderDetail.getDate()+" "+orderDetail.getTime()+"-"+enterTime);
		}
	    //编辑提示信息
		SpannableString sp=new SpannableString("1、为了让医生更加了解你,请尽快到“个人中心-病历管理”中,完善就诊人病历");
		// The span covers characters 18 to 26 (the end index 27 is exclusive), which is the quoted
		// menu path in each tip. Changing the wording before or inside the quotes means these
		// indices must change too.
		sp.setSpan(new ForegroundColorSpan(Color.parseColor("#00ccff")), 18, 27, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tipText1.setText(sp);
		SpannableString sp1=new SpannableString("2、视频就诊前,请您提前15分钟到“个人中心-我的预约”进入候诊室");
		sp1.setSpan(new ForegroundColorSpan(Color.parseColor("#00ccff")), 18, 27, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tipText2.setText(sp1);
		seeButton.setOnClickListener(this);
		goonButton.setOnClickListener(this);
	}
	
	private void initView(){
		hospitalName=(TextView) findViewById(R.id.hospital_name);
		dementText=(TextView) findViewById(R.id.dement_text);
		doctorName=(TextView) findViewById(R.id.doctor_text);
		timeText=(TextView) findViewById(R.id.time_text);
		seeButton=(Button) findViewById(R.id.see_my_order_button);
		goonButton=(Button) findViewById(R.id.go_on_order_button);
		tipText1=(TextView) findViewById(R.id.tip_text1);
		tipText2=(TextView) findViewById(R.id.tip_text2);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regist_text_back:
			finish();
			break;
		case R.id.see_my_order_button:
			// Opens the order tabs and finishes this screen, so going back from the orders does
			// not return to this result page.
			Intent itt=new Intent(this,OrderTabActivity.class);
			startActivity(itt);
			finish();
			break;
		case R.id.go_on_order_button:
			// Continuing to book only closes this screen and returns to the previous one.
			finish();
			break;
		}
	}
}
