/*
 * Shows a record's scan images in a grid, which may start with a placeholder that is dropped once
 * the list is full. getCount and getItem share the offset from first. getView chooses how to load
 * each image from the form of its imageurl.
 */
package com.bradevio.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bradevio.R;
import com.bradevio.ui.bean.PACSInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 就诊记录的影像格子（CT、核磁、X光）。第0个可以是占位（st_att为"nothing"，imageurl是drawable的id数字，
 * 如"2130837702"）；已满5张（list长度6）时不再显示占位
 */
public class RecordsPACSGridViewAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<PACSInfo> list;

	public RecordsPACSGridViewAdapter(Context context) {
		this.context = context;
	}

	/** 换成新的影像列表再刷新 */
	public void notifyDataSetChanged(ArrayList<PACSInfo> list) {
		this.list = list;
		super.notifyDataSetChanged();
	}

	/** 已满5张时跳过第0个占位 */
	private int first() {
		// Example: six entries whose entry 0 has st_att "nothing" give 1, so five tiles show.
		// Calling equals on the literal also copes with a null st_att.
		return list.size() > 5 && "nothing".equals(list.get(0).getSt_att()) ? 1 : 0;
	}

	@Override
	public int getCount() {
		// 列表在第一次notifyDataSetChanged之前为null
		return list == null ? 0 : list.size() - first();
	}

	@Override
	public Object getItem(int position) {
		// Adds the same offset as getCount, so tile 0 is list entry 1 while the placeholder is
		// hidden.
		return list.get(position + first());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.imageview, parent, false);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.imageView1);
		String url = ((PACSInfo) getItem(position)).getImageurl();
		// Any load still bound to a reused view is cancelled first, so it cannot overwrite the
		// image set below.
		ImageLoader.getInstance().cancelDisplayTask(iv);
		// The checks run in order: digits first, then the http prefix, and anything else is taken
		// as a local path. url must not be null.
		if (TextUtils.isDigitsOnly(url)) {
			// 数字是图片资源id
			iv.setImageResource(Integer.parseInt(url));
		} else if (url.startsWith("http")) {
			ImageLoader.getInstance().displayImage(url, iv);
		} else {
			// 刚选的还没上传的本地图片
			ImageLoader.getInstance().displayImage("file://" + url, iv);
		}
		return convertView;
	}
}
