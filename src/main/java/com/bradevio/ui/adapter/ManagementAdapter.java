/*
 * Binds a list of patient entries to list rows, showing name, a sex label, age and a row count for
 * each PatientPersonListBean. A delete path goes from a click on a row's image, through a
 * confirmation dialog, to an HTTP DELETE. When that request succeeds, the entry is removed from
 * the shared list and the adapter is told to redraw. The list is held by reference, so that
 * removal also changes the list the caller passed in.
 */
package com.bradevio.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradevio.config.urlconfig;
import com.bradevio.R;
import com.bradevio.ui.bean.PatientPersonListBean;
import com.bradevio.util.SharePreferenceUtil;

import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ManagementAdapter extends BaseAdapter {
	/**
	 * The same list object the caller passed in, not a copy, so httpDelete's removal is visible to
	 * the caller.
	 */
	private ArrayList<PatientPersonListBean> list;
	private Context context;

	private ViewHolder holder;
	/**
	 * Kept as a field so the cancel button's listener can dismiss the dialog that contains it.
	 */
	private AlertDialog ad;

	public ManagementAdapter(ArrayList<PatientPersonListBean> list,
			Context context) {
		super();
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list instead of failing.
		return list != null ? list.size() : 0;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		holder = new ViewHolder();
		// Only a row with no recycled view is inflated; the holder is stored as its tag so later
		// binds skip the findViewById lookups.
		if (convertView == null) {
			convertView = View
					.inflate(context, R.layout.management_listviewiterm, null);
			holder.management_iterm_name = (TextView) convertView
					.findViewById(R.id.management_iterm_name);
			holder.management_listviewiter_sex = (TextView) convertView
					.findViewById(R.id.management_listviewiter_sex);
			holder.management_listviewiter_age = (TextView) convertView
					.findViewById(R.id.management_listviewiter_age);
			holder.management_listviewiter_recordcount = (TextView) convertView
					.findViewById(R.id.management_listviewiter_recordcount);
			convertView.setTag(holder);

		} else {
			// A recycled row replaces the new holder with the one tagged when that row was
			// inflated.
			holder = (ViewHolder) convertView.getTag();
		}
		holder.management_iterm_name.setText(list.get(position).getPAname());

		// The sex code must be non-null because equals is called on it: "2" shows 男, "1" shows 女,
		// and any other value shows 保密.
		String sex = list.get(position).getPAsex();
		if (sex.equals("2")) {
			holder.management_listviewiter_sex.setText("男");
		} else if (sex.equals("1")) {
			holder.management_listviewiter_sex.setText("女");
		} else {
			holder.management_listviewiter_sex.setText("保密");
		}
		holder.management_listviewiter_age.setText(list.get(position)
				.getPAage());
		// The empty-string prefix turns getRows() into text before it is displayed.
		holder.management_listviewiter_recordcount.setText(""
				+ list.get(position).getRows());

		return convertView;

	}

	// 点击删除按钮，弹出确认框
	private void deletePerson(ImageView iv, final int position) {
		// The entry id is read when the click happens, not when the listener is attached.
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String id = list.get(position).getPAid();
				showDialog(id, position);
			}
		});
	}

	/**
	 * The 取消 label sits on the positive button and only dismisses the dialog; the 确定 label on the
	 * negative button starts the delete.
	 */
	private void showDialog(final String id, final int position) {
		TextView tv = new TextView(context);
		tv.setText("提示");// 标题
		tv.setTextSize(22);
		tv.setPadding(0, 10, 0, 10);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		ad = new AlertDialog.Builder(context)
				.setCustomTitle(tv)
				.setMessage("是否删除该就诊人信息？")
				.setPositiveButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								ad.dismiss();
							}
						})
				.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								httpDelete(id, position);

							}
						}).show();
	}

	/**
	 * Sends a DELETE to HTTPTITLE + "patient/" + id with the token in the query string; on failure
	 * nothing happens and the row stays.
	 */
	public void httpDelete(String id, final int position) {
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("access_token", SharePreferenceUtil.getToken(context));
		params.put("id", id);
		String url = urlconfig.HTTPTITLE + "patient/" + id + "?access_token="
				+ SharePreferenceUtil.getToken(context);
		fh.delete(url, new AjaxCallBack<Object>() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				Log.i("Info", "就诊人列表==" + t);
				// Removes by the position captured when the dialog opened, then
				// notifyDataSetChanged makes the list re-run getView for the shortened data.
				list.remove(position);
				notifyDataSetChanged();
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {

			}

		});
	}

	/**
	 * Caches a row's child views so a recycled row can be rebound without looking them up again.
	 */
	class ViewHolder {
		TextView management_iterm_name;

		TextView management_listviewiter_sex;

		TextView management_listviewiter_age;

		TextView management_listviewiter_recordcount;

		ImageView management_listviewiterm_iv;
	}
}
