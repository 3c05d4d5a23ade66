/*
 * Fills list rows with appointment slots, each row showing an optional date header, the time of
 * day, clinic, department, doctor title, price and a booking control. getView reuses row views
 * through a holder kept in the view tag and takes the DutyBean for the row's position. It hides
 * the date header when the previous entry has the same date, so rows that share a date appear
 * grouped under one header. Interval, status, free-slot and title codes become labels, colors and
 * icons. The order button opens the login screen when no token is stored, and otherwise the
 * confirmation screen with the slot attached.
 */
package com.bradevio.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradevio.R;
import com.bradevio.ui.LoginActivity;
import com.bradevio.ui.bean.DutyBean;
import com.bradevio.ui.bean.DutyDateBean;
import com.bradevio.ui.information.ConfirmationActivity;
import com.bradevio.util.DateTimeUtil;
import com.bradevio.util.SharePreferenceUtil;

import java.util.List;

public class SchedulingAdapter extends BaseAdapter{
	/**
	 * Holds the entry bound most recently by getView and is reassigned on every call, so the click
	 * listener reads the slot from the list by position instead of from this field.
	 */
	private DutyBean network;
	/**
	 * Kept by reference as passed to the constructor; row count and every lookup read this list
	 * directly.
	 */
	private List<DutyDateBean.Info> networkList;
	private Context context;

	public SchedulingAdapter(List<DutyDateBean.Info> networkList, Context context) {
		super();
		this.context = context;
		this.networkList = networkList;
	}

	@Override
	public int getCount() {
		// A null list and an empty list both give zero rows, so getView is not asked to bind
		// anything in either case.
		if (networkList != null && networkList.size() > 0) {
			return networkList.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return networkList.get(position).getDutybeanList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		final ViewHodler hodler;
		// With no recycled view, the row is inflated and its child views are looked up once and
		// cached in a holder stored as the tag; a recycled row gets its holder back from the tag
		// and skips every findViewById call.
		if (convertView == null) {
			hodler = new ViewHodler();
			// attachToRoot is false because the ListView adds the returned row to the parent
			// itself.
			convertView = inflater.inflate(
					R.layout.fragment_scheduling_network_hospital_item, parent,
					false);
			hodler.dataImage = (ImageView) convertView
					.findViewById(R.id.data_image);
			hodler.dateText = (TextView) convertView
					.findViewById(R.id.scheduling_data);
			hodler.timeText = (TextView) convertView
					.findViewById(R.id.scheduling_time_text);
			hodler.menzhenText = (TextView) convertView
					.findViewById(R.id.scheduling_menzhen_text);
			hodler.departmentText = (TextView) convertView
					.findViewById(R.id.department_text);
			hodler.doctorNameText = (TextView) convertView
					.findViewById(R.id.doctor_name_text);
			hodler.moneyText = (TextView) convertView
					.findViewById(R.id.money_text);
			hodler.moneyOfTimeText = (TextView) convertView
					.findViewById(R.id.money_of_time);
			hodler.orderButton = (Button) convertView
					.findViewById(R.id.order_button);
			hodler.orderText = (TextView) convertView
					.findViewById(R.id.order_text);
			hodler.isFreeImage = (ImageView) convertView
					.findViewById(R.id.is_free);
			hodler.lian = convertView
					.findViewById(R.id.lian_top);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHodler) convertView.getTag();
		}
		if (networkList != null && networkList.size() > 0) {
			network = networkList.get(position).getDutybeanList().get(position);
			 String date=network.getDuDate(); 
			 // Stays empty for position 0, so the first row's date never matches it and the header
			 // is shown. For example, if positions 0 and 1 share a date, row 0 shows the header
			 // and row 1 hides it.
			 String nextdate="";  
			if(position-1>=0){
				nextdate=networkList.get(position).getDutybeanList().get(position-1).getDuDate();
			}  
			// Both branches set visibility explicitly because a recycled row still carries the
			// header state of the entry it showed before.
			if(!nextdate.equals(date)){ 
				//第一次，更新UI  
				hodler.dateText.setVisibility(View.VISIBLE);
				hodler.dateText.setText(network.getDuDate()+"  "+DateTimeUtil.getWeekDay(network.getDuDate()));
				hodler.lian.setVisibility(View.VISIBLE);
			}else{
				hodler.dateText.setVisibility(View.GONE);
				hodler.lian.setVisibility(View.GONE);
			}
			// The raw interval code is written first and then replaced for the codes "1", "2" and
			// "3". Any other code keeps the raw text, along with whatever color and icon the view
			// last had.
			hodler.timeText.setText(network.getDuInterval());
			// "1" is morning in orange, "3" is evening in blue and "2" is afternoon in green, each
			// with its own icon.
			if(network.getDuInterval().equals("1")){
				hodler.timeText.setTextColor(Color.parseColor("#ff9900"));
				hodler.dataImage.setImageResource(R.drawable.img_morning);
				hodler.timeText.setText("上午");
			}else if(network.getDuInterval().equals("3")){
				hodler.timeText.setTextColor(Color.parseColor("#00ccff"));
				hodler.dataImage.setImageResource(R.drawable.img_night);
				hodler.timeText.setText("晚上");
			}else if(network.getDuInterval().equals("2")){
				hodler.timeText.setTextColor(Color.parseColor("#99cc33"));
				hodler.dataImage.setImageResource(R.drawable.img_afternoon);
				hodler.timeText.setText("下午");
			}
			// Status 0 shows the booking button, 1 shows a full label and 2 shows a rest label.
			// Other values leave both views as they were from an earlier binding.
			if(network.getDuStatus()==0){//0预约
				hodler.orderButton.setText("预约");
				hodler.orderButton.setVisibility(View.VISIBLE);
				hodler.orderText.setVisibility(View.GONE);
			}else if(network.getDuStatus()==1){//1满号
				hodler.orderButton.setVisibility(View.GONE);
				hodler.orderText.setVisibility(View.VISIBLE);
				hodler.orderText.setText("已满");
			}else if(network.getDuStatus()==2){//2休息
				hodler.orderText.setVisibility(View.VISIBLE);
				hodler.orderText.setText("休息");
				hodler.orderButton.setVisibility(View.GONE);
			}
			hodler.orderButton.setTag(network.getDuStatus());
			hodler.orderText.setTag(network.getDuStatus());
			hodler.menzhenText.setText("门诊"+network.getHcName());
			// The two department names are joined with no separator between them.
			hodler.departmentText.setText(network.getHd1IDName()
					+ network.getHd2IDName());
			// Only the values 1 (show) and 0 (hide) change the free badge; any other value keeps
			// the badge's previous visibility.
			if (network.getIsfree() == 1) {
				hodler.isFreeImage.setVisibility(View.VISIBLE);
			} else if (network.getIsfree() == 0) {
				hodler.isFreeImage.setVisibility(View.GONE);
			}
			// Title codes "1", "2" and "3" append attending, associate chief or chief physician to
			// the doctor's name; other codes leave the text from a previous binding.
			if (network.getdRmentitle().equals("1")) {
				hodler.doctorNameText.setText(network.getDRname()+"  主治医师");
			} else if (network.getdRmentitle().equals("2")) {
				hodler.doctorNameText.setText(network.getDRname()+"  副主任医师");
			}else if (network.getdRmentitle().equals("3")) {
				hodler.doctorNameText.setText(network.getDRname()+"  主任医师");
			}
			hodler.moneyText.setText(network.getdRprice()+"" + "0");
			hodler.moneyOfTimeText.setText("10分钟");
			// A new listener replaces the old one on every bind. It captures the final position,
			// so a click looks up the slot for the row as it was last bound.
			hodler.orderButton.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With no stored token the user is sent to login; otherwise the slot is passed
					// on to the confirmation screen.
					if (SharePreferenceUtil.getToken(context).equals("null") || SharePreferenceUtil.getToken(context).equals("") || SharePreferenceUtil.getToken(context)== null ) {  
						Intent itt = new Intent(context,LoginActivity.class);
						context.startActivity(itt);
					} else {
						Intent itt = new Intent(context,ConfirmationActivity.class);
						// DutyBean implements Serializable, so it travels through the Intent as a
						// serialized extra under the key "DutyBean".
						itt.putExtra("DutyBean", networkList.get(position).getDutybeanList().get(position));
						context.startActivity(itt);
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * Caches a row's child views so recycled rows skip the lookups; one holder is created per
	 * inflated row.
	 */
	public class ViewHodler {
		ImageView dataImage;
		TextView dateText;
		TextView timeText;
		TextView menzhenText;
		TextView departmentText;
		TextView doctorNameText;
		TextView moneyText;
		TextView moneyOfTimeText;
		Button orderButton;
		TextView orderText;
		ImageView isFreeImage;
		/**
		 * Shown and hidden together with the date header.
		 */
		View lian;
	}
}
