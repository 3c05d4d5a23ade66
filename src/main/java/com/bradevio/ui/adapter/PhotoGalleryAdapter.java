/*
 * Feeds a Gallery with one page per PhotoBean, each sized to the DisplayMetrics passed in. Each
 * picture is loaded through RecordsGridViewAdapter.showPhoto, so the gallery and the grid follow
 * the same loading rules.
 */
package com.bradevio.ui.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.bradevio.R;
import com.bradevio.ui.bean.PhotoBean;

import java.util.ArrayList;

/**
 * 查看图片的Gallery，每张图片占满屏幕
 */
public class PhotoGalleryAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<PhotoBean> list;
	/**
	 * This screen size is used as the width and height of every page.
	 */
	private DisplayMetrics dm;

	public PhotoGalleryAdapter(Context context, ArrayList<PhotoBean> list, DisplayMetrics dm) {
		this.context = context;
		this.list = list;
		this.dm = dm;
	}

	/** 换成新的图片列表再刷新 */
	public void notifyDataSetChanged(ArrayList<PhotoBean> list) {
		// The reference is replaced before the base refresh, so the Gallery rebuilds its pages
		// from the new list.
		this.list = list;
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// 列表在onResume之前为null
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
		if (convertView == null) {
			// The page size is set only when a row is created. A reused row keeps its
			// Gallery.LayoutParams, for example 1080 by 1920 pixels.
			convertView = LayoutInflater.from(context).inflate(R.layout.showphoto_itermlayout, null);
			convertView.setLayoutParams(new Gallery.LayoutParams(dm.widthPixels, dm.heightPixels));
		}
		// showPhoto cancels any load still bound to this ImageView before it starts the new one,
		// so a reused page does not show the old picture.
		RecordsGridViewAdapter.showPhoto(list.get(position), (ImageView) convertView.findViewById(R.id.image));
		return convertView;
	}
}
