/*
 * Backs a grid for picking local images. Each cell shows one ImageModel loaded from its file path
 * by Universal Image Loader, with a checkbox that tracks its selection. Tapping an image updates
 * three things together: the model's selected flag, the isSelected map and its membership in the
 * caller's select list. The number of picks is capped by a limit that counts size plus the current
 * selection, and notifyDataSetChanged(int) updates size and redraws.
 */
package com.bradevio.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bradevio.R;
import com.bradevio.ui.bean.ImageModel;
import com.bradevio.util.AsyncImageLoaderLocal;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 多图列表适配
 */
public class ImageLocalAdapter extends BaseAdapter {
	/**
	 * Maps each position to its selection state; initDate and setData set an entry to false for
	 * every index of the current list.
	 */
	HashMap<Integer, Boolean> isSelected;
	/**
	 * select_list belongs to the caller and is changed in place as images are picked or unpicked.
	 */
	private ArrayList<ImageModel> list,select_list;
	private LayoutInflater mInflater;
	private Context context;
	private TextView button ;
	/**
	 * Counted together with select_list.size() against the selection limit in the click handler.
	 */
	private int size ;
	public ImageLocalAdapter(Context context, ArrayList<ImageModel> list, ArrayList<ImageModel> selectlist,TextView button,int size) {
		this.list = list;
		this.select_list = selectlist ;
		this.context = context;
		this.size = size ;
		mInflater = LayoutInflater.from(context);
		isSelected=new HashMap<Integer,Boolean>();
		this.button = button ;
		initDate();
	}
	private void initDate(){
		
		for (int i=0; i<list.size();i++) {
			getIsSelected().put(i, false);
		}
	}
	public HashMap<Integer,Boolean> getIsSelected(){
		return isSelected;
	}
	public void setIsSelected(HashMap<Integer,Boolean> isSelected){
		
	}
	/**
	 * Keys beyond the new list's size, left over from an earlier and longer list, keep their old
	 * values.
	 */
	public void setData(ArrayList<ImageModel> list) {
		this.list = list;
		for (int i=0; i<list.size();i++) {
			getIsSelected().put(i, false);
		}
	}

	public void notifyDataSetChanged(int size) {
		this.size = size ;
		super.notifyDataSetChanged() ;
	}

	private AsyncImageLoaderLocal async;
	@Override
	public int getCount() {
		return list.size();
	}

	private int index = -1;

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is ignored, so each click
			// listener holds its own row's checkbox and position.
			convertView = mInflater.inflate(R.layout.gridview_image_item, null);
			final GridHolder holder = new GridHolder();
			holder.item_img = (ImageView) convertView
					.findViewById(R.id.item_img);
			final CheckBox cb=(CheckBox) convertView
					.findViewById(R.id.image_choose);
			// 判断是否被选中
			if(this.list.get(position).isSelected()){
				cb.setChecked(this.list.get(position).isSelected());
			}else{
				cb.setChecked(false);
			}
			// 点击图片时根据原来的状态切换选中状态
			holder.item_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	
                	if(list.get(position).isSelected()){
						
						list.get(position).setSelected(false);
						getIsSelected().put(position, false);
						// remove(Object) drops the first element that equals this model.
						select_list.remove(list.get(position));
						cb.setChecked(false);
					}else{
						// A pick is allowed only while size plus the selected count is below 6.
						// With size 2 and 3 already selected the sum is 5, so the pick goes
						// through and makes 4 selected; the next attempt gives 2 + 4 = 6 and shows
						// the toast instead.
						if(size+select_list.size()<6){
							list.get(position).setSelected(true);
							getIsSelected().put(position, true);
							select_list.add(list.get(position));
							cb.setChecked(list.get(position).isSelected());
						}else{
							
							Toast.makeText(context, "最多选取5张图片", Toast.LENGTH_SHORT).show();
						}
						
					}
                    }
            });
			convertView.setTag(holder);
		ImageModel info = list.get(position);
		holder.item_img.setTag(info.getPath());
		Log.i("Info", "lujingtupian=="+info.getPath());
		ImageLoader.getInstance().displayImage("file://"+info.getPath(), holder.item_img, new SimpleImageLoadingListener(){
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				super.onLoadingStarted(imageUri, view);
			}
		});
		int screenHeight=context.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
		// Each cell is one sixth of the screen height, for example 320 px on a screen 1920 px
		// tall.
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, screenHeight/6);
		convertView.setLayoutParams(param);
		return convertView;
	}

	private void loadImage(String path,final ImageView imageView) {

		Drawable cacheImage = async.loadDrawable(path,
				new AsyncImageLoaderLocal.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable) {
						BitmapDrawable bd = (BitmapDrawable) imageDrawable;
						Bitmap bm = bd.getBitmap();
						imageView.setImageBitmap(bm);
					}
				});
		if (cacheImage != null) {
			BitmapDrawable bd = (BitmapDrawable) cacheImage;
			Bitmap bm = bd.getBitmap();
			imageView.setImageBitmap(bm);
		}
	}

	private class GridHolder {
		ImageView item_img;
	}

}
