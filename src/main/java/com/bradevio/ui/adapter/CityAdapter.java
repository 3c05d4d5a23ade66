/*
 * Shows city names in a list, one text row per CityBean. Rows are inflated once and then reused
 * through a holder kept in the view's tag.
 */
package com.bradevio.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradevio.R;
import com.bradevio.ui.bean.ProvinceBean;

import java.util.List;

/**
 * 城市adapter
 *
 */
public class CityAdapter extends BaseAdapter{
 private Context context;
 private List<ProvinceBean.CityBean>itmes;
 public CityAdapter(List<ProvinceBean.CityBean>itmes,Context context){
	 this.itmes=itmes;
	 this.context=context;
 }
	@Override
	public int getCount() {
	
		// No null check here, so the list passed in must not be null.
		return itmes.size();
	}

	@Override
	public Object getItem(int position) {
		return itmes.get(position);
	}

	@Override
	public long getItemId(int position) {
	
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CityViewHodler viewHodler;
		// A new row is inflated only when there is no recycled view; otherwise the holder stored
		// in its tag is reused.
		if(convertView==null){
			LayoutInflater infalter=LayoutInflater.from(context);
			viewHodler=new CityViewHodler();
			convertView=infalter.inflate(R.layout.city_items, parent,false);
			viewHodler.tv=(TextView) convertView.findViewById(R.id.text_view);
			convertView.setTag(viewHodler);
		}else{
			viewHodler=(CityViewHodler) convertView.getTag();
		}
		ProvinceBean.CityBean city=itmes.get(position);
		viewHodler.tv.setText(city.getName());
		return convertView;
	}
	public class CityViewHodler{
		TextView tv;
	}

}
