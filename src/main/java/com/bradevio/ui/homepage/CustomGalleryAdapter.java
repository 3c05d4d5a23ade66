/*
 * Feeds a Gallery with banner images from a list of FocusFigureBean items. It reports a huge count
 * and maps each position back onto the list by modulo, so the gallery can keep scrolling in either
 * direction. Each row is an ImageView whose height is a quarter of the height given to the
 * constructor. Its image is loaded from the item's URL through ImageLoader, or is the lbt drawable
 * when there is no data. Calling notifyDataSetChanged(list) swaps in a new list and refreshes the
 * gallery.
 */
package com.bradevio.ui.homepage;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.bradevio.R;
import com.bradevio.ui.bean.FocusFigureBean;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class CustomGalleryAdapter extends BaseAdapter {
	private Context mContext;
	
	
	private ArrayList<FocusFigureBean> focusList ;
	private int height;
	
	public CustomGalleryAdapter(Context c,ArrayList<FocusFigureBean> focusList,int height) {
		mContext = c;
		this.focusList = focusList;
		this.height = height;
	}

	public int getCount() {
		Log.i("Info", "jitiao=="+(focusList==null?0:focusList.size()));
		// A null, empty or one-item list reports a single row. Larger lists report
		// Integer.MAX_VALUE rows, and every lookup wraps by size: with 3 items, position 7 maps to
		// item 7 % 3 = 1.
		return focusList==null||(focusList.size() == 0||focusList.size() == 1)?1:Integer.MAX_VALUE;
	}
	
	
	/**
	 * Replaces the list before notifying, so the gallery re-reads getCount and may switch between
	 * the single-row and endless modes.
	 */
	public void notifyDataSetChanged(ArrayList<FocusFigureBean> focusList) {
		this.focusList = focusList;
		super.notifyDataSetChanged();
	}
	
	public Object getItem(int position) {
		// Expects a list with at least one item, since the position is reduced modulo its size.
		return focusList.get(position%focusList.size());
	}

	public long getItemId(int position) {
		// With no data the raw position serves as the id. Otherwise ids repeat every size
		// positions, matching getItem.
		return focusList==null||focusList.size()==0?position : position%focusList.size() ;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
        ImageView image = null;
        
		    if (convertView == null) {
		    	// Inflated without a parent, so the gallery layout params are set on the view by
		    	// hand just below.
		    	convertView = LayoutInflater.from(mContext).inflate(R.layout.image_layout, null);
		    	image = (ImageView) convertView.findViewById(R.id.imagess);
		    	// 图片项高度取传入高度的四分之一
		    	Gallery.LayoutParams params = new Gallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,height/4);
		    	convertView.setLayoutParams(params);
		    } else {
		    	// A recycled row already has its quarter height from when it was inflated, so only
		    	// the image is replaced.
		    	image = (ImageView) convertView.findViewById(R.id.imagess);
		    }
		    
			// A null or empty list has one row, which shows the lbt placeholder drawable.
			if (focusList==null||focusList.size()==0) {
			    image.setImageResource(R.drawable.lbt);
			}else{
				int p = position%focusList.size();
				ImageLoader.getInstance().displayImage(focusList.get(p).getImage_url(), image);
			}
		    return convertView;
	}
}
