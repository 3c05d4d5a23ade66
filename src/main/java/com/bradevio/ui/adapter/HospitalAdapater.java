/*
 * Binds HospitalBean records to rows of the activity_follow_items layout and reuses row views
 * through a ViewHoder tag. Each row shows the name, department and a grade label, clinic times
 * parsed from the bean's JSON clinics string, a price, a logo loaded through the shared
 * AsyncImageLoader, and a clinic icon that is visible only for free entries.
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
import com.bradevio.view.RoundImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 医院列表适配器
 */
public class HospitalAdapater extends BaseAdapter {

	private List<HospitalBean> hospitals;
	private Context context;
	private AsyncImageLoader imagLoader ;
	public HospitalAdapater(List<HospitalBean> hospitals, Context context) {
		this.context = context;
		this.hospitals = hospitals;
		imagLoader = AsyncImageLoader.getInstance() ;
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
		if (convertView == null) {
			hoder = new ViewHoder();
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_follow_items,parent, false);
			// The hospital_ view in the layout must be a RoundImageView or this cast fails.
			hoder.hosptialImage = (RoundImageView)convertView.findViewById(R.id.hospital_) ;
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
		
		// The icon is set again on every bind; the free flag below then decides whether it shows.
		hoder.isImage.setImageResource(R.drawable.img_clinic);
		
		hoder.deparmentText.setText(hospital.getDepartment()) ;
		// Same scheme as the follow list: the tens digit is the level and the units digit the
		// class, so 32 maps to 三级乙等. Other codes keep the label from the row's previous use.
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
		hoder.nameText.setText(hospital.getName()) ;
		// These start as empty strings, not null, so a missing or unparsable clinics string
		// produces empty text rather than "null".
		String am = "" ;
		String pm = "" ;
		String em = "" ;
		
		// Clinics holds a JSON object string with keys amjztime, pmjztime and emjztime; optString
		// gives "" for a missing key. If clinics is null, empty or fails to parse, all three stay
		// empty.
		if(hospital.getClinics()!=null &&!hospital.getClinics().equals("")){
			try {
				JSONObject clinics = new JSONObject(hospital.getClinics()) ;
				am = clinics.optString("amjztime") ;
				pm = clinics.optString("pmjztime") ;
				em = clinics.optString("emjztime") ;
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
			
			
		}
		
		// Only non-empty morning and afternoon times get a newline. For example, am "08:00-12:00",
		// pm "" and em "18:00-20:00" display as two lines with no blank line between them.
		if(am!=null&&!am.equals("")){
			am=am+"\n" ;
		}
		if(pm!=null&&!pm.equals("")){
			pm=pm+"\n" ;
		}
		hoder.timeText.setText(am+pm+em ) ;
		hoder.moneyText.setText(String.valueOf(hospital.getPrice())+" 元起/10分钟") ;
		// The logo is passed to the loader on every bind, even when it is null or empty.
		imagLoader.setmageView(hospital.getLogo(), hoder.hosptialImage, R.drawable.img_hospital_logo_defut) ;
		// Values other than 0 or 1 keep the visibility the row had on its previous use.
		if(hospital.getFree()==0){
			hoder.isImage.setVisibility(View.GONE) ;
		}else if(hospital.getFree()==1){
			hoder.isImage.setVisibility(View.VISIBLE) ;
		}
		return convertView;
	}
	 public class ViewHoder{
		TextView  nameText ,typeText ,deparmentText,timeText ,moneyText;
		RoundImageView hosptialImage ;
		ImageView isImage ;
	}

}
