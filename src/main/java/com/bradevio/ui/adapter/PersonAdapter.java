/*
 * Shows patients as rows of name and phone number taken from each PatientPersonListBean. Rows are
 * reused through a holder that keeps both TextViews.
 */
package com.bradevio.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradevio.R;
import com.bradevio.ui.bean.PatientPersonListBean;

import java.util.List;

/**
 * 预约确认时选择就诊人的列表：姓名和电话
 */
public class PersonAdapter extends BaseAdapter {
	private Context context;
	private List<PatientPersonListBean> list;

	public PersonAdapter(Context context, List<PatientPersonListBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		// The list must not be null; an empty list gives no rows.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// 点击时按PatientPersonListBean取出
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHodler viewHodler;
		// Both TextViews are looked up once, when the row is inflated, and reused rows get them
		// back from the tag.
		if (convertView == null) {
			viewHodler = new ViewHodler();
			convertView = LayoutInflater.from(context).inflate(R.layout.dialog_person_items, parent, false);
			viewHodler.name = (TextView) convertView.findViewById(R.id.person_name);
			viewHodler.tel = (TextView) convertView.findViewById(R.id.person_tel);
			convertView.setTag(viewHodler);
		} else {
			viewHodler = (ViewHodler) convertView.getTag();
		}
		// Both texts are set on every call, because a reused row still shows the previous person
		// until they are replaced.
		PatientPersonListBean person = list.get(position);
		viewHodler.name.setText(person.getPAname());
		viewHodler.tel.setText(person.getPAphone());
		return convertView;
	}

	/**
	 * Keeps the two TextViews of one row, so a reused row needs no second lookup.
	 */
	public class ViewHodler {
		TextView name;
		TextView tel;
	}
}
