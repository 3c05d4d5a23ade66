/*
 * Shows a record's pictures in a grid, which may start with a "+" tile, and hides that tile once
 * the list is full. first gives an offset of 0 or 1 that both getCount and getItem apply, so grid
 * position p is list index p + first(). showPhoto is static so that the gallery adapter reuses the
 * same loading rules.
 */
package com.bradevio.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bradevio.R;
import com.bradevio.ui.bean.PhotoBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 就诊记录的图片格子（报告、处方、其他）。第0个可以是默认图（index为0，photoid为"+"或默认图片）；
 * 最多5张图片，已满5张（list长度6）时不再显示"+"，格子位置就是图片的位置
 */
public class RecordsGridViewAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<PhotoBean> list;

	public RecordsGridViewAdapter(Context context) {
		this.context = context;
	}

	/** 换成新的图片列表再刷新 */
	public void notifyDataSetChanged(ArrayList<PhotoBean> list) {
		this.list = list;
		super.notifyDataSetChanged();
	}

	/** 已满5张时跳过第0个默认图 */
	private int first() {
		// Example: six beans whose bean 0 has index 0 give 1, so five tiles show list entries 1 to
		// 5. Five beans, or six whose first index is not 0, give 0.
		return list.size() > 5 && list.get(0).getIndex() == 0 ? 1 : 0;
	}

	@Override
	public int getCount() {
		// 列表在第一次notifyDataSetChanged之前为null
		return list == null ? 0 : list.size() - first();
	}

	@Override
	public Object getItem(int position) {
		// Uses the same offset as getCount, so the last tile maps to the last list entry.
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
		showPhoto((PhotoBean) getItem(position), (ImageView) convertView.findViewById(R.id.imageView1));
		return convertView;
	}

	/** 有photoid显示该图片资源，否则显示网络地址httpurl，还没上传的显示本地文件url */
	static void showPhoto(PhotoBean bean, ImageView iv) {
		// Cancelling first matters because the view may be reused while an earlier load for
		// another bean is still running. Without it, that load could finish later and overwrite
		// the image set now.
		ImageLoader.getInstance().cancelDisplayTask(iv);
		// A non-zero photoid wins even when httpurl is set. When neither is set, url must hold a
		// local file path.
		if (bean.getPhotoid() != 0) {
			iv.setImageResource(bean.getPhotoid());
		} else if (bean.getHttpurl() != null) {
			ImageLoader.getInstance().displayImage(bean.getHttpurl(), iv);
		} else {
			ImageLoader.getInstance().displayImage("file://" + bean.getUrl(), iv);
		}
	}
}
