/*
 * Shows a list of strings as one-line rows and reuses inflated rows through a tag holder.
 */
package com.bradevio.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradevio.R;

import java.util.List;

/**
 * 找医院"更多"筛选（全部/义诊医院/热门医院）
 */
public class MoreAdapter extends BaseAdapter {
	private Context context;
	private List<String> itmes;

	public MoreAdapter(Context context, List<String> itmes) {
		this.context = context;
		this.itmes = itmes;
	}

	@Override
	public int getCount() {
		// The list must not be null, because size is called on it directly; an empty list shows no
		// rows.
		return itmes.size();
	}

	@Override
	public Object getItem(int position) {
		// 点击时按String取出
		return itmes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler viewHodler;
		// New rows are inflated and tagged with their holder. Reused rows take the holder back
		// from the tag and only get their text replaced.
		if (convertView == null) {
			viewHodler = new ViewHodler();
			convertView = LayoutInflater.from(context).inflate(R.layout.more_items, parent, false);
			viewHodler.tv = (TextView) convertView.findViewById(R.id.text_view);
			convertView.setTag(viewHodler);
		} else {
			viewHodler = (ViewHodler) convertView.getTag();
		}
		viewHodler.tv.setText(itmes.get(position));
		return convertView;
	}

	/**
	 * Keeps the row's TextView, so a reused row needs no second lookup.
	 */
	public class ViewHodler {
		TextView tv;
	}
}
