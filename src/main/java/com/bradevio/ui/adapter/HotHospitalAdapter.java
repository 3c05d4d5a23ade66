/*
 * Fills rows for the most popular hospitals with name, department, a condensed reception time span
 * and a 60x60 logo. Hospital data comes from list and times from the parallel receptionList,
 * matched by position. Logos are loaded with FinalBitmap, which shows the app icon while an image
 * loads.
 */
package com.bradevio.ui.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradevio.R;
import com.bradevio.ui.bean.HospitalBean;
import com.bradevio.ui.bean.ReceptionTimeBean;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.bitmap.core.BitmapDisplayConfig;

/**
 * 最热门医院列表适配器
 */
public class HotHospitalAdapter extends BaseAdapter {
	
	private ArrayList<HospitalBean> list ;
	private ArrayList<ReceptionTimeBean> receptionList ;	
	private Context context;
	/**
	 * This is a single field reassigned on every getView call, so it only refers to the row
	 * currently being bound.
	 */
	private ViewHolder holder ;	
	
	public HotHospitalAdapter(ArrayList<HospitalBean> list, ArrayList<ReceptionTimeBean> receptionList, Context context) {
		this.list = list;
		this.receptionList = receptionList;
		this.context = context;
	}


	@Override
	public int getCount() {
		// A null list counts as zero rows, but getItem and getView still read the list directly.
		return list!=null?list.size():0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		holder = new ViewHolder();	
		FinalBitmap bitmap =  FinalBitmap.create(context);//初始化FinalBitmap模块
		if (convertView == null) {
			// The row is inflated with no parent, so Gallery layout params (full width,
			// wrap-content height) are set explicitly below.
			convertView = View.inflate(context, R.layout.fragment_homepage_visits,null);
			holder.visits_tv_hospitalname = (TextView) convertView.findViewById(R.id.visits_tv_hospitalname);
			holder.visits_iv_hospital = (ImageView) convertView.findViewById(R.id.visits_iv_hospital);
			holder.visits_tv_keshi = (TextView) convertView.findViewById(R.id.visits_tv_keshi);
			holder.visits_tv_time = (TextView) convertView.findViewById(R.id.visits_tv_time);
			ViewGroup.LayoutParams params = new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.WRAP_CONTENT);
			convertView.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.visits_tv_hospitalname.setText(list.get(position).getName());
		holder.visits_tv_keshi.setText(list.get(position).getDepartment());

		String time = null;		
		// When receptionList is non-empty, it must have an entry for every position of list.
		if (receptionList!=null&&receptionList.size()!=0) {
			String amjztime = receptionList.get(position).getAmjztime();
			String emjztime = receptionList.get(position).getEmjztime();
			String pmjztime = receptionList.get(position).getPmjztime();
			// Joining with "-" and splitting again gives the separate time pieces; the first
			// non-empty piece and the last piece form the span. For example, am "08:00-12:00", em
			// "" and pm "14:00-17:00" join to "08:00-12:00--14:00-17:00", which splits to 08:00,
			// 12:00, "", 14:00, 17:00 and gives "08:00-17:00". If all three are empty, the split
			// yields no pieces and time stays null.
			String joined = amjztime+"-"+emjztime+"-"+pmjztime;
			String array[] = joined.split("-");	
			for(int i = 0; i<array.length;i++){
				if (array[i] != null && !array[i].equals("")) {
					time= array[i]+"-"+array[array.length-1];
					break;
				}
			}
			holder.visits_tv_time.setText(time);
		}else{
			holder.visits_tv_time.setText("");
		}
		
		BitmapDisplayConfig config = new BitmapDisplayConfig();    
		config.setLoadingBitmap(BitmapFactory.decodeResource(context.getResources(),R.drawable.appicon));   
		
		// 在扩展名前插入尺寸后缀
		String logo = list.get(position).getLogo();
		// Expects a four-character extension, so "logo.png" becomes "logo_60x60.png". The logo
		// must be non-null and at least 4 characters long, or substring throws.
		String logoBase = logo.substring(0, logo.length()-4);
		String extension = logo.substring(logo.length()-4, logo.length());
		String sizedLogo = logoBase+"_60x60"+extension;
		bitmap.display(holder.visits_iv_hospital, sizedLogo ,BitmapFactory.decodeResource(context.getResources(),R.drawable.appicon));	  		
		return convertView;
	}
	class ViewHolder {
		TextView visits_tv_hospitalname;
		TextView visits_tv_keshi;
		TextView visits_tv_time;
		ImageView visits_iv_hospital;
	}

}
