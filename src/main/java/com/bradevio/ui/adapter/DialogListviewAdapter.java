/*
 * Lists departments by their HDname in a dialog and reuses each inflated row through a tag holder.
 * The notifyDataSetChanged overload can swap in a new list later, and a null list shows no rows.
 */
package com.bradevio.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradevio.R;
import com.bradevio.ui.bean.AdministrativeBean;

import java.util.List;

/**
 * 就诊记录里选科室的弹窗列表
 */
public class DialogListviewAdapter extends BaseAdapter {
	private List<AdministrativeBean> list;
	private Context context;

	public DialogListviewAdapter(List<AdministrativeBean> list, Context context) {
		this.list = list;
		this.context = context;
	}

	/** 换成新的科室列表再刷新 */
	public void notifyDataSetChanged(List<AdministrativeBean> list) {
		// The reference is replaced before the base refresh, so the list view asks getCount and
		// getView again against the new data.
		this.list = list;
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// 科室列表没取到时为null
		return list == null ? 0 : list.size();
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
		ViewHodler viewHodler;
		// A null convertView means no row can be reused, so one is inflated against parent for its
		// layout params but not attached. Otherwise the holder stored in the tag saves the
		// findViewById call.
		if (convertView == null) {
			viewHodler = new ViewHodler();
			convertView = LayoutInflater.from(context).inflate(R.layout.more_items, parent, false);
			viewHodler.tv = (TextView) convertView.findViewById(R.id.text_view);
			convertView.setTag(viewHodler);
		} else {
			viewHodler = (ViewHodler) convertView.getTag();
		}
		viewHodler.tv.setText(list.get(position).getHDname());
		return convertView;
	}

	/**
	 * Keeps the row's TextView, so a reused row needs no second lookup.
	 */
	public class ViewHodler {
		TextView tv;
	}
}
