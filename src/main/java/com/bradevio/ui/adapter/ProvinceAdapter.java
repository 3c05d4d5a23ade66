/*
 * Lists provinces by name and highlights the row at selectedPosition. The caller sets the position
 * and then refreshes, and getView repaints every visible row. Moving the selection therefore only
 * changes which row gets the highlight colours.
 */
package com.bradevio.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradevio.R;
import com.bradevio.ui.bean.ProvinceBean;

import java.util.List;

/**
 * 省份adapter，点中的一行高亮（白底蓝字），其余灰底
 */
public class ProvinceAdapter extends BaseAdapter {
	private List<ProvinceBean> itmes;
	private Context context;
	/** 选中的位置，-1为没有选 */
	private int selectedPosition = -1;

	public ProvinceAdapter(List<ProvinceBean> itmes, Context context) {
		this.itmes = itmes;
		this.context = context;
	}

	/** 记下选中的位置，调用方随后notifyDataSetChanged重画 */
	public void setSelectedPosition(int position) {
		// Nothing is redrawn here, so the old highlight stays on screen until notifyDataSetChanged
		// runs.
		selectedPosition = position;
	}

	@Override
	public int getCount() {
		// The list must not be null, because size is called on it directly.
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
		ViewHodler viewHodler;
		if (convertView == null) {
			viewHodler = new ViewHodler();
			convertView = LayoutInflater.from(context).inflate(R.layout.city_items, parent, false);
			viewHodler.tv = (TextView) convertView.findViewById(R.id.text_view);
			convertView.setTag(viewHodler);
		} else {
			viewHodler = (ViewHodler) convertView.getTag();
		}
		viewHodler.tv.setText(itmes.get(position).getName());
		// Both branches set colours because rows are reused. For example, if the row last drawn
		// for the selected position 2 now shows position 7, the else branch puts the grey back;
		// without it, the row would stay white.
		if (position == selectedPosition) {
			convertView.setBackgroundColor(Color.parseColor("#ffffff"));
			viewHodler.tv.setTextColor(Color.parseColor("#00ccff"));
		} else {
			convertView.setBackgroundColor(Color.parseColor("#eeeeee"));
			viewHodler.tv.setTextColor(Color.parseColor("#666666"));
		}
		return convertView;
	}

	public class ViewHodler {
		TextView tv;
	}
}
