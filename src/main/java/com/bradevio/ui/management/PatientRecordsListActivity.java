/*
 * Lists the visit records for the patient id passed in the intent, fetching them again on every
 * onResume with a GET to "records" and a size parameter of 50. The response is parsed into
 * PatientRecordsListTitleBean; a non-empty result shows the ListView, and an empty one shows the
 * placeholder layout instead. Tapping a row opens PatientRecordsInfo for that record's HRid. A
 * long press asks for confirmation, then sends a DELETE to record/{id} and removes the row locally
 * on success. 401 failures are counted in unauthorizedCount: the first starts isRereshToken, which
 * saves a new token and refetches, and later ones only show a toast.
 */
package com.bradevio.ui.management;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.bradevio.config.urlconfig;
import com.bradevio.R;
import com.bradevio.ui.ActivitySuport;
import com.bradevio.ui.LoginActivity;
import com.bradevio.ui.adapter.PatientRecordsListAdapter;
import com.bradevio.ui.bean.PatientRecordsListBean;
import com.bradevio.ui.bean.PatientRecordsListTitleBean;
import com.bradevio.ui.bean.RefreshTokenBean;
import com.bradevio.util.SSLSocketFactoryUtil;
import com.bradevio.util.SharePreferenceUtil;

import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 就诊记录列表
 */
public class PatientRecordsListActivity extends ActivitySuport implements
		View.OnClickListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{
	/**返回按钮*/
	private ImageView back;
	/**添加就诊记录按钮*/
	private TextView addrecords;
	/**就诊记录整个列表*/
	private ListView listView;
	/**当没有就诊记录的提示布局*/
	private RelativeLayout layout;
	/**没有就诊记录时隐藏*/
	private LinearLayout yinchangText;
	private String jiluid;
	/**就诊记录列表适配器*/
	private PatientRecordsListAdapter adapter;
	/**就诊记录列表实例Bean*/
	private PatientRecordsListBean recordsListBean;
	/**得到Token的实例*/
	private SharePreferenceUtil shareUtil;
	/**
	 * The patient id from the "useId" extra; it is sent as the id query parameter and forwarded to
	 * every screen opened from here.
	 */
	private String useId;
	/**就诊记录实体类*/
	private PatientRecordsListTitleBean title;
	/**
	 * Records from the latest successful fetch, indexed by adapter position; both item click and
	 * delete use it.
	 */
	private ArrayList<PatientRecordsListBean> list;

	/**
	 * Patient name from the "name" extra, passed on to the record screens.
	 */
	private String name;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patientrecordslist);
		
		initView();
		
	}
	
	/**
	 * Creates shareUtil first so that the refresh callback can save the token. Extras are read
	 * once here, while the list itself loads in onResume.
	 */
	private void initView(){
		shareUtil = new SharePreferenceUtil(PatientRecordsListActivity.this);
		yinchangText  = (LinearLayout) findViewById(R.id.isyincang);
		layout  = (RelativeLayout) findViewById(R.id.recordslist_linearlayout);
		addrecords = (TextView) findViewById(R.id.recordslist_title_righttext);
		listView = (ListView) findViewById(R.id.recordslist_listview);
		back = (ImageView) findViewById(R.id.recordslist_back);
		back.setOnClickListener(this);
		addrecords.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		
		Intent intent = getIntent();
		listView.setOnItemLongClickListener(this);
		useId = intent.getStringExtra("useId");
		name = intent.getStringExtra("name");
		Log.i("Info", "列表页onresume接收id"+jiluid);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recordslist_back://返回按钮
			PatientRecordsListActivity.this.finish();
			break;
		case R.id.recordslist_title_righttext://跳转到就诊记录填写页
			Intent intent = new Intent();
			// Besides the ids, the add screen receives "add" = 1 and "where" = "3", and the static
			// PatientRecordsActivity.isBack is set to true before launch.
			intent.putExtra("add", 1);
			intent.putExtra("where", "3");
			intent.putExtra("useId", useId);
			intent.putExtra("name", name);
			PatientRecordsActivity.isBack =true;
			Log.i("Info", "id=="+useId);
			intent.setClass(PatientRecordsListActivity.this, PatientRecordsActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// Rows exist only after a non-empty fetch has set the adapter, so position always falls
		// within list.
		intent.putExtra("id", list.get(position).getHRid());
		intent.putExtra("useId", useId);
		intent.putExtra("name", name);
		intent.setClass(PatientRecordsListActivity.this,PatientRecordsInfo.class);
		startActivity(intent);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Fetching on each resume makes records added or edited in the child screens appear after
		// returning.
		getPatientRecordsList();
		
	}
	/**
	 * Counts 401 failures for the life of this activity and is only ever increased. For example,
	 * the first 401 brings it to 1 and triggers a refresh; a second 401 brings it to 2 and shows
	 * only the toast.
	 */
	private int unauthorizedCount = 0;

	/**发送就诊记录列表请求*/
	private void getPatientRecordsList() {
		
		FinalHttp fh = new FinalHttp();
		fh  = SSLSocketFactoryUtil.getNewFinalHttp(fh);
		AjaxParams params = new AjaxParams();
		params.put("access_token", SharePreferenceUtil.getToken(PatientRecordsListActivity.this));
		params.put("id", useId);
		// The size query parameter is fixed at "50".
		params.put("size", "50");
		Log.i("Info", "就诊记录列表参数=="+useId);
		fh.get(urlconfig.HTTPTITLE + "records", params,
				new AjaxCallBack<Object>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						
						Log.i("Info", "就诊记录列表=="+t);
						list = new ArrayList<PatientRecordsListBean>();
						Gson gson = new Gson();
						title = gson.fromJson(t.toString(), PatientRecordsListTitleBean.class);
						list = title.getResult();
						
						// Switches three views together: the row header and list for a non-empty
						// result, or the placeholder layout for an empty one.
						if (list.size()!=0) {
							yinchangText.setVisibility(View.VISIBLE);
							listView.setVisibility(View.VISIBLE);
							layout.setVisibility(View.GONE);
							// A new adapter is built from the new list on each fetch.
							adapter = new PatientRecordsListAdapter(list, PatientRecordsListActivity.this,useId);
							listView.setAdapter(adapter);
						}else {
							yinchangText.setVisibility(View.GONE);
							listView.setVisibility(View.GONE);
							layout.setVisibility(View.VISIBLE);
						}
						
						
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						if (strMsg!=null) {
							Log.i("Info", "获取就诊记录列表时异常=="+strMsg);
							String[] split = strMsg.split(":");
							if (split.length>=2) {
								String status = split[1];
								if (status.equals("401")) {
									unauthorizedCount = unauthorizedCount + 1;
									if (unauthorizedCount >= 2) {
										Toast.makeText(
												PatientRecordsListActivity.this,
												"请重新登录", Toast.LENGTH_SHORT)
												.show();
									} else{
										isRereshToken();
									}
								} else { 
									Toast.makeText(PatientRecordsListActivity.this,
											"请检查网络", Toast.LENGTH_SHORT).show();
								}
							}
						}
					}

				});
	}
	
	/**重新获取token重发请求*/
	public void isRereshToken() {
		// 用刷新token换取新的access token，成功后重新请求列表
		String refreshToken = SharePreferenceUtil.getRefreshToken(PatientRecordsListActivity.this);
		// When the refresh token is the string "null" or empty, nothing is sent and the list is
		// not refetched.
		if (!refreshToken.equals("null") && !refreshToken.equals("")) {
			String url = urlconfig.HTTPTITLE + "refresh/token";
			FinalHttp fh = new FinalHttp();
			AjaxParams params = new AjaxParams();
			params.put("refresh_token", refreshToken);
			fh.post(url, params, new AjaxCallBack<Object>() {

				@Override
				public void onFailure(Throwable t, String strMsg) {
					if (strMsg == null) {
						return;
					}
					String[] split = strMsg.split(":");
					Log.i("Info", strMsg+"////"+(split.length>=2 ? split[1] : ""));
					if (split.length>=2) {
						String status = split[1];
						// A 422 opens LoginActivity; unlike the detail screen, any other status
						// here shows a toast.
						if (status.equals("422")) {
							Intent intent = new Intent();
							intent.setClass(
									PatientRecordsListActivity.this,
									LoginActivity.class);
							startActivity(intent);
						}else {
							Toast.makeText(PatientRecordsListActivity.this,
									"请检查网络", Toast.LENGTH_SHORT).show();
						}
					}
				}

				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					
					Log.i("Info", "获取刷新token");
					
					Gson gson = new Gson();
					RefreshTokenBean refresh = new RefreshTokenBean();
					refresh = gson.fromJson(t.toString(), RefreshTokenBean.class);
					
					if (shareUtil == null) {
						SharePreferenceUtil shareUtils = new SharePreferenceUtil(PatientRecordsListActivity.this);
						String nToken = refresh.getAccess_toke();
						shareUtils.setToken(nToken);
					}else {
						String nToken = refresh.getAccess_toke();
						shareUtil.setToken(nToken);
					}
					
					// Repeats the list request, which reads the newly stored token through
					// SharePreferenceUtil.getToken.
					getPatientRecordsList();
					
				}

				@Override
				public void onStart() {
				}

			});

		}
	}

	/**
	 * The positive button only dismisses the dialog, while the negative button confirms and calls
	 * deleteHttp with the row's HRid. Returning true consumes the long press, so onItemClick does
	 * not also fire.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {

		TextView tv = new TextView(PatientRecordsListActivity.this);
		tv.setText("提示");
		tv.setTextSize(22);
		tv.setPadding(0, 10, 0, 10);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		ad = new AlertDialog.Builder(PatientRecordsListActivity.this)
				.setCustomTitle(tv)
				.setMessage("是否删除该就诊记录？")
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
							public void onClick(DialogInterface dialog,
									int whichButton) {
								deleteHttp(position,list.get(position).getHRid());
							}
						}).show();

		return true;
	}
	/**
	 * Kept in a field so that the dismiss listener can reach the dialog built in onItemLongClick.
	 */
	private AlertDialog ad;
	
	private void deleteHttp(final int position,String id){
		FinalHttp fh = new FinalHttp();
		fh = SSLSocketFactoryUtil.getNewFinalHttp(fh);
		AjaxParams params = new AjaxParams();
		// The access token goes into the URL query because delete is called with only a URL and a
		// callback.
		String url = 	urlconfig.HTTPTITLE + "record/"+id+"?access_token="+SharePreferenceUtil.getToken(PatientRecordsListActivity.this);
		
		fh.delete(url, new AjaxCallBack<Object>() {

			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				Log.i("Info", "删除=="+t);
				// Removes the entry at the confirmed position and refreshes the adapter, so the
				// row disappears without a new fetch.
				list.remove(position);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				// Every delete failure, a 401 included, shows the same toast; no token refresh is
				// attempted here.
				Log.i("Info", "获取就诊记录列表时异常=="+strMsg);
				Toast.makeText(PatientRecordsListActivity.this,
						"操作失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
}
