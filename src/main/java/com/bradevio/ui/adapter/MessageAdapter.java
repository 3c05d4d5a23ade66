/*
 * Renders a list of MessageBean items as rows that show a date and a body. The text colour depends
 * on the read flag: one shade for a value of 0 and another for any other value. The date arrives
 * as a string of Unix seconds and is shown as yyyy-MM-dd when it is present.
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
import com.bradevio.ui.bean.MessageBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageAdapter extends BaseAdapter {
	private List<MessageBean> items;
	private Context context;

	public MessageAdapter(List<MessageBean> list, Context context) {
		super();
		this.items = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// The list passed to the constructor must be non-null, since its size is read without a
		// check.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		ViewHodler viewHodler;
		if (convertView == null) {
			viewHodler = new ViewHodler();
			// Passing the parent with attach set to false gives the row the parent's layout params
			// without adding it to the parent yet.
			convertView = inflater.inflate(R.layout.activity_message_listview_item, parent, false);
			viewHodler.dataText = (TextView) convertView.findViewById(R.id.message_data_text);
			viewHodler.messageTitleText = (TextView) convertView.findViewById(R.id.message_title_text);
			convertView.setTag(viewHodler);
		} else {
			viewHodler = (ViewHodler) convertView.getTag();
		}
		MessageBean message = items.get(position);
		// A read flag of 0 gets dark #333333 text, and any other value gets the lighter #cccccc.
		if (message.getIsRead()==0) {
			viewHodler.dataText.setTextColor(Color.parseColor("#333333"));
			viewHodler.messageTitleText.setTextColor(Color.parseColor("#333333"));
		} else {
			viewHodler.dataText.setTextColor(Color.parseColor("#cccccc"));
			viewHodler.messageTitleText.setTextColor(Color.parseColor("#cccccc"));
		}
		// The date is skipped when it is null, the literal text "null" or empty; in that case the
		// date view keeps whatever text it already had.
		if (message.getDate() != null && !message.getDate().equals("null") && !message.getDate().equals("")) {
			// The value is seconds, so it is multiplied by 1000 to get milliseconds, for example
			// "86400" becomes 86400000 ms; non-numeric text throws NumberFormatException.
			long time = Long.parseLong(message.getDate());
			// Formats in the device's default locale and time zone.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String dateStr = sdf.format(new Date(time * 1000));
			viewHodler.dataText.setText(dateStr);
		}
		viewHodler.messageTitleText.setText(message.getBody());
		return convertView;
	}

	public class ViewHodler {
		TextView dataText;
		TextView messageTitleText;
	}
}
