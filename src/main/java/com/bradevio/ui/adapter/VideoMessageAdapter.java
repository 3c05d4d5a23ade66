/*
 * Shows chat messages in two row layouts: messages whose meeting id is 0 use the send layout and
 * all others use the receive layout. getView inflates a fresh row on every call, then fills in the
 * message text, a nickname that falls back to the mobile number stored in preferences, and an
 * avatar loaded through Universal Image Loader or a default drawable that depends on the row type.
 * The overloaded notifyDataSetChanged swaps in a new list before telling the list view to refresh.
 */
package com.bradevio.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradevio.R;
import com.bradevio.ui.bean.VideoMessageBean;
import com.bradevio.util.SharePreferenceUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class VideoMessageAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<VideoMessageBean> list;
	/**
	 * Overwritten with a new holder on every getView call; it only passes views between steps
	 * within that call.
	 */
	ViewHodler hodler; 
	public VideoMessageAdapter(Context context,
			ArrayList<VideoMessageBean> messgeList) {
		this.context = context;
		this.list = messgeList;
	}
	
	/**
	 * Replaces the list reference first, so that when the list view re-queries after the
	 * notification, getCount and getView already read the new data.
	 */
	public void notifyDataSetChanged(ArrayList<VideoMessageBean> list) {
		this.list = list;
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		if (list != null && list.size() != 0) {
			return list.size();
		} else {
			return 0;
		}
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
	  public int getItemViewType(int position) {
		// A meeting id of 0 gives type 0 (send layout); any other id gives type 1 (receive
		// layout).
		return list.get(position).getMeetingId()== 0?0:1;
	  }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// convertView is ignored and a new row is always inflated, so a row never ends up with a
		// recycled view of the other layout type.
		hodler = new ViewHodler();
		if (getItemViewType(position) == 0) { 
			convertView = inflater.inflate(R.layout.chat_send_list_item_message, parent, false);
        }else{
        	convertView = inflater.inflate(R.layout.chat_receive_list_item_message, parent, false);
        }
		hodler.personImage = (ImageView) convertView.findViewById(R.id.person_image);
		hodler.message = (TextView) convertView.findViewById(R.id.tv_message);
		hodler.nickName = (TextView) convertView.findViewById(R.id.tv_name);
		hodler.message.setText(list.get(position).getMessage()); 
		String name=list.get(position).getNickName();
		// A null, empty or literal "null" nickname falls back to the mobile number stored in
		// shared preferences.
		if(name!=null&&!name.equals("")&&!name.equals("null")){
			hodler.nickName.setText(name);
		}else{ 
			hodler.nickName.setText(SharePreferenceUtil.getMoble(context)); 
		}  
		if (getItemViewType(position) == 0) { 
			// A non-empty URL is loaded asynchronously into the avatar. An empty or null URL shows
			// a type-specific default: img_person_detail on send rows and defudedoctor on receive
			// rows.
			if(list.get(position).getPhotoUrl()!=null&&!list.get(position).getPhotoUrl().equals("")){
				ImageLoader.getInstance().displayImage(list.get(position).getPhotoUrl(),
						hodler.personImage);  
			}else{
				hodler.personImage.setImageResource(R.drawable.img_person_detail);
			} 
		}else{
			if(list.get(position).getPhotoUrl()!=null&&!list.get(position).getPhotoUrl().equals("")){
				ImageLoader.getInstance().displayImage(list.get(position).getPhotoUrl(),
						hodler.personImage); 
			}else{
				hodler.personImage.setImageResource(R.drawable.defudedoctor);
			}  
		}
		return convertView;
	}

	public class ViewHodler {
		ImageView personImage;
		TextView message;
		TextView nickName;
	}
}
