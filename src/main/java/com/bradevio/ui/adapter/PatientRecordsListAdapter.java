/*
 * Lists a patient's visit records, showing date, hospital and department in each row, with a
 * per-row toggle for a hidden status. Tapping the toggle flips the row's tag and icon right away,
 * then PUTs the new status. Only a successful response writes that status into the bean. The
 * delete path goes through a confirmation dialog and a DELETE, then removes the row and refreshes.
 * The edit path fetches the record details, parses them with Gson, and opens
 * PatientRecordsActivity with the userId and the record.
 */
package com.bradevio.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.bradevio.config.urlconfig;
import com.bradevio.R;
import com.bradevio.ui.bean.PatientRecordsInfoTitle;
import com.bradevio.ui.bean.PatientRecordsListBean;
import com.bradevio.ui.management.PatientRecordsActivity;
import com.bradevio.util.ProgressDialogUtil;
import com.bradevio.util.SSLSocketFactoryUtil;
import com.bradevio.util.SharePreferenceUtil;

import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class PatientRecordsListAdapter extends BaseAdapter {

	private Context context;

	/**
	 * Replaced on every getView call; statusHttp's callbacks open and close whichever instance the
	 * field holds when they run.
	 */
	private ProgressDialogUtil progressDialog;

	private ArrayList<PatientRecordsListBean> list;
	/**
	 * Holds the most recently parsed record details, which getInfo puts into the Intent.
	 */
	private PatientRecordsInfoTitle title;
	private ViewHolder holder;

	private AlertDialog ad;
	/**
	 * Used only to fill the "useId" extra when the details screen is opened.
	 */
	private String userId;

	public PatientRecordsListAdapter(ArrayList<PatientRecordsListBean> list,
			Context context, String userId) {
		super();
		this.userId = userId;
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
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
		progressDialog = new ProgressDialogUtil();
		holder = new ViewHolder();
		// Only a row with no recycled view is inflated; the holder is tagged first and then
		// filled, and a recycled row reuses that tagged holder.
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.activity_patientrecordslist_iterm, null);
			convertView.setTag(holder);
			holder.isshow = (LinearLayout) convertView
					.findViewById(R.id.patientrecorditerm_isshow);

			holder.data = (TextView) convertView
					.findViewById(R.id.patientecords_listiterm_data);
			holder.keshi = (TextView) convertView
					.findViewById(R.id.patientecords_listiterm_keshi);
			holder.hosptal = (TextView) convertView
					.findViewById(R.id.patientecords_listiterm_hospital);

			holder.isshow_iv = (ImageView) convertView
					.findViewById(R.id.isshow_iv);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.data.setText(list.get(position).getHRdate());
		holder.hosptal.setText(list.get(position).getHRhospname());
		holder.keshi.setText(list.get(position).getHRdepname());

		// Status 0 shows wyc_btn and any other status shows yc_gouxuan_btn; the toggle's tag
		// records the same state.
		if (list.get(position).getHRstatus() == 0) {// 0未隐藏
			holder.isshow_iv.setImageResource(R.drawable.wyc_btn);
			// The tag is the position followed by the status digit, for example position 12 gives
			// "120" when shown and "121" when hidden. The click listener reads this tag instead of
			// the bean.
			holder.isshow.setTag(position + "0");
		} else {// 1隐藏
			holder.isshow.setTag(position + "1");
			holder.isshow_iv.setImageResource(R.drawable.yc_gouxuan_btn);
		}

		// Attaches the toggle listener again on each bind, replacing the old one, so it captures
		// this row's current position and icon.
		statusChange(position, holder.isshow, holder.isshow_iv);

		return convertView;
	}

	// 点击隐藏按钮，改变状态
	private void statusChange(final int position, final LinearLayout isShow,
			final ImageView iv) {
		isShow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String status;
				// A tag equal to position + "0" flips to hidden ("1"), and anything else flips to
				// shown ("0"). The icon changes before the request is sent.
				if (v.getTag().equals(position + "0")) {// 切换成隐藏状态
					Log.i("Info", "tag0==" + v.getTag());
					v.setTag(position + "1");
					status = "1";
					iv.setImageResource(R.drawable.yc_gouxuan_btn);
				} else {// 切换成显示状态
					v.setTag(position + "0");
					Log.i("Info", "tag==" + v.getTag());
					status = "0";
					iv.setImageResource(R.drawable.wyc_btn);
				}
				// Sends the new status, which is written to the bean only when the server accepts
				// it.
				statusHttp(position, status);
			}
		});
	}

	// 点击删除按钮
	private void deleteListtener(final int position, LinearLayout delete) {
		delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The record id is read when the delete button is clicked.
				final String id = list.get(position).getHRid();
				showDialog(id, position);
			}
		});
	}

	// 删除 操作
	private void deleteHttp(final int position, String id) {
		FinalHttp fh = new FinalHttp();
		// The request uses the instance returned by SSLSocketFactoryUtil.getNewFinalHttp, not the
		// one created just above.
		fh = SSLSocketFactoryUtil.getNewFinalHttp(fh);
		AjaxParams params = new AjaxParams();
		// The id goes in the path and the access token in the query string.
		String url = urlconfig.HTTPTITLE + "record/" + id + "?access_token="
				+ SharePreferenceUtil.getToken(context);
		fh.delete(url, new AjaxCallBack<Object>() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				Log.i("Info", "删除==" + t);
				// Removes by the position captured when the dialog opened, then refreshes the
				// rows.
				list.remove(position);
				notifyDataSetChanged();
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				Log.i("Info", "获取就诊记录列表时异常==" + strMsg);
				// On failure the row stays in place and a short toast is shown.
				Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	// 修改隐藏状态
	private void statusHttp(final int position, final String status) {
		FinalHttp fh = new FinalHttp();
		fh = SSLSocketFactoryUtil.getNewFinalHttp(fh);
		AjaxParams params = new AjaxParams();
		params.put("access_token", SharePreferenceUtil.getToken(context));
		params.put("hr_status", status);
		Log.i("Info", "yinchang的params=="
				+ "//status==" + status + "//id==" + list.get(position).getHRid());
		// The status is sent in the query string, for example id 7 hidden gives
		// "record/status/7?access_token=...&hr_status=1".
		String url = urlconfig.HTTPTITLE + "record/status/"
				+ list.get(position).getHRid() + "?access_token="
				+ SharePreferenceUtil.getToken(context) + "&hr_status=" + status;
		fh.put(url, new AjaxCallBack<Object>() {

			@Override
			public void onStart() {
				// The progress dialog opens when the request starts, and both onSuccess and
				// onFailure close it.
				progressDialog.creatProgressDialog(context);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				Log.i("Info", "是否隐藏==" + t);
				progressDialog.closeProgressDialog();
				// The status text is only ever "0" or "1", so parseInt yields 0 or 1; the next
				// getView then shows the server-accepted value.
				list.get(position).setHRstatus(Integer.parseInt(status));

			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				Log.i("Info", "xiangqing yincang==" + strMsg);
				progressDialog.closeProgressDialog();
				Toast.makeText(context, "操作失败", Toast.LENGTH_SHORT).show();
			}

		});
	}

	// 点击修改
	private void updataListener(final int position, LinearLayout update) {
		update.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getInfo(position);

			}
		});
	}

	// 获取详情
	private void getInfo(final int position) {
		FinalHttp fh = new FinalHttp();
		fh = SSLSocketFactoryUtil.getNewFinalHttp(fh);
		AjaxParams params = new AjaxParams();
		params.put("access_token", SharePreferenceUtil.getToken(context));
		params.put("id", list.get(position).getHRid());
		fh.get(urlconfig.HTTPTITLE + "record", params, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				Log.i("Info", "就诊记录详情==" + t);
				Gson gson = new Gson();
				// The response text must be JSON that matches PatientRecordsInfoTitle, or Gson
				// cannot map it.
				title = gson.fromJson(t.toString(),
						PatientRecordsInfoTitle.class);
				Intent intent = new Intent();
				intent.putExtra("useId", userId);
				intent.putExtra("where", "3");
				Bundle b = new Bundle();
				b.putSerializable("jilu", title);
				intent.putExtras(b);
				// The extras the details screen receives are "useId", "where" set to "3", the
				// serializable "jilu" record, and "add" set to 10.
				intent.putExtra("add", 10);
				intent.setClass(context, PatientRecordsActivity.class);
				context.startActivity(intent);
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				Log.i("Info", "就诊记录详情" + strMsg);
			}

		});

	}

	/**
	 * The 取消 label sits on the positive button and only dismisses the dialog; the 确定 label on the
	 * negative button calls deleteHttp.
	 */
	private void showDialog(final String id, final int position) {
		TextView tv = new TextView(context);
		tv.setText("提示");// 标题
		tv.setTextSize(22);
		tv.setPadding(0, 10, 0, 10);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		ad = new AlertDialog.Builder(context).setCustomTitle(tv)
				.setMessage("是否删除该就诊记录？")
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						ad.dismiss();
					}
				})
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						deleteHttp(position, id);

					}
				}).show();
	}

	/**
	 * Caches a row's child views so a recycled row can be rebound without looking them up again.
	 */
	class ViewHolder {
		LinearLayout isshow;
		TextView data;
		TextView keshi;
		TextView hosptal;
		TextView doctor;

		ImageView isshow_iv;
	}
}
