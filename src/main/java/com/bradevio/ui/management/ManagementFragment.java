/*
 * Shows the signed-in user's patient list fetched from the server, and shows the guide scroll view
 * of instructions instead when the list is empty, the device is offline or the fetch fails. Every
 * resume fetches the list again with the stored access token. A fetch failure whose second
 * ':'-separated field is "401" sends the refresh token, saves the returned access token and
 * fetches again. Tapping a row opens patient details and the add button opens the basic
 * information screen. A long press first queries the server about that patient, then shows one of
 * two confirmation dialogs whose confirm button deletes the patient. The personList and adapter
 * fields are shared by the fetch and delete callbacks, so a delete depends on an earlier fetch
 * having filled both.
 */
package com.bradevio.ui.management;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.bradevio.config.urlconfig;
import com.bradevio.R;
import com.bradevio.ui.BaseFragment;
import com.bradevio.ui.LoginActivity;
import com.bradevio.ui.adapter.ManagementAdapter;
import com.bradevio.ui.bean.ManagementBean;
import com.bradevio.ui.bean.PatientPersonListBean;
import com.bradevio.ui.bean.PersonListTitle;
import com.bradevio.ui.bean.RefreshTokenBean;
import com.bradevio.util.NetUtils;
import com.bradevio.util.SSLSocketFactoryUtil;
import com.bradevio.util.SharePreferenceUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 就诊人
 */
public class ManagementFragment extends BaseFragment implements View.OnClickListener ,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener{
	private TextView records ;
	private FragmentManager mFragmentManager;
	private Context mContext;
	public static int i = 0;
	private TextView text2,text3;
	private ScrollView guideScrollView;
	/**
	 * Replaced as a whole by each successful fetch. Row positions index into it, and a successful
	 * delete removes from it by position.
	 */
	private ArrayList<PatientPersonListBean> personList ;
	private ManagementBean manageBean ;
	private PatientPersonListBean personListBean ;
	private ManagementAdapter adapter ;
	private ListView management_listview;
	private SharePreferenceUtil shareUtil;
	/**
	 * Holds the most recently built confirmation dialog so its cancel listener can dismiss it.
	 */
	private AlertDialog ad;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_management_layout, null);
		// Only views and listeners are set up here; the list itself is first loaded by onResume.
		initdata();
		findview(view);
		return view;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	
	/**
	 * 友盟页面统计
	 */
	@Override 
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ManagementFragment"); 
	 }
	/**
	 * 友盟页面统计
	 */
	@Override
	public void onResume() {
	  super.onResume();
	  MobclickAgent.onPageStart("ManagementFragment");
	  if (getActivity()!=null) {
		  	
			// When offline, no request is sent and the guide replaces the list. When online, the
			// list is fetched on every resume, so returning from the add or details screens shows
			// their changes.
			if (getActivity()!=null && NetUtils.isConnected(getActivity())) {
				getList();
			}else {
				management_listview.setVisibility(View.GONE);
				guideScrollView.setVisibility(View.VISIBLE);
			}
		}
	}
	@SuppressLint("NewApi")
	private void initdata() {
		mFragmentManager = this.getFragmentManager();
		mContext = this.getActivity();
	}
	@SuppressLint("NewApi")
	private void findview(View view) {
		// Also reused by the token refresh, which builds its own instance if this one is still
		// null.
		shareUtil = new SharePreferenceUtil(getActivity());
		guideScrollView = (ScrollView) view.findViewById(R.id.scrollview);
		text2 = (TextView) view.findViewById(R.id.text2);
		text3 = (TextView) view.findViewById(R.id.text3);
		records = (TextView) view.findViewById(R.id.management_addrecords);
		management_listview = (ListView) view.findViewById(R.id.management_listview);
		records.setOnClickListener(this);
		changeText2(text2);
		changeText3(text3);
		management_listview.setOnItemClickListener(this);
		management_listview.setOnItemLongClickListener(this);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.management_addrecords:
			Intent intent = new Intent();
			intent.putExtra("tag", 1);
			intent.setClass(getActivity(),BasicInformationActivity.class);
			getActivity().startActivity(intent);
			break;
		default:
			break;
		}
	}

	@SuppressLint("NewApi")
	private void changeText2(TextView text2) {
		// Span ranges are half-open character offsets [start, end) into this literal. Editing the
		// text means adjusting them, and an end past the string length makes setSpan throw
		// IndexOutOfBoundsException. Characters not covered by any span keep the TextView's
		// default color.
		SpannableString ss = new SpannableString("2.选择就诊人，在就诊人详情页点击查看就诊记录。");
		ss.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.welcome_jump_color)), 0, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.welcome_yindao_color)), 17, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.welcome_jump_color)), 23, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		text2.setText(ss);
	}

	@SuppressLint("NewApi")
	private void changeText3(TextView text3) {
		// Same half-open offsets as changeText2; the last span ends at 30, inside this string's
		// length.
		SpannableString ss1 = new SpannableString("3.在就诊记录页面中，点击右上角的添加，为就诊人添加就诊记录。");
		ss1.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.welcome_jump_color)), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss1.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.welcome_yindao_color)), 3, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss1.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.welcome_jump_color)), 8, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss1.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.welcome_yindao_color)), 17, 19, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ss1.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.welcome_jump_color)), 19, 30, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		text3.setText(ss1);
	}

	@SuppressLint("NewApi")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), PatientDetailsActivity.class);
		// The position matches personList because getList builds the adapter from that same list.
		intent.putExtra("useId", personList.get(position).getPAid());
		if(getActivity()!=null)
		getActivity().startActivity(intent);	
	}

	@SuppressLint("NewApi")
	private void getList(){
		// The token is read again on each call, so a call made right after a refresh sends the
		// newly saved token.
		String token = SharePreferenceUtil.getToken(getActivity());
		FinalHttp fh = new FinalHttp();
		fh = SSLSocketFactoryUtil.getNewFinalHttp(fh);
		AjaxParams params = new AjaxParams();
		params.put("access_token", token);
		params.put("size", "30");
		
		fh.get(urlconfig.HTTPTITLE + "patients", params, new AjaxCallBack<Object>() {
			@SuppressLint("NewApi")
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				Log.i("Info", "就诊人列表=="+t);
				Gson gson = new Gson();
				// This empty list is discarded at once, because the next statements replace it
				// with the parsed result.
				personList = new ArrayList<PatientPersonListBean>();

				PersonListTitle title = gson.fromJson(t.toString(),
						PersonListTitle.class);
				personList = title.getResult();
				// An empty result switches to the guide. A non-empty result gets a new adapter
				// each time, so the adapter always wraps the current personList, which httpDelete
				// later changes in place.
				if (personList.size()==0) {
					management_listview.setVisibility(View.GONE);
					guideScrollView.setVisibility(View.VISIBLE);
				}else {management_listview.setVisibility(View.VISIBLE);
					
				guideScrollView.setVisibility(View.GONE);
				adapter = new ManagementAdapter(personList,getActivity());
				management_listview.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				}
			}
			@Override
			public void onStart() {
			}
			@SuppressLint("NewApi")
			@Override
			public void onFailure(Throwable t, String strMsg) {
				// Any failure hides the list first; only the message decides whether a refresh or
				// a toast follows.
				management_listview.setVisibility(View.GONE);
				guideScrollView.setVisibility(View.VISIBLE);
				if (strMsg!=null) {
					// The message is split on ':' and the second field is compared as a status
					// code. For example, "...:401" gives parts[1] "401", which starts the token
					// refresh. A message without ':' has one field and leads to the toast. A null
					// message shows only the guide.
					String [] parts = strMsg.split(":");
					Log.i("Info", "获取就诊人列表=="+strMsg+"////=throe=="+t);
					if (parts.length>=2) {
						if(parts[1].equals("401")){
							isRereshToken();
						}else{
							if(getActivity()!=null)
							Toast.makeText(getActivity(), "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
						}
					}else {
						if(getActivity()!=null)
						Toast.makeText(getActivity(), "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
					}
					
				}
			}
		});
		
	}
	@SuppressLint("NewApi")
	private void goLogin() {
		Intent intent = new Intent();
		intent.setClass(getActivity(), LoginActivity.class);
		getActivity().startActivity(intent);
	}
	
	@SuppressLint("NewApi")
	public void isRereshToken() {
		// The refresh runs only while attached, and only when the stored refresh token is neither
		// the literal "null" nor empty; otherwise nothing happens.
		if(getActivity()!=null){
		String refreshToken = SharePreferenceUtil.getRefreshToken(getActivity());
		if (!refreshToken.equals("null")&&!refreshToken.equals("")) {
		String url = urlconfig.HTTPTITLE + "refresh/token";
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("refresh_token", refreshToken);
		fh.post(url, params, new AjaxCallBack<Object>() {

			@SuppressLint("NewApi")
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				Log.i("Info", "获取刷新token=="+t);
				Gson gson = new Gson();
				RefreshTokenBean refresh = new RefreshTokenBean();
				// The bean created on the previous line is replaced by the parsed response.
				refresh = gson.fromJson(t.toString(), RefreshTokenBean.class);
				// The new access token is saved before getList runs, because getList reads the
				// token from preferences rather than taking it as an argument.
				if (shareUtil==null) {
					SharePreferenceUtil shareUtils = new SharePreferenceUtil(getActivity());
					String nToken = refresh.getAccess_toke();
					shareUtils.setToken(nToken);
				}else {
					String nToken = refresh.getAccess_toke();
					shareUtil.setToken(nToken);
				}
				if (getActivity()!=null) {
			  	
					if (getActivity()!=null && NetUtils.isConnected(getActivity())) {
						getList();
					}else {
						Toast.makeText(getActivity(), "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
					}
				}
			}
			@Override
			public void onStart() {
			}
			@SuppressLint("NewApi")
			@Override
			public void onFailure(Throwable t, String strMsg) {
// Only a second ':'-separated field of "422" prompts a new login, unless the fragment is detached
// by then. Other refresh failures stay silent.
if (strMsg == null) {
	return;
}
String [] str = strMsg.split(":");
if (str.length < 2) {
	return;
}
Log.i("Info", strMsg+"////"+str[1]);
if(str[1].equals("422")){
	
	if(getActivity()!=null)
	Toast.makeText(getActivity(), "请重新登录", Toast.LENGTH_SHORT).show();
}
			}
		});
	}
	}
	}
	

	@SuppressLint("NewApi")
@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The row's bean is read through the adapter, and its id is the one sent in the check
		// request.
		final PatientPersonListBean person =
				(PatientPersonListBean) parent.getItemAtPosition(position);
		FinalHttp fh = new FinalHttp();
		System.out.println(id);
		fh = SSLSocketFactoryUtil.getNewFinalHttp(fh);
		AjaxParams params = new AjaxParams();
		params.put("access_token",SharePreferenceUtil.getToken(getActivity()));
		params.put("id",String.valueOf(person.getPAid()));
		// The call below is given only this URL, so the token and id reach the server through this
		// query string.
		String url = urlconfig.HTTPTITLE + "checkpatient?access_token="+SharePreferenceUtil.getToken(getActivity())+"&id="+person.getPAid();
		
		fh.get(url, new AjaxCallBack<Object>() {
			// A successful check leads to the warning that this patient has a booked video
			// consultation. Any failure of the check, including a network error, leads to the
			// plain confirmation in onFailure.
			public void onSuccess(Object t) {
				super.onSuccess(t);
				  TextView tv=new TextView(getActivity());
			       tv.setText("提示");
			       tv.setTextSize(22);
			       tv.setPadding(0, 10, 0, 10);
			       tv.setGravity(Gravity.CENTER_HORIZONTAL);
			        ad = new AlertDialog.Builder(getActivity())
			    .setCustomTitle(tv)
			    .setMessage("此就诊人已预约视频问诊，确定删除吗？")
			    .setPositiveButton("取消", new DialogInterface.OnClickListener() {
			     @Override
			     public void onClick(DialogInterface dialog, int whichButton) {

			    	 ad.dismiss();
			    	   
			     }
			    })
			    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
			     @Override
			     public void onClick(DialogInterface dialog, int whichButton) {
			    	  // Uses the position captured from the long press, read from personList
			    	  // rather than from the checked bean.
			    	  httpDelete(personList.get(position).getPAid(),position);
			     }
			    }).show();
			}
			@Override
			public void onStart() {
			}
			@Override
			public void onFailure(Throwable t, String strMsg) {
				TextView tv=new TextView(getActivity());
			       tv.setText("提示");
			       tv.setTextSize(22);
			       tv.setPadding(0, 10, 0, 10);
			       tv.setGravity(Gravity.CENTER_HORIZONTAL);
			        ad = new AlertDialog.Builder(getActivity())
			    .setCustomTitle(tv)
			    .setMessage("是否删除该就诊人信息？")
			    .setPositiveButton("取消", new DialogInterface.OnClickListener() {
			     @Override
			     public void onClick(DialogInterface dialog, int whichButton) {

			    	 ad.dismiss();
			    	   
			     }
			    })
			    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
			     @Override
			     public void onClick(DialogInterface dialog, int whichButton) {
			    	  httpDelete(personList.get(position).getPAid(),position);
			     }
			    }).show();
			}
		});
		
		
		
		
		// Returning true consumes the long press, so onItemClick does not also open the details
		// screen.
		return true;
	}
	@SuppressLint("NewApi")
	public void httpDelete(String id,final int position) {
		FinalHttp fh = new FinalHttp();
		fh = SSLSocketFactoryUtil.getNewFinalHttp(fh);
		AjaxParams params = new AjaxParams();
		params.put("access_token",SharePreferenceUtil.getToken(getActivity()));
		params.put("id",id);
		// The id goes into the URL path and the token into the query string.
		String url = urlconfig.HTTPTITLE + "patient/"+id+"?access_token="+SharePreferenceUtil.getToken(getActivity());
		fh.delete(url, new AjaxCallBack<Object>() {
			public void onSuccess(Object t) {
				super.onSuccess(t);
				Log.i("Info", "就诊人列表=="+t);
				// The patient is removed locally only after the server confirms the delete. The
				// adapter wraps this same list, so notifying it redraws the rows without a new
				// fetch, and an emptied list switches to the guide.
				personList.remove(position);
				adapter.notifyDataSetChanged();
				if (personList.size()==0) {
					management_listview.setVisibility(View.GONE);
					guideScrollView.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onStart() {
			}
			@Override
			public void onFailure(Throwable t, String strMsg) {
				 // On failure the local list and the rows stay unchanged.
				 Toast.makeText(getActivity(), "数据请求失败", Toast.LENGTH_SHORT).show(); 
			}
		});
	}
	
	
}
