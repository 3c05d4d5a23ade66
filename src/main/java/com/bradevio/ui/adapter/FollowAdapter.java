/*
 * Binds a list of HospitalBean records to rows of the activity_follow_items layout. getView
 * inflates a row only when no recycled view is passed in, keeps its child views in a ViewHoder
 * stored as the row's tag, and then fills name, department, grade label, clinic times, price and a
 * free-service marker from the bean at that position. Logos go through the shared AsyncImageLoader
 * singleton, with a default drawable as fallback.
 */
package com.bradevio.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradevio.R;
import com.bradevio.ui.bean.HospitalBean;
import com.bradevio.util.image.AsyncImageLoader;

import java.util.List;

public class FollowAdapter extends BaseAdapter {

	/**
	 * Held by reference and read directly by getCount, so it must not be null.
	 */
	private List<HospitalBean> hospitals;
	private Context context;
	private AsyncImageLoader imageLoader ;
	public FollowAdapter(List<HospitalBean> hospitals,Context context) {
		this.context = context;
		this.hospitals = hospitals;
		imageLoader = AsyncImageLoader.getInstance() ;
	}

	@Override
	public int getCount() {

		return hospitals.size();
	}

	@Override
	public Object getItem(int position) {
		return hospitals.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoder hoder;
		LayoutInflater inflater = LayoutInflater.from(context);
		// A null convertView means no row can be recycled, so the holder is built here once and
		// found again through the tag on later calls.
		if (convertView == null) {
			hoder= new ViewHoder();
			convertView = inflater.inflate(R.layout.activity_follow_items,
					parent, false);
			hoder.hosptialImage = (ImageView)convertView.findViewById(R.id.hospital_) ;
			hoder.typeText = (TextView)convertView.findViewById(R.id.hospital_type) ;
			hoder.nameText = (TextView)convertView.findViewById(R.id.follow_hospital_name) ;
			hoder.deparmentText = (TextView)convertView.findViewById(R.id.follow_hospital_department) ;
			hoder.timeText = (TextView)convertView.findViewById(R.id.follow_hospital_time) ;
			hoder.moneyText = (TextView)convertView.findViewById(R.id.follow_hospital_money) ;
			hoder.isImage = (ImageView)convertView.findViewById(R.id.hospital_is) ;
			convertView.setTag(hoder);
		} else {
			
			hoder = (ViewHoder)convertView.getTag() ;
		}
		HospitalBean hospital = hospitals.get(position) ;
		// A null or empty logo leaves the image view as it was, which for a recycled row is the
		// previous hospital's logo.
		if(hospital.getLogo()!=null&&!hospital.getLogo().equals("")){
			imageLoader.setmageView(hospital.getLogo(), hoder.hosptialImage, R.drawable.img_hospital_logo_defut);
		}
		hoder.deparmentText.setText(hospital.getDepartment()) ;
		hoder.nameText.setText(hospital.getName()) ;
		// The tens digit gives the level (1 to 3) and the units digit the class (1 to 3), so 21
		// maps to 二级甲等. Any other code leaves the label unchanged.
		switch (hospital.getGrade()) {
		case 11:
			hoder.typeText.setText("一级甲等") ;
			break;
		case 12:
			hoder.typeText.setText("一级乙等") ;
			break;
		case 13:
			hoder.typeText.setText("一级丙等") ;
			break;
		case 21:
			hoder.typeText.setText("二级甲等") ;
			break;
		case 22:
			hoder.typeText.setText("二级乙等") ;
			break;
		case 23:
			hoder.typeText.setText("二级丙等") ;
			break;
		case 31:
			hoder.typeText.setText("三级甲等") ;
			break;
		case 32:
			hoder.typeText.setText("三级乙等") ;
			break;
		case 33:
			hoder.typeText.setText("三级丙等") ;
			break;
		default:
			break;
		}
		String am = null ;
		String pm = null ;
		String em = null ;
		// The time entry is taken from the bean's own list at the row's position, so getTims()
		// must hold at least position + 1 entries. Non-empty morning and afternoon times get a
		// trailing newline so each sits on its own line, and a null time joins as the text "null".
		if(hospital.getTims().get(position).getAmjztime()!=null&&!hospital.getTims().get(position).getAmjztime().equals("")){
			am = hospital.getTims().get(position).getAmjztime()+"\n" ;
		}else {
			am = hospital.getTims().get(position).getAmjztime() ;
		}
		if(hospital.getTims().get(position).getPmjztime()!=null&&!hospital.getTims().get(position).getPmjztime().equals("")){
			pm =hospital.getTims().get(position).getPmjztime()+"\n" ;
		}else {
			pm = hospital.getTims().get(position).getPmjztime() ;
		}
		if(hospital.getTims().get(position).getEmjztime()!=null&&!hospital.getTims().get(position).getEmjztime().equals("")){
			em =hospital.getTims().get(position).getEmjztime() ;
		}else {
			em = hospital.getTims().get(position).getEmjztime() ;
		}
		
		hoder.timeText.setText(am+pm+em) ;
		hoder.nameText.setText(hospital.getName()) ;
		hoder.moneyText.setText(String.valueOf(hospital.getPrice())+"元起/10分钟") ;
		// Free values other than 0 or 1 leave the marker's visibility untouched.
		if(hospital.getFree()==0){
			hoder.isImage.setVisibility(View.GONE) ;
		}else if(hospital.getFree()==1){
			hoder.isImage.setVisibility(View.VISIBLE) ;
		}
		return convertView;
	}
	 /**
	  * Caches the row's child views so findViewById runs once per inflated row.
	  */
	 public class ViewHoder{
		TextView  nameText ,typeText ,deparmentText,timeText ,moneyText;
		ImageView hosptialImage,isImage ;
		
		
	}

}
