/*
 * Feeds chat messages to a list using two row layouts: messages of type 0 use the send layout and
 * all others the receive layout. Reporting this as the view type keeps recycled rows matched to
 * their layout. Each row shows the sender's nickname, or the mobile number when there is none, the
 * message text, and an avatar loaded through the shared async image loader.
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
import com.bradevio.ui.bean.ChatMessgeBean;
import com.bradevio.util.SharePreferenceUtil;
import com.bradevio.util.image.AsyncImageLoader;

import java.util.List;

/**
 * 聊天界面adapter
 *
 */
public class ChatMessageAdapter extends BaseAdapter{
	private Context context;
	private List<ChatMessgeBean> itmes;
	private String mobile;
	private ChatMessgeBean chat;
	private AsyncImageLoader imagLoader ;
	/**
	 * The list is kept by reference, so the caller's later changes to it are what the adapter
	 * shows.
	 */
	public ChatMessageAdapter(Context context,List<ChatMessgeBean>itmes){
		this.context=context;
		this.itmes=itmes;
		mobile=SharePreferenceUtil.getMoble(context);
		imagLoader=AsyncImageLoader.getInstance();
	}
	@Override
	public int getCount() {
		if(itmes!=null&&itmes.size()>0){
			return itmes.size();
		}else{
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		if(itmes!=null&&itmes.size()>0){
			return itmes.get(position);
		}else{
			return 0;
			}
		}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public int getItemViewType(int position) {
        // Collapses every type value into 0 or 1, which must stay below getViewTypeCount's 2.
        return itmes.get(position).getType() == 0 ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {

        return 2;
    }
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater=LayoutInflater.from(context);
		ViewHodler hodler;
		if(convertView==null){
			hodler=new ViewHodler();
			if(getItemViewType(position)==0){
			convertView=inflater.inflate(R.layout.chat_send_list_item_message, parent,false);
	        }else{
	        convertView=inflater.inflate(R.layout.chat_receive_list_item_message, parent,false);	
	        }
			hodler.personImage=(ImageView) convertView.findViewById(R.id.person_image);
			hodler.messageTV=(TextView) convertView.findViewById(R.id.tv_message);
			hodler.tv_name=(TextView)convertView.findViewById(R.id.tv_name);
			convertView.setTag(hodler);
		}else{
			hodler=(ViewHodler) convertView.getTag();
		}
		chat=itmes.get(position);
		// The literal string "null" is treated like a missing nickname, so the row falls back to
		// the mobile number.
		if(chat.getNickName()!=null&&!chat.getNickName().equals("null")&&!chat.getNickName().equals("")){
		hodler.tv_name.setText(chat.getNickName());
		}else{
		hodler.tv_name.setText(chat.getMobile());	
		}
		hodler.messageTV.setText(chat.getMessage());
		hodler.personImage.setTag(chat.getAvator());
		if(chat!=null){
			// The loader is called only when there is an avatar URL, with the person drawable as
			// its placeholder.
			if(chat.getAvator()!=null){
			imagLoader.setmageView(chat.getAvator(), hodler.personImage, R.drawable.img_person_detail);	
			}
		}
		return convertView;
	}
	/**
	 * 控件类
	 *
	 */
	public class ViewHodler{
		// 头像
	   ImageView personImage;
       // 消息内容
       TextView messageTV;
       TextView tv_name;
	} 
}
